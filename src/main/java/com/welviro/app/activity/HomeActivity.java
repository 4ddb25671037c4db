/*
 * Hosts the search box, the player bar and the tab pager, all tied to the bound MediaService.
 * onCreate finds the views, binds the service through the MediaServiceConnector (given this
 * activity as its listener) and asks the server for a version message. onBound then binds the
 * player and sets up the tabs only if no adapter exists yet. onDestroy undoes the binding in
 * reverse order.
 */
package com.welviro.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.welviro.app.R;
import com.welviro.app.data.adapter.NavigationAdapter;
import com.welviro.app.data.model.CheckModel;
import com.welviro.app.data.model.MessageModel;
import com.welviro.app.data.model.response.ErrorResponse;
import com.welviro.app.data.model.response.callback.ResponseCallback;
import com.welviro.app.data.repository.ApiRepository;
import com.welviro.app.generic.helper.Utils;
import com.welviro.app.service.MediaService;
import com.welviro.app.service.helper.MediaServiceConnector;
import com.welviro.app.view.PlayerView;

import java.util.Locale;

import okhttp3.Call;

/**
 * Launcher screen: search box, the Populars and Downloads tabs and the player bar. The tabs are
 * set up once MediaService is bound, since the downloaded rows use its player.
 */
public class HomeActivity extends AppCompatActivity implements MediaServiceConnector.MediaServiceConnectorEventListener {
    private PlayerView _player;

    private ViewPager _pager;

    private TabLayout _tabs;

    private SearchView _searchView;

    /**
     * Tells onDestroy whether the player was bound; it stays false until the connector reports
     * onBound.
     */
    private boolean _bound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        prepareToolbar();

        _player = Utils.getView(this, R.id._player, PlayerView.class);
        _pager = Utils.getView(this, R.id._pager, ViewPager.class);
        _tabs = Utils.getView(this, R.id._tabs, TabLayout.class);

        // BIND_AUTO_CREATE starts the service if needed. onDestroy unbinds
        // MediaServiceConnector.getInstance(), so both calls must yield the same connection
        // object.
        bindService(new Intent(this, MediaService.class), MediaServiceConnector.getInstance(this), BIND_AUTO_CREATE);

        check();
    }

    /**
     * Prepare toolbar with the search box; a submitted query opens SearchActivity.
     */
    private void prepareToolbar() {
        setSupportActionBar(Utils.getView(this, R.id._toolbar, Toolbar.class));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        _searchView = Utils.getView(this, R.id._searchView, SearchView.class);
        _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The submitted text reaches SearchActivity under the "query" extra, and returning
                // true marks the submit as handled.
                Utils.hideKeyboard(HomeActivity.this, _searchView);
                startActivity(new Intent(HomeActivity.this, SearchActivity.class).putExtra("query", query));

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes are reported as handled but do nothing, so only a submit starts a
                // search.
                return true;
            }
        });
    }

    @Override
    public void onBound() {
        _bound = true;
        _player.bind();

        // The null check keeps the tab set-up to a single time, even if onBound runs again.
        if (_pager.getAdapter() == null) {
            _pager.setAdapter(new NavigationAdapter(getSupportFragmentManager(), this));
            _tabs.setupWithViewPager(_pager);
        }
    }

    @Override
    protected void onDestroy() {
        // The player is unbound only if onBound ran, since it was never bound before that.
        if (_bound) {
            _player.unbind();
        }

        // Always unbinds, because bindService was called in onCreate whether or not the connection
        // completed.
        unbindService(MediaServiceConnector.getInstance());

        super.onDestroy();
    }

    /**
     * Asks the server whether this version has a message, and shows it when it does.
     */
    private void check() {
        String versionCode;

        try {
            // versionCode is the manifest integer sent as a decimal string, so 12 becomes "12".
            versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException exc) {
            // Without this app's own package info no version can be sent, so the check is skipped
            // silently.
            return;
        }

        // The language is the device locale's language code, such as "en".
        ApiRepository.getInstance().check(Locale.getDefault().getLanguage(), versionCode, new ResponseCallback<CheckModel>() {
            @Override
            public void onSuccess(CheckModel result) {
                // isFinishing stops a dialog from opening for an activity that closed while the
                // request was in flight.
                if (result.message != null && !isFinishing()) {
                    showMessage(result.message);
                }
            }

            // Network failures and non-2xx replies are ignored because the message is optional.
            @Override
            public void onFailure(Exception ex) {
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
            }

            @Override
            public void onCallStarted(Call call) {
            }

            @Override
            public void onTaskStarted(AsyncTask task) {
            }
        });
    }

    private void showMessage(final MessageModel message) {
        new AlertDialog.Builder(this)
                .setMessage(message.message)
                .setCancelable(message.cancelable)
                .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The open button browses to the message's redirectUri, and
                        // message.cancelable decides whether back can dismiss the dialog.
                        Utils.browse(HomeActivity.this, message.redirectUri);
                    }
                })
                .show();
    }
}
