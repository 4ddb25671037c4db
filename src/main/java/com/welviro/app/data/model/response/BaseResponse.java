/*
 * Root of every response model, carrying the integer status code that callers read.
 */
package com.welviro.app.data.model.response;

public class BaseResponse
{
    public int code;
}
