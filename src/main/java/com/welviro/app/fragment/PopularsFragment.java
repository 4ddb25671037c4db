/*
 * Pages through featured songs from ApiRepository. createAdapter makes the adapter, hooks its
 * end-of-list event and requests the first page; each later page is requested when the last row is
 * shown. The shared _callback fills or extends the list and hides or shows the error view.
 */
package com.welviro.app.fragment;

import android.os.AsyncTask;

import com.welviro.app.R;
import com.welviro.app.data.adapter.PopularSongsAdapter;
import com.welviro.app.data.adapter.SongAdapter;
import com.welviro.app.data.model.SongListModel;
import com.welviro.app.data.model.response.ErrorResponse;
import com.welviro.app.data.model.response.callback.ResponseCallback;
import com.welviro.app.data.repository.ApiRepository;

import okhttp3.Call;

/**
 * Featured songs, a page at a time. Reaching the end asks for the page at offset = rows so far;
 * an empty page ends paging.
 */
public class PopularsFragment extends BaseFragment {
    private PopularSongsAdapter _adapter;

    public static PopularsFragment newInstance() {
        return new PopularsFragment();
    }

    @Override
    protected SongAdapter createAdapter() {
        _adapter = new PopularSongsAdapter(getContext());
        _adapter.setAdapterListener(new PopularSongsAdapter.AdapterListener() {
            @Override
            public void onLastElementShown(int position) {
                _adapter.setLoading(true);
                // position is passed as the offset of the next page, and the adapter shows loading
                // until the callback answers.
                ApiRepository.getInstance().featured(position, _callback, false);
            }
        });

        // _callback is an instance field, already assigned when this runs, because field
        // initializers run before any method.
        ApiRepository.getInstance().featured(0, _callback, true);

        return _adapter;
    }

    private ResponseCallback<SongListModel> _callback = new ResponseCallback<SongListModel>() {
        @Override
        public void onSuccess(SongListModel result) {
            _errorView.hide();

            // An empty list takes the page as its whole content; otherwise the page is appended,
            // so 20 rows plus a 20-row page gives 40.
            if (_adapter.getCollection().size() == 0) {
                _adapter.setCollection(result.items);
            } else {
                _adapter.appendCollection(result.items);
            }

            // A page with no items marks the list as fully loaded, so after 40 rows an empty third
            // page ends paging.
            _adapter.setLoaded(result.items.size() == 0);
        }

        @Override
        public void onFailure(Exception ex) {
            _errorView.setException(ex);
        }

        @Override
        public void onError(ErrorResponse error) {
            // The code is wrapped in an Exception whose message is like "500 " plus the
            // error_unknown text.
            _errorView.setException(new Exception(String.format("%d %s", error.code, getString(R.string.error_unknown))));
        }

        @Override
        public void onCallStarted(Call call) {
        }

        @Override
        public void onTaskStarted(AsyncTask task) {
        }
    };
}
