/*
 * Playback states kept by MediaPlayerWrapper; STREAMING follows a prepared network source.
 */
package com.welviro.app.service.enums;

public enum MediaPlayerStatus
{
    PLAYING, STREAMING, STOPPED, PAUSED, ERROR
}
