/*
 * Shows one song, passed in through the launching intent, and wires up its two actions. onCreate
 * reads the song first, since the toolbar and every later step read _song. prepare fills the
 * views, logs the view and asks for related songs, and that callback fills the list adapter.
 * Downloading goes through ApiRepository with a callback and a progress listener that both drive
 * the same ProgressFABView. Streaming either plays the local file or first asks Extractor for a
 * URL. Every error ends as a long Toast.
 */
package com.welviro.app.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.welviro.app.R;
import com.welviro.app.data.adapter.RelatedSongsAdapter;
import com.welviro.app.data.model.SongListModel;
import com.welviro.app.data.model.SongModel;
import com.welviro.app.data.model.response.ErrorResponse;
import com.welviro.app.data.model.response.callback.ResponseCallback;
import com.welviro.app.data.repository.ApiRepository;
import com.welviro.app.data.repository.BaseRepository;
import com.welviro.app.generic.helper.Extractor;
import com.welviro.app.generic.helper.Utils;
import com.welviro.app.generic.model.ParseResult;
import com.welviro.app.service.helper.MediaServiceConnector;
import com.welviro.app.view.ProgressFABView;

import java.io.File;

import okhttp3.Call;

/**
 * Song screen: the song from the SongModel extra, its related songs, a download button with a
 * progress ring and a play control that streams it.
 */
public class DetailActivity extends AppCompatActivity {
    /**
     * Set once in onCreate and shared by every handler; stream() also writes the resolved URL into
     * it.
     */
    private SongModel _song;

    /**
     * Kept as a field because the download callbacks and the progress listener update it long
     * after prepare returns.
     */
    private ProgressFABView _download;

    private RelatedSongsAdapter _adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        // The extra's key is the SongModel class name; if the intent lacks it, _song is null and
        // prepareToolbar throws on _song.title.
        _song = (SongModel) getIntent().getSerializableExtra(SongModel.class.getName());

        prepareToolbar();

        prepare();
    }

    /**
     * Prepare toolbar with the back arrow.
     */
    private void prepareToolbar() {
        Toolbar toolbar = Utils.getView(this, R.id._toolbar, Toolbar.class);

        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar above has run.
        getSupportActionBar().setTitle(_song.title);

        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Prepare activity: the song, its log, its related songs and the two controls.
     */
    private void prepare() {
        Utils.getView(this, R.id._title, TextView.class).setText(_song.title);
        Utils.getView(this, R.id._channel, TextView.class).setText(_song.channel);

        // With a null or empty picture the image view keeps its layout default and Picasso is
        // never given an empty URI.
        if (_song.picture != null && !_song.picture.equals("")) {
            Picasso.with(this).load(Uri.parse(_song.picture)).into(Utils.getView(this, R.id._picture, ImageView.class));
        }

        _download = Utils.getView(this, R.id._download, ProgressFABView.class);
        _download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });

        Utils.getView(this, R.id._play, View.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stream();
            }
        });

        _adapter = new RelatedSongsAdapter(this);

        RecyclerView recycler = Utils.getView(this, R.id._recycler, RecyclerView.class);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(_adapter);

        // The related request uses _relatedCallback, an instance field that is already assigned
        // because field initializers run before onCreate.
        ApiRepository.getInstance().log(_song);
        ApiRepository.getInstance().related(_song, _relatedCallback);
    }

    /**
     * Download the song, the ring following its progress.
     */
    private void download() {
        ApiRepository.getInstance().download(_song, new ResponseCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // Success sets the ring to full, whatever progress was last reported.
                _download.setProgress(1);
            }

            @Override
            public void onFailure(Exception ex) {
                // Failure and error both reset the ring to empty, so the button reads as not
                // downloaded again.
                _download.setProgress(0);
                showError(ex.getMessage());
            }

            @Override
            public void onError(ErrorResponse error) {
                _download.setProgress(0);
                showError(error);
            }

            @Override
            public void onCallStarted(Call call) {
                // The ring starts as soon as the HTTP call is created, before any progress
                // arrives.
                _download.start();
            }

            @Override
            public void onTaskStarted(AsyncTask task) {
            }
        }, new BaseRepository.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                _download.setProgress(progress);
            }
        });
    }

    /**
     * Stream the song from the URL that the Extractor finds; a downloaded song plays from its
     * file.
     */
    private void stream() {
        // A downloaded song skips the URL lookup and its network round trip.
        if (_song.isDownloaded()) {
            MediaServiceConnector.getInstance().getMediaWrapper().stream(_song);
            return;
        }

        Extractor.Extract(this, _song, new ResponseCallback<ParseResult>() {
            @Override
            public void onSuccess(ParseResult result) {
                if (result.success) {
                    // The URL is stored on the song before stream(), so the media wrapper gets a
                    // song that carries it.
                    _song.setUrl(result.result);
                    MediaServiceConnector.getInstance().getMediaWrapper().stream(_song);
                } else {
                    // A reply with no URL is reported as the local code 508, shown as "508 "
                    // followed by the error_unknown text.
                    showError(new ErrorResponse(508));
                }
            }

            @Override
            public void onFailure(Exception ex) {
                showError(ex.getMessage());
            }

            @Override
            public void onError(ErrorResponse error) {
                showError(error);
            }

            @Override
            public void onCallStarted(Call call) {
            }

            @Override
            public void onTaskStarted(AsyncTask task) {
            }
        });
    }

    private void showError(ErrorResponse error) {
        // Builds "code text": code 404 gives "404 " plus the localized error_unknown string.
        showError(String.format("%d %s", error.code, getString(R.string.error_unknown)));
    }

    private void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Related songs callback.
     */
    private ResponseCallback<SongListModel> _relatedCallback = new ResponseCallback<SongListModel>() {
        @Override
        public void onSuccess(SongListModel result) {
            // Each result replaces the whole list with the related items.
            _adapter.setCollection(result.items);
        }

        @Override
        public void onFailure(Exception ex) {
            showError(ex.getMessage());
        }

        @Override
        public void onError(ErrorResponse error) {
            showError(error);
        }

        @Override
        public void onCallStarted(Call call) {
        }

        @Override
        public void onTaskStarted(AsyncTask task) {
        }
    };
}
