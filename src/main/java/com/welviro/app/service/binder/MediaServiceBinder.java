/*
 * Hands bound clients the running MediaService object itself, which works for clients bound within
 * the same process.
 */
package com.welviro.app.service.binder;

import android.os.Binder;

import com.welviro.app.service.MediaService;

public class MediaServiceBinder extends Binder
{
    private final MediaService mediaService;

    public MediaServiceBinder(MediaService mediaService)
    {
        this.mediaService = mediaService;
    }

    public MediaService getMediaService()
    {
        return mediaService;
    }
}
