/*
 * Shows paged song search results: the query comes from the "query" intent extra and later from
 * the search field, and every request goes through ApiRepository with the single _callback. A
 * SearchPackModel holds the key and the page token, and the activity and SearchAdapter share the
 * same pack object. The adapter clears its list when it is given a pack whose token is empty. When
 * the last row is bound, the adapter asks for the next page through _adapterListener, and each
 * successful reply writes its token back into the pack. The newest request is kept so that a fresh
 * submit can cancel it.
 */
package com.welviro.app.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.welviro.app.R;
import com.welviro.app.data.adapter.SearchAdapter;
import com.welviro.app.data.model.SearchPackModel;
import com.welviro.app.data.model.SongListModel;
import com.welviro.app.data.model.response.ErrorResponse;
import com.welviro.app.data.model.response.callback.ResponseCallback;
import com.welviro.app.data.repository.ApiRepository;
import com.welviro.app.generic.helper.Utils;
import com.welviro.app.view.ErrorView;
import com.rey.material.widget.ProgressView;

import okhttp3.Call;

public class SearchActivity extends BaseActivity {
    private SearchView _searchView;

    private SearchAdapter _adapter;

    private ErrorView _errorView;

    /**
     * _loading covers a first-page request; _loadingBottom covers a next-page request started from
     * the end of the list.
     */
    private ProgressView _loading, _loadingBottom;

    /**
     * Current search, shared with the adapter; onSuccess writes each reply's pageToken into it, so
     * the next page request continues from there.
     */
    private SearchPackModel _pack;

    /**
     * Latest request, set by onCallStarted, so a submit can cancel it.
     */
    private Call _call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set first, because prepareToolbar and prepare look their views up
        // by id.
        setContentView(R.layout.activity_search);

        prepareToolbar();

        prepare();
    }

    /**
     * Prepare activity.
     */
    private void prepare() {
        RecyclerView recycler = Utils.getView(this, R.id._recycler, RecyclerView.class);
        _loading = Utils.getView(this, R.id._loading, ProgressView.class);
        _loadingBottom = Utils.getView(this, R.id._loadingBottom, ProgressView.class);
        _errorView = Utils.getView(this, R.id._errorView, ErrorView.class);
        _searchView = Utils.getView(this, R.id._searchView, SearchView.class);

        // set layout manager.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        // If building the pack from the "query" extra throws, the activity finishes and is not
        // prepared further.
        try {
            _pack = new SearchPackModel(getIntent().getStringExtra("query"));
        } catch (Exception exc) {
            finish();
            return;
        }

        // Created before _adapter exists, which works because it only runs when the user submits,
        // after prepare has finished.
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                Utils.hideKeyboard(SearchActivity.this, _searchView);

                // Each submit uses a new pack. The adapter empties its list only if this pack's
                // pageToken is empty. The request still running for the old pack is cancelled, so
                // its answer can't fill the new list.
                if (_call != null) {
                    _call.cancel();
                }

                _pack = new SearchPackModel(query);
                _adapter.setPack(_pack);
                ApiRepository.getInstance().search(_pack, _callback);
                _loading.setVisibility(View.VISIBLE);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true without doing any work means typing does not search; only a
                // submit does.
                return true;
            }

        };
        // Expands the field at once, so the starting query is visible without tapping the search
        // icon.
        _searchView.onActionViewExpanded();
        _searchView.setOnQueryTextListener(queryTextListener);
        // Passing false fills in the starting key without submitting it, so the listener set above
        // does not send a second request.
        _searchView.setQuery(_pack.key, false);
        _searchView.clearFocus();
        _searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true overrides SearchView's default of clearing the text and
                // collapsing, so the field stays open.
                return true;
            }
        });

        // instance adapter.
        _adapter = new SearchAdapter(this);
        // If the starting pack's token is empty, setPack empties the list before the recycler
        // first shows it.
        _adapter.setPack(_pack);
        // The listener receives the pack to fetch more whenever the last row is bound.
        _adapter.setAdapterListener(_adapterListener);

        // set to error view.
        _errorView.setAdapter(_adapter);

        // setup recycler view.
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(manager);
        recycler.setAdapter(_adapter);

        // call.
        ApiRepository.getInstance().search(_pack, _callback);

        // show loader.
        _loading.setVisibility(View.VISIBLE);
    }

    /**
     * Prepare toolbar.
     */
    private void prepareToolbar() {
        Toolbar toolbar = Utils.getView(this, R.id._toolbar, Toolbar.class);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });
    }

    /**
     * When options selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two menu items handled here; any other item is left to the parent,
        // whose answer is returned.
        boolean processed = true;

        switch (item.getItemId()) {
            // Both social items open an external page through Utils.browse.
            case R.id.action_facebook:
                Utils.browse(this, "https://www.facebook.com/example-app");
                break;
            case R.id.action_twitter:
                Utils.browse(this, "https://twitter.com/example_app");
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }

        return processed;
    }

    /**
     * Setting the adapter's loading flag before the request stops the adapter from firing again
     * while this page is still on its way.
     */
    private SearchAdapter.AdapterListener _adapterListener = new SearchAdapter.AdapterListener() {

        @Override
        public void onLastElementShown(SearchPackModel pack) {
            _loadingBottom.setVisibility(View.VISIBLE);
            _adapter.setLoading(true);
            ApiRepository.getInstance().search(pack, _callback);
        }

    };

    /**
     * Search callback.
     */
    ResponseCallback<SongListModel> _callback = new ResponseCallback<SongListModel>() {

        @Override
        public void onCallStarted(Call call) {
            // Kept so that onQueryTextSubmit can cancel a request that is still running.
            _call = call;
        }

        @Override
        public void onTaskStarted(AsyncTask task) {
        }

        @Override
        public void onSuccess(SongListModel result) {
            _errorView.hide();
            _loading.setVisibility(View.GONE);
            _loadingBottom.setVisibility(View.GONE);
            _loading.stop();

            // add results to adapter.
            if (_adapter.getCollection().size() == 0) {
                // An empty adapter means this is a first page, which replaces the list; later
                // pages are appended. Both paths clear the adapter's loading flag.
                _adapter.setCollection(result.items);
            } else {
                _adapter.appendCollection(result.items);
            }

            // save pack for pagination.
            _pack.pageToken = result.pageToken;
            // Setting the pack again keeps the adapter on the same object; if the new token is
            // empty, setPack empties the list. The setLoaded call below marks the list complete
            // when a page has no items, which stops further page requests.
            _adapter.setPack(_pack);

            // is loaded?
            _adapter.setLoaded(result.items.size() == 0);
        }

        @Override
        public void onFailure(Exception exc) {
            _errorView.setException(exc);
            _loading.setVisibility(View.GONE);
            _loadingBottom.setVisibility(View.GONE);
            _loading.stop();
        }

        @Override
        public void onError(ErrorResponse error) {
            // For example, an error with code 503 shows "503 " followed by the unknown-error
            // string.
            _errorView.setException(new Exception(String.format("%d %s", error.code, getString(R.string.error_unknown))));
            _loading.setVisibility(View.GONE);
            _loadingBottom.setVisibility(View.GONE);
            _loading.stop();
        }

    };

}
