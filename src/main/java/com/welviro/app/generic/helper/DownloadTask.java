/*
 * Downloads one song in the background. doInBackground streams the response body into the song's
 * file in 8 KB chunks, publishes the fraction done after each chunk, then writes the tags. Any
 * exception is kept and the partial file deleted. Back on the main thread, progress goes to the
 * optional listener and the result to the callback, a success first announcing the change through
 * MediaRepository.
 */
package com.welviro.app.generic.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.welviro.app.data.model.SongModel;
import com.welviro.app.data.model.response.callback.ResponseCallback;
import com.welviro.app.data.repository.BaseRepository;
import com.welviro.app.data.repository.MediaRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves the audio at the given URL as the song's file, reporting progress from 0 to 1, then tags
 * it. A failed download leaves no file behind.
 */
public class DownloadTask extends AsyncTask<String, Float, File>
{
    private Context _context;
    private SongModel _song;
    private BaseRepository.ProgressListener _progressListener;
    private ResponseCallback<File> _callback;
    /**
     * Set only in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
     * main thread.
     */
    private Exception _exception;

    public DownloadTask(Context context, SongModel song, BaseRepository.ProgressListener progressListener, ResponseCallback<File> callback)
    {
        _context = context;
        _song = song;
        _progressListener = progressListener;
        _callback = callback;
    }

    @Override
    protected File doInBackground(String... urls)
    {
        File file = _song.getFile();

        // Only urls[0] is used, and try-with-resources closes the response on every path.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(urls[0]).build()).execute())
        {
            if (!response.isSuccessful())
            {
                // A non-2xx reply becomes an exception whose message is the status code, such as
                // "404".
                throw new Exception(String.valueOf(response.code()));
            }

            long total = response.body().contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];

            try (InputStream input = response.body().byteStream(); OutputStream output = new FileOutputStream(file))
            {
                for (int read = input.read(buffer); read != -1; read = input.read(buffer))
                {
                    output.write(buffer, 0, read);
                    done += read;

                    // contentLength is -1 when unknown, and then no progress is published;
                    // 2,000,000 of 4,000,000 bytes gives 0.5.
                    if (total > 0)
                    {
                        publishProgress((float) done / total);
                    }
                }
            }

            // Tagging happens after the output stream has closed, so it works on the complete
            // file; a tagging error also deletes the file.
            _song.writeTags(_context);
        }
        catch (Exception ex)
        {
            _exception = ex;
            file.delete();
        }

        // The file is returned even after a failure, since onPostExecute checks _exception rather
        // than the file.
        return file;
    }

    @Override
    protected void onProgressUpdate(Float... values)
    {
        if (_progressListener != null)
        {
            _progressListener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(File file)
    {
        if (_exception != null)
        {
            _callback.onFailure(_exception);
            return;
        }

        // Change listeners, such as the downloads list, reload before the caller hears of the
        // success.
        MediaRepository.getInstance().fireChange();
        _callback.onSuccess(file);
    }
}
