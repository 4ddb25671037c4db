/*
 * Base for repositories that talk to the app's hosts over HTTP. Each instance owns one
 * OkHttpClient with a 10 MiB disk cache in the app's cache folder, and builds full URLs with
 * path(). executeRequest enqueues the call, reads the body on OkHttp's thread and posts the
 * outcome to the main looper, so callbacks may touch views.
 */
package com.welviro.app.data.repository;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.welviro.app.R;
import com.welviro.app.data.constants.SubDomainTypes;
import com.welviro.app.data.model.response.ErrorResponse;
import com.welviro.app.data.model.response.callback.ResponseCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs HTTP calls on one cached client and hands every outcome to the callback on the main thread.
 */
public abstract class BaseRepository
{
    /**
     * 10 * 1024 * 1024 = 10485760 bytes of disk for cached HTTP responses.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    private final Context _context;
    private final OkHttpClient _client;
    /**
     * Bound to the main looper, so every posted callback runs on the UI thread.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final Gson _gson = new Gson();

    public BaseRepository(Context context)
    {
        _context = context;
        _client = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "http"), CACHE_SIZE))
                .build();
    }

    public Context getContext()
    {
        return _context;
    }

    /**
     * The base URL of the host type (a string resource) followed by the path.
     */
    public String path(SubDomainTypes type, String path)
    {
        // path(LOG, "x") gives the url_log string followed directly by "x", with no separator
        // added. Any type other than DOWNLOAD or LOG uses url_api, and a null type throws at the
        // switch.
        int base;

        switch (type)
        {
            case DOWNLOAD:
                base = R.string.url_download;
                break;
            case LOG:
                base = R.string.url_log;
                break;
            default:
                base = R.string.url_api;
                break;
        }

        return _context.getString(base) + path;
    }

    /**
     * A 2xx body is parsed from JSON into the type, or handed over as it is when the type is
     * String; other codes go to onError and I/O failures to onFailure. A cancelled call reports
     * nothing.
     */
    protected <T> void executeRequest(Request.Builder builder, final ResponseCallback<T> callback, final Class<T> type)
    {
        Call call = _client.newCall(builder.build());
        // The callback gets the Call before it is enqueued, so a caller can keep it and cancel it
        // later.
        callback.onCallStarted(call);

        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, final IOException ex)
            {
                _handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Cancellation is checked on the main thread when the post runs, so a call
                        // cancelled after failing but before delivery still reports nothing.
                        if (!call.isCanceled())
                        {
                            callback.onFailure(ex);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                try
                {
                    final int code = response.code();
                    // The body is read here, off the main thread, because string() blocks until
                    // the whole body has arrived.
                    final String body = response.body().string();

                    _handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Same rule as the failure path: a call cancelled after its response
                            // arrived stays silent.
                            if (call.isCanceled())
                            {
                                return;
                            }

                            // 404 or 500 go to onError with that code, while 200 and 204 count as
                            // success.
                            if (code < 200 || code > 299)
                            {
                                callback.onError(new ErrorResponse(code));
                            }
                            else
                            {
                                // The String case casts instead of parsing, because a plain-text
                                // reply need not be valid JSON.
                                callback.onSuccess(type == String.class ? type.cast(body) : _gson.fromJson(body, type));
                            }
                        }
                    });
                }
                catch (IOException ex)
                {
                    // Calls this Callback's own onFailure, so a body read error reaches the caller
                    // exactly like a network failure.
                    onFailure(call, ex);
                }
                finally
                {
                    // Closing releases the connection on every path, including after a read error.
                    response.close();
                }
            }
        });
    }

    protected void executeRequest(Request.Builder builder, ResponseCallback<String> callback)
    {
        executeRequest(builder, callback, String.class);
    }

    public interface ProgressListener
    {
        /**
         * progress is a fraction from 0 to 1, the way DownloadTask reports it.
         */
        void onProgress(float progress);
    }
}
