/*
 * Integer codes 0 to 2 that tell header, song and downloaded-song rows apart.
 */
package com.welviro.app.data.constants;

public class ViewTypes
{
    public static final int HEADER_VIEW = 0;
    public static final int SONG_VIEW = 1;
    public static final int DOWNLOADED_SONG_VIEW = 2;
}
