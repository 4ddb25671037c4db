/*
 * Plain fields of the server message carried in CheckModel, including a redirect target and a
 * cancelable flag.
 */
package com.welviro.app.data.model;

public class MessageModel
{
    public String id;
    public String versionId;
    public String message;
    public String redirectUri;
    public String language;
    public boolean cancelable;
}
