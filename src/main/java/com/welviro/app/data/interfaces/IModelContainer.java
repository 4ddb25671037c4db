/*
 * Contract for holders of a single model of type T that can be read and replaced.
 */
package com.welviro.app.data.interfaces;

public interface IModelContainer<T>
{
    T getModel();
    void setModel(T model);
}
