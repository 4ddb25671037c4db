/*
 * Search key plus page token; the token starts empty, so a new pack sends an empty token.
 */
package com.welviro.app.data.model;

public class SearchPackModel
{
    public String key;
    public String pageToken = "";

    public SearchPackModel()
    {

    }

    public SearchPackModel(String key)
    {
        this.key = key;
    }
}
