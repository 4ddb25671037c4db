/*
 * Result contract for repository calls: success, failure as an exception, an error response, and
 * hooks that hand over the started OkHttp Call or AsyncTask.
 */
package com.welviro.app.data.model.response.callback;

import android.os.AsyncTask;

import com.welviro.app.data.model.response.ErrorResponse;

import okhttp3.Call;

public interface ResponseCallback<T>
{
    void onSuccess(T response);
    void onFailure(Exception ex);
    void onError(ErrorResponse errorResponse);
    void onCallStarted(Call call);
    void onTaskStarted(AsyncTask task);
}
