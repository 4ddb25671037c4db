/*
 * Process-wide singleton that is both the ServiceConnection for binding MediaService and the
 * shared holder of its MediaPlayerWrapper. MediaService.onCreate stores or reuses the wrapper
 * here. onServiceConnected fills in binder and wrapper when either is missing, then tells the
 * single event listener. getService needs a prior connection, because only onServiceConnected sets
 * the binder.
 */
package com.welviro.app.service.helper;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welviro.app.service.MediaService;
import com.welviro.app.service.binder.MediaServiceBinder;

public class MediaServiceConnector implements ServiceConnection
{
    private static MediaServiceConnector _instance;
    private MediaServiceBinder _binder;
    private MediaPlayerWrapper _wrapper;
    private MediaServiceConnectorEventListener _eventListener;

    private MediaServiceConnector()
    {
        // EMPTY
    }

    public static MediaServiceConnector getInstance()
    {
        if (_instance == null)
        {
            _instance = new MediaServiceConnector();
        }

        return _instance;
    }

    public static MediaServiceConnector getInstance(MediaServiceConnectorEventListener eventListener)
    {
        if (_instance == null)
        {
            _instance = new MediaServiceConnector();
        }

        // Each call replaces the listener, so only the latest caller hears onBound.
        _instance._eventListener = eventListener;

        return _instance;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        if (_binder == null || _wrapper == null)
        {
            _binder = (MediaServiceBinder) service;
            _wrapper = _binder.getMediaService().getMediaPlayerWrapper();
        }

        if (_eventListener != null)
        {
            _eventListener.onBound();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className)
    {
        // Clearing the wrapper too means the next MediaService.onCreate builds a fresh one.
        _binder = null;
        _wrapper = null;
    }

    public MediaPlayerWrapper getMediaWrapper()
    {
        return _wrapper;
    }

    public void setMediaWrapper(MediaPlayerWrapper wrapper)
    {
        _wrapper = wrapper;
    }

    public MediaService getService()
    {
        return _binder.getMediaService();
    }

    public interface MediaServiceConnectorEventListener
    {
        void onBound();
    }
}
