/*
 * Singleton that turns app actions into HTTP requests and a download pipeline. Each API method
 * builds a relative path under a SubDomainTypes host and hands the OkHttp builder, callback and
 * target class to the inherited executeRequest, with results arriving through ResponseCallback.
 * Downloads go through Extractor and then a DownloadTask instead, with each outcome forwarded to
 * the caller's callback. build must run once with a Context before getInstance returns anything
 * but null.
 */
package com.welviro.app.data.repository;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.welviro.app.data.constants.SubDomainTypes;
import com.welviro.app.data.model.CheckModel;
import com.welviro.app.data.model.SearchPackModel;
import com.welviro.app.data.model.SongListModel;
import com.welviro.app.data.model.SongModel;
import com.welviro.app.data.model.response.BaseResponse;
import com.welviro.app.data.model.response.ErrorResponse;
import com.welviro.app.data.model.response.callback.ResponseCallback;
import com.welviro.app.generic.helper.DownloadTask;
import com.welviro.app.generic.helper.Extractor;
import com.welviro.app.generic.model.ParseResult;

import java.io.File;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Request;

public class ApiRepository extends BaseRepository
{
    /**
     * Created by the first build call only and kept from then on.
     */
    private static ApiRepository _instance = null;

    /**
     * Later calls ignore their context and return the first instance.
     */
    public static ApiRepository build(Context context)
    {
        if (_instance == null)
        {
            _instance = new ApiRepository(context);
        }

        return _instance;
    }

    public static ApiRepository getInstance()
    {
        return _instance;
    }

    private ApiRepository(Context context)
    {
        super(context);
    }

    /**
     * The no-store directive keeps the response out of the HTTP cache, so no later check is
     * answered from a stored copy.
     */
    public void check(String languageCode, String versionCode, final ResponseCallback<CheckModel> callback)
    {
        executeRequest(new Request.Builder()
                .url(path(SubDomainTypes.API,
                        String.format("check/%s/%s/", languageCode, versionCode)))
                .cacheControl(new CacheControl.Builder().noStore().build()), callback, CheckModel.class);
    }

    /**
     * The key is URL-encoded with Uri.encode, so a query like rock & roll stays inside the q
     * parameter instead of starting a new one.
     */
    public void search(final SearchPackModel pack, final ResponseCallback<SongListModel> callback)
    {
        executeRequest(new Request.Builder()
                .url(path(SubDomainTypes.API, String.format("search/?q=%s&pageToken=%s", Uri.encode(pack.key), pack.pageToken))), callback, SongListModel.class);
    }

    /**
     * Asks for songs related to one song, addressed by its id in the path.
     */
    public void related(final SongModel songModel, final ResponseCallback<SongListModel> callback)
    {
        executeRequest(new Request.Builder()
                .url(path(SubDomainTypes.API, String.format("related/%s/", songModel.id))), callback, SongListModel.class);
    }

    /**
     * Request to the LOG host carrying the song id; the anonymous callback discards every outcome,
     * so the caller gets neither result nor error.
     */
    public void log(SongModel songModel)
    {
        executeRequest(new Request.Builder()
                .url(path(SubDomainTypes.LOG, String.format("?v=%s", songModel.id))), new ResponseCallback<BaseResponse>()
        {
            @Override
            public void onSuccess(BaseResponse response)
            {

            }

            @Override
            public void onFailure(Exception ex)
            {

            }

            @Override
            public void onError(ErrorResponse errorResponse)
            {

            }

            @Override
            public void onCallStarted(Call call)
            {

            }

            @Override
            public void onTaskStarted(AsyncTask task)
            {

            }

        }, BaseResponse.class);
    }

    /**
     * With nocache the request adds a no-cache directive, so OkHttp checks with the server before
     * using a stored page; without it the cache may answer. Example: offset 20 gives the path
     * featured/?offset=20.
     */
    public void featured(int offset, final ResponseCallback<SongListModel> callback, boolean nocache)
    {
        Request.Builder builder = new Request.Builder()
                .url(path(SubDomainTypes.API, String.format("featured/?offset=%d", offset)));

        if(nocache)
            builder.cacheControl(new CacheControl.Builder().noCache().build());

        executeRequest(builder, callback, SongListModel.class);
    }

    /**
     * A file already on disk short-circuits: onSuccess fires at once, on the calling thread, with
     * that file and no network work. Otherwise Extractor resolves the song, and only a successful
     * ParseResult starts a DownloadTask that reports progress and completion to the same callback.
     */
    public void download(final SongModel songModel, final ResponseCallback<File> callback, final BaseRepository.ProgressListener progressListener)
    {
        if (songModel.isDownloaded())
        {
            callback.onSuccess(songModel.getFile());
        }
        else
        {
            Extractor.Extract(getContext(), songModel, new ResponseCallback<ParseResult>()
            {
                @Override
                public void onSuccess(ParseResult parseResult)
                {
                    if (parseResult.success)
                    {
                        // The task is executed before being passed to onTaskStarted, so the caller
                        // receives one that is already running.
                        DownloadTask downloadTask = new DownloadTask(getContext(), songModel, progressListener, callback);
                        downloadTask.execute(parseResult.result);
                        callback.onTaskStarted(downloadTask);
                    }
                    else
                    {
                        // An unsuccessful parse reaches the caller as an error response with code
                        // 508, not as a failure exception.
                        callback.onError(new ErrorResponse(508));
                    }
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
                    // The extraction call is passed up, so the caller holds it as well.
                    callback.onCallStarted(call);
                }

                // Tasks started by the extractor are not forwarded; the caller only sees the
                // DownloadTask.
                @Override
                public void onTaskStarted(AsyncTask task)
                {

                }
            });
        }
    }

    /**
     * Only delegates to the base implementation for plain string responses.
     */
    @Override
    public void executeRequest(Request.Builder baseBuilder, ResponseCallback<String> callback)
    {
        super.executeRequest(baseBuilder, callback);
    }
}
