/*
 * Selector for which of three hosts a relative request path is built on.
 */
package com.welviro.app.data.constants;

public enum SubDomainTypes
{
    API,
    DOWNLOAD,
    LOG
}
