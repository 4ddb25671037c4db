/*
 * Response of the check request, adding a server message to the inherited status code.
 */
package com.welviro.app.data.model;

import com.welviro.app.data.model.response.BaseResponse;

public class CheckModel extends BaseResponse
{
    public MessageModel message;
}
