/*
 * Single access point to jaudiotagger for downloaded songs. The instance is created once, and that
 * switches the library into its Android mode before any file is read. Read rebuilds a SongModel
 * from a file's tags and length, and GetEmbeddedPicture pulls out the artwork. Write stores a
 * song's fields, plus its downloaded picture, back into its file.
 */
package com.welviro.app.generic.helper;

import android.content.Context;

import com.welviro.app.data.model.SongModel;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.id3.valuepair.ImageFormats;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads and writes the m4a tags of downloaded songs: title, channel (artist), the song id
 * (custom field) and the picture as embedded artwork.
 */
public class Tagger
{
    private static Tagger _instance;

    private Tagger()
    {
        TagOptionSingleton.getInstance().setAndroid(true);
    }

    public static Tagger GetInstance()
    {
        if (_instance == null)
        {
            _instance = new Tagger();
        }

        return _instance;
    }

    public SongModel Read(File file) throws Exception
    {
        AudioFile audioFile = AudioFileIO.read(file);
        // getTagOrCreateDefault gives an empty tag for an untagged file without attaching it, so
        // reading never changes the file.
        Tag tag = audioFile.getTagOrCreateDefault();

        SongModel song = new SongModel();
        song.id = tag.getFirst(FieldKey.CUSTOM1);
        song.title = tag.getFirst(FieldKey.TITLE);
        song.channel = tag.getFirst(FieldKey.ARTIST);
        // The library gives the length in seconds as a double, so 210.4 becomes 210400 ms and the
        // text "3:30".
        song.durationNumeric = Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000);
        song.duration = Utils.getDuration(song.durationNumeric);

        return song;
    }

    /**
     * The artwork bytes, or null when the file has none or can't be read.
     */
    public byte[] GetEmbeddedPicture(File file)
    {
        try
        {
            Tag tag = AudioFileIO.read(file).getTag();
            Artwork artwork = tag != null ? tag.getFirstArtwork() : null;

            return artwork != null ? artwork.getBinaryData() : null;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Writes the song's tags into its file; the picture is fetched from song.picture.
     */
    public void Write(Context context, SongModel song) throws Exception
    {
        AudioFile audioFile = AudioFileIO.read(song.getFile());
        // Unlike Read, this attaches the new tag to the file so that commit writes it out.
        Tag tag = audioFile.getTagOrCreateAndSetDefault();

        tag.setField(FieldKey.TITLE, song.title);
        tag.setField(FieldKey.ARTIST, song.channel);
        tag.setField(FieldKey.CUSTOM1, song.id);

        if (song.picture != null && !song.picture.equals(""))
        {
            // This is a blocking network call, so Write must not run on the main thread.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(song.picture).build()).execute())
            {
                Artwork artwork = ArtworkFactory.getNew();
                artwork.setBinaryData(response.body().bytes());
                // The MIME type comes from the signature of the image bytes, not from the URL.
                artwork.setMimeType(ImageFormats.getMimeTypeForBinarySignature(artwork.getBinaryData()));
                tag.setField(artwork);
            }
        }

        // Writes the changed tag into the file on disk.
        audioFile.commit();
    }
}
