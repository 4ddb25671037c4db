/*
 * Binds a downloaded song to a list row and keeps that row in step with the shared media player.
 * The row shows the title, a picture and either the stored duration or the time left, and a tap
 * plays or pauses the song. An overflow popup offers a delete action. A player event listener
 * drives an equalizer animation and a play/pause overlay, but only on the row whose model is the
 * player's current song; every other row is reset to idle. That listener is added on bind and on
 * attach, and removed on detach and in finalize.
 */
package com.welviro.app.view;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welviro.app.R;
import com.welviro.app.data.model.SongModel;
import com.welviro.app.data.repository.MediaRepository;
import com.welviro.app.generic.helper.Utils;
import com.welviro.app.service.enums.MediaPlayerStatus;
import com.welviro.app.service.helper.MediaPlayerWrapper;
import com.welviro.app.service.helper.MediaServiceConnector;
import com.rey.material.widget.ImageButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class DownloadedSongView extends BaseViewHolder<SongModel> implements View.OnClickListener
{
    //region Members

    private CircleImageView _picture;
    /**
     * An overlay button that only startEqualizer makes visible. It shows a pause icon while this
     * row's song plays and a play icon while it is paused.
     */
    private CircleImageView _pause;
    /**
     * The background of this view is the AnimationDrawable held in _animation. It stays visible
     * but frozen while this row's song is paused.
     */
    private View _equalizer;
    private TextView _title;
    private TextView _duration;
    private ImageButton _more;
    private AnimationDrawable _animation;
    private ListPopupWindow _popup;

    //endregion

    //region Events

    MediaPlayerWrapper.MediaPlayerWrapperEventListener _mediaPlayerWrapperEventListener = new MediaPlayerWrapper.MediaPlayerWrapperEventListener()
    {
        // Every row receives each play event, so the row that showed the previous song drops its
        // overlay here while the new current row starts.
        @Override
        public void onPlay()
        {
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model))
                startEqualizer();
            else
                stopEqualizer(false);
        }

        // The current row keeps the frozen equalizer and switches to the play icon; other rows go
        // fully idle.
        @Override
        public void onPause()
        {
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model))
                stopEqualizer(true);
            else
                stopEqualizer(false);
        }

        @Override
        public void onStop()
        {
            // A stop returns every row to idle and restores each row's stored duration text.
            stopEqualizer(false);
        }

        @Override
        public void onChange()
        {

        }

        @Override
        public void onBuffering(int second)
        {

        }

        @Override
        public void onUpdate(int second)
        {
            // Shows the time left, not the time elapsed. For example, a numeric duration of 200000
            // at second 30 gives 200000 - 30000 = 170000, which Utils.getDuration formats.
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model))
                _duration.setText(Utils.getDuration(_model.getDurationNumeric() - (second * 1000)));
        }
    };

    private View.OnClickListener _pauseListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Acts on the player's current song, not on _model. This is sound only because
            // startEqualizer shows the button just for the current song.
            if (MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING)
                MediaServiceConnector.getInstance().getMediaWrapper().pause();
            else
                MediaServiceConnector.getInstance().getMediaWrapper().play();
        }
    };

    private View.OnClickListener _moreListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            _popup.show();
        }
    };

    private View.OnAttachStateChangeListener _attachListener = new View.OnAttachStateChangeListener()
    {
        @Override
        public void onViewAttachedToWindow(View v)
        {
            // A row shown again without a new bind catches up with the player.
            MediaServiceConnector.getInstance().getMediaWrapper().addMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
            MediaServiceConnector.getInstance().getMediaWrapper().dispatchEvents();
        }

        @Override
        public void onViewDetachedFromWindow(View v)
        {
            // A row scrolled away or on a closed screen is no longer held by the wrapper.
            MediaServiceConnector.getInstance().getMediaWrapper().removeMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
        }
    };

    //endregion

    //region Constructors

    public DownloadedSongView(View itemView)
    {
        super(itemView);

        // The row's own click listener and the attach listener are both registered here, once per
        // holder, not once per bind.
        init(itemView);
    }

    //endregion

    //region Methods

    private void init(View source)
    {
        _picture = Utils.getView(source, R.id._picture, CircleImageView.class);
        _pause = Utils.getView(source, R.id._pause, CircleImageView.class);
        _equalizer = Utils.getView(source, R.id._equalizer, View.class);
        _title = Utils.getView(source, R.id._title, TextView.class);
        _duration = Utils.getView(source, R.id._duration, TextView.class);
        _more = Utils.getView(source, R.id._more, ImageButton.class);
        // The equalizer background must be an AnimationDrawable, or this cast throws while the
        // holder is being built.
        _animation = (AnimationDrawable) _equalizer.getBackground();

        // Must run after _more is found, because the popup is anchored to it.
        buildPopupWindow();

        source.setOnClickListener(this);
        _pause.setOnClickListener(_pauseListener);
        _more.setOnClickListener(_moreListener);
        source.addOnAttachStateChangeListener(_attachListener);
    }

    private void buildPopupWindow()
    {
        _popup = new ListPopupWindow(itemView.getContext());
        _popup.setBackgroundDrawable(itemView.getContext().getResources().getDrawable(R.drawable.lightest_gray_panel));
        _popup.setAnchorView(_more);
        // The list has a single entry, so the item click handler below treats any click as delete
        // and ignores position.
        _popup.setAdapter(new ArrayAdapter<>(itemView.getContext(), R.layout.select_item_dark, new String[]{ itemView.getContext().getString(R.string.action_delete) }));
        _popup.setWidth(Utils.dp(itemView.getContext(), 120));
        // The negative offset moves the popup up 48dp, over its anchor instead of below it.
        _popup.setVerticalOffset(Utils.dp(itemView.getContext(), 48) * -1);
        _popup.setModal(true);
        _popup.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                _popup.dismiss();

                // Deletion is refused while this song is loaded in the player, whether it is
                // playing or paused. A stopped player, or a different current song, lets
                // deleteSong run, and a false result from it shows a generic error.
                if ((MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING ||
                        MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PAUSED) &&
                        MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model))
                    Toast.makeText(itemView.getContext(), R.string.error_deleting_playing_song, Toast.LENGTH_LONG).show();
                else
                {
                    if (!MediaRepository.getInstance().deleteSong(_model))
                        Toast.makeText(itemView.getContext(), R.string.error_deleting_unknown, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //endregion

    //region Overridden Methods

    @Override
    public void setModel(final SongModel model)
    {
        super.setModel(model);

        _title.setText(model.title);

        // A row rebound to the current song shows the time left at once instead of waiting for the
        // next onUpdate.
        if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model))
            _duration.setText(Utils.getDuration(_model.getDurationNumeric() - (MediaServiceConnector.getInstance().getMediaWrapper().getCurrentSecond() * 1000)));
        else
            _duration.setText(model.duration);

        // A null or empty picture string skips Picasso and falls back to the bitmap embedded in
        // the song.
        if (model.picture != null && !model.picture.equals(""))
        {
            Picasso.with(itemView.getContext())
                    .load(Uri.parse(model.picture))
                    .fit()
                    .centerCrop()
                    .into(_picture, new Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            _picture.startAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.fadein));
                        }

                        @Override
                        public void onError()
                        {

                        }
                    });
        }
        else
        {
            // A recycled row drops a pending load and the picture of the song it showed before.
            Picasso.with(itemView.getContext()).cancelRequest(_picture);

            // If there is no embedded bitmap, the image is cleared so the row doesn't keep another
            // song's picture.
            Bitmap bitmap = _model.getEmbeddedPicture();

            if (bitmap != null)
            {
                _picture.startAnimation(AnimationUtils.loadAnimation(itemView.getContext(), R.anim.fadein));
                _picture.setImageBitmap(bitmap);
            }
            else
                _picture.setImageDrawable(null);
        }

        // The listener is added on every bind (the wrapper keeps it once) and removed when the row
        // leaves the window.
        MediaServiceConnector.getInstance().getMediaWrapper().addMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
        MediaServiceConnector.getInstance().getMediaWrapper().dispatchEvents();
    }

    @Override
    public void onClick(View v)
    {
        // A tap before any model is bound does nothing.
        if (getModel() != null)
        {
            // Only a tap on the row of the song that is playing pauses it. A paused current song,
            // or any other song, goes to play(_model).
            if (MediaServiceConnector.getInstance().getMediaWrapper().isCurrentSong(_model) &&
                    MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING)
                MediaServiceConnector.getInstance().getMediaWrapper().pause();
            else
                MediaServiceConnector.getInstance().getMediaWrapper().play(_model);
        }
    }

    //endregion

    //region Private Methods

    private void startEqualizer()
    {
        _equalizer.setVisibility(View.VISIBLE);

        // The animation start is posted to the equalizer's queue, so it runs after the visibility
        // change above.
        _equalizer.post(new Runnable()
        {
            @Override
            public void run()
            {
                _animation.start();
            }
        });

        _pause.setVisibility(View.VISIBLE);
        _pause.setImageResource(R.drawable.ic_action_pause_white);
    }

    /**
     * With isPause true, the equalizer stays visible and frozen and the overlay shows play. With
     * false, the equalizer and overlay are hidden and the stored duration text returns.
     */
    private void stopEqualizer(boolean isPause)
    {
        _equalizer.setVisibility(isPause ? View.VISIBLE : View.GONE);

        // The stop is posted only for a running animation, and in the same queue order as a
        // pending start.
        if (_animation.isRunning())
        {
            _equalizer.post(new Runnable()
            {
                @Override
                public void run()
                {
                    _animation.stop();
                }
            });
        }

        if (!isPause)
        {
            _pause.setVisibility(View.GONE);
            _duration.setText(_model.duration);
        }
        else
            _pause.setImageResource(R.drawable.ic_action_play_white);
    }

    //endregion

    @Override
    protected void finalize() throws Throwable
    {
        // If the holder is collected while still registered, the wrapper stops getting events for
        // it.
        MediaServiceConnector.getInstance().getMediaWrapper().removeMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);

        super.finalize();
    }
}
