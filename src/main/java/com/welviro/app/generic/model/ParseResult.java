/*
 * Plain pair of a success flag and a result string, both public and mutable.
 */
package com.welviro.app.generic.model;

public class ParseResult
{
    public boolean success;

    public String result;

    public ParseResult(boolean success, String result)
    {
        this.success = success;
        this.result = result;
    }

    public ParseResult()
    {

    }
}
