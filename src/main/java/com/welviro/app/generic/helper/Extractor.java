/*
 * Resolves a song's playable URL through the DOWNLOAD host. Extract asks ApiRepository for the
 * song id plus a slash as plain text and wraps the trimmed reply in a ParseResult. Every other
 * callback is forwarded unchanged, so results arrive on the main thread.
 */
package com.welviro.app.generic.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.welviro.app.data.constants.SubDomainTypes;
import com.welviro.app.data.model.SongModel;
import com.welviro.app.data.model.response.ErrorResponse;
import com.welviro.app.data.model.response.callback.ResponseCallback;
import com.welviro.app.data.repository.ApiRepository;
import com.welviro.app.generic.model.ParseResult;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Asks the download host for the audio URL of a song. The answer is the URL as plain text, or
 * nothing when the host has none.
 */
public class Extractor
{
    public static void Extract(Context context, SongModel song, final ResponseCallback<ParseResult> callback)
    {
        ApiRepository repository = ApiRepository.getInstance();

        repository.executeRequest(new Request.Builder()
                .url(repository.path(SubDomainTypes.DOWNLOAD, String.format("%s/", song.id))), new ResponseCallback<String>()
        {
            @Override
            public void onSuccess(String response)
            {
                String url = response.trim();
                // Surrounding whitespace is trimmed first, so a reply of only spaces or a newline
                // counts as no URL and gives success false.
                callback.onSuccess(new ParseResult(!url.equals(""), url));
            }

            @Override
            public void onFailure(Exception ex)
            {
                callback.onFailure(ex);
            }

            @Override
            public void onError(ErrorResponse errorResponse)
            {
                callback.onError(errorResponse);
            }

            @Override
            public void onCallStarted(Call call)
            {
                callback.onCallStarted(call);
            }

            @Override
            public void onTaskStarted(AsyncTask task)
            {
                callback.onTaskStarted(task);
            }
        });
    }
}
