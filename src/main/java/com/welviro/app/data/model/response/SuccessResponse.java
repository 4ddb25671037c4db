/*
 * Marker subtype of BaseResponse adding no fields beyond the inherited status code.
 */
package com.welviro.app.data.model.response;

public class SuccessResponse extends BaseResponse
{

}
