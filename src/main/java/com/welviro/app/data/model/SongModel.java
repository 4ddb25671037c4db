/*
 * Song record used both for server results and for files in the download folder. Its file name
 * comes from the title alone, and that name decides the file location, the downloaded check and
 * the picture cache key, so changing title changes which file the model refers to. Map fills the
 * model from a file's tags, writeTags writes them back, and getEmbeddedPicture reads cover art
 * through an LRU cache.
 */
package com.welviro.app.data.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welviro.app.data.repository.MediaRepository;
import com.welviro.app.generic.helper.LruCacheHelper;
import com.welviro.app.generic.helper.Tagger;

import java.io.File;
import java.io.Serializable;

public class SongModel implements Serializable
{
    public String id;
    public String title;
    public String channel;
    public String description;
    public String picture;
    public String duration;
    /**
     * Stays 0 until Map copies it from a file's tags.
     */
    public long durationNumeric = 0;

    public SongModel()
    {

    }

    public SongModel(String id, String title, String channel, String description, String picture, String duration)
    {
        this.id = id;
        this.title = title;
        this.channel = channel;
        this.description = description;
        this.picture = picture;
        this.duration = duration;
    }

    /**
     * Copies id, channel, title and both duration fields from the tags Tagger reads, while
     * description and picture keep their old values. Any read error is rethrown wrapped in
     * UnsupportedOperationException, which getDownloadedSongs catches to skip that file.
     */
    public SongModel Map(File file) throws Exception
    {
        try
        {
            SongModel songModel = Tagger.GetInstance().Read(file);
            this.id = songModel.id;
            this.channel = songModel.channel;
            this.title = songModel.title;
            this.duration = songModel.duration;
            this.durationNumeric = songModel.durationNumeric;
        }
        catch (Exception ex)
        {
            throw new UnsupportedOperationException(ex);
        }

        return this;
    }

    public long getDurationNumeric()
    {
        return this.durationNumeric;
    }

    /**
     * Example: title AC/DC where the separator is / gives AC_DC.m4a, and a null title gives
     * null.m4a.
     */
    public String getFilename()
    {
        return String.format("%s.m4a", title).replace(File.separatorChar, '_');
    }

    public boolean isDownloaded()
    {
        return new File(MediaRepository.getFolder(), getFilename()).exists();
    }

    public File getFile()
    {
        return new File(MediaRepository.getFolder(), getFilename());
    }

    /**
     * Returns null for songs not on disk or with no embedded picture. A cache hit skips reading
     * the file; on a miss the bytes are decoded and stored under the file name.
     */
    public Bitmap getEmbeddedPicture()
    {
        Bitmap bitmap = null;

        if (isDownloaded())
        {
            bitmap = LruCacheHelper.getInstance().get(getFilename());

            if (bitmap == null)
            {
                byte[] data = Tagger.GetInstance().GetEmbeddedPicture(getFile());

                if (data != null)
                {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    LruCacheHelper.getInstance().add(getFilename(), bitmap);
                }
            }
        }

        return bitmap;
    }


    private String url;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Write errors are printed and swallowed, so callers cannot tell whether the tags were
     * written.
     */
    public void writeTags(Context context)
    {
        try
        {
            Tagger.GetInstance().Write(context, this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
