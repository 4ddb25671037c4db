/*
 * Response holding only a status code, built by callers to report errors such as ApiRepository's
 * failed extraction.
 */
package com.welviro.app.data.model.response;

public class ErrorResponse extends BaseResponse
{
    public ErrorResponse()
    {

    }

    public ErrorResponse(int code)
    {
        this.code = code;
    }
}
