/*
 * Contract for holders of a list that can be replaced whole or extended with more items.
 */
package com.welviro.app.data.interfaces;

import java.util.List;

public interface ICollectionContainer<T>
{
    List<T> getCollection();
    void setCollection(List<T> collection);
    void appendCollection(List<T> collection);
}
