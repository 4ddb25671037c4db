/*
 * A bar that mirrors the shared media player. It shows the current song's title, channel and
 * picture, and sends its five buttons to the player. Once bind registers its listener, play and
 * pause events refresh the song and swap the play/pause buttons, a change event refreshes only the
 * song, and a stop hides the whole bar. bind also syncs right away when the player is already
 * playing or paused, and unbind ends the events.
 */
package com.welviro.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welviro.app.R;
import com.welviro.app.data.interfaces.IModelContainer;
import com.welviro.app.data.model.SongModel;
import com.welviro.app.generic.helper.Utils;
import com.welviro.app.service.enums.MediaPlayerStatus;
import com.welviro.app.service.helper.MediaPlayerWrapper;
import com.welviro.app.service.helper.MediaServiceConnector;
import com.squareup.picasso.Picasso;

public class PlayerView extends RelativeLayout implements IModelContainer<SongModel>, View.OnClickListener
{
	//region Members

	private TextView _title;
	private TextView _channel;
	private ImageView _picture;

	private ImageButton _play;
	private ImageButton _pause;
	private ImageButton _stop;
	private ImageButton _next;
	private ImageButton _previous;

	/**
	 * The song last passed to setModel, returned by getModel; it is kept after a stop hides the
	 * bar.
	 */
	private SongModel _song;

	//endregion

	//region Constructors

	public PlayerView(Context context)
	{
		super(context);

		init();
	}

	public PlayerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init();
	}

	public PlayerView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		init();
	}

	@TargetApi (Build.VERSION_CODES.LOLLIPOP)
	public PlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);

		init();
	}

	//endregion

	//region Private Methods

	private void init()
	{
		// The layout is inflated into this view, so the lookups below search its own children.
		LayoutInflater.from(getContext()).inflate(R.layout.view_player, this);

		_title = Utils.getView(this, R.id._title, TextView.class);
		_channel = Utils.getView(this, R.id._channel, TextView.class);
		_picture = Utils.getView(this, R.id._picture, ImageView.class);
		_next = Utils.getView(this, R.id._next, ImageButton.class);
		_previous = Utils.getView(this, R.id._previous, ImageButton.class);
		_play = Utils.getView(this, R.id._play, ImageButton.class);
		_pause = Utils.getView(this, R.id._pause, ImageButton.class);
		_stop = Utils.getView(this, R.id._stop, ImageButton.class);

		_next.setOnClickListener(this);
		_previous.setOnClickListener(this);
		_play.setOnClickListener(this);
		_pause.setOnClickListener(this);
		_stop.setOnClickListener(this);
	}

	//endregion

	//region IModelContainer

	@Override
	public void setModel(SongModel model)
	{
		_song = model;

		_title.setText(model.title);
		_channel.setText(model.channel);

		// An embedded bitmap takes priority over the picture URL, and with neither the image
		// becomes transparent.
		Bitmap data = model.getEmbeddedPicture();

		if (data != null)
			_picture.setImageBitmap(data);
		else if (model.picture != null)
		{
			Picasso.with(getContext())
					.load(Uri.parse(model.picture))
					.fit()
					.centerCrop()
					.into(_picture);

		}
		else
			_picture.setImageResource(android.R.color.transparent);
	}

	@Override
	public SongModel getModel()
	{
		return _song;
	}

	//endregion

	//region View.OnClickListener

	@Override
	public void onClick(View v)
	{
		// Each button id maps to exactly one player call; clicks from any other view fall through.
		switch (v.getId())
		{
			case R.id._play:
				MediaServiceConnector.getInstance().getMediaWrapper().play();
				break;
			case R.id._previous:
				MediaServiceConnector.getInstance().getMediaWrapper().previous();
				break;
			case R.id._pause:
				MediaServiceConnector.getInstance().getMediaWrapper().pause();
				break;
			case R.id._next:
				MediaServiceConnector.getInstance().getMediaWrapper().next();
				break;
			case R.id._stop:
				MediaServiceConnector.getInstance().getMediaWrapper().stop(true);
				break;
		}
	}

	//endregion

	//region Events

	public MediaPlayerWrapper.MediaPlayerWrapperEventListener _mediaPlayerWrapperEventListener = new MediaPlayerWrapper.MediaPlayerWrapperEventListener()
	{
		@Override
		public void onPlay()
		{
			// Re-reading the current song lets the bar follow a track change that arrives as a
			// play event.
			setModel(MediaServiceConnector.getInstance().getMediaWrapper().getCurrentSong());

			_play.setVisibility(GONE);
			_pause.setVisibility(VISIBLE);

			setVisibility(VISIBLE);
		}

		@Override
		public void onPause()
		{
			setModel(MediaServiceConnector.getInstance().getMediaWrapper().getCurrentSong());

			_play.setVisibility(VISIBLE);
			_pause.setVisibility(GONE);

			setVisibility(VISIBLE);
		}

		@Override
		public void onStop()
		{
			// Only the whole bar is hidden; the last song stays set for the next play or change
			// event.
			_play.setVisibility(VISIBLE);
			_pause.setVisibility(GONE);

			setVisibility(GONE);
		}

		@Override
		public void onChange()
		{
			// Refreshes the song and shows the bar but leaves the play/pause buttons as they were.
			setModel(MediaServiceConnector.getInstance().getMediaWrapper().getCurrentSong());

			setVisibility(VISIBLE);
		}

		@Override
		public void onBuffering(int progress)
		{

		}

		@Override
		public void onUpdate(int second)
		{

		}
	};

	//endregion

	public void bind()
	{
		// Registers first, so events that arrive after the check below are not missed. With any
		// status other than playing or paused, the bar's visibility is left unchanged.
		MediaServiceConnector.getInstance().getMediaWrapper().addMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);

		if (MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING ||
				MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PAUSED)
		{
			setModel(MediaServiceConnector.getInstance().getMediaWrapper().getCurrentSong());

			// For example, PAUSED gives a visible play button and a hidden pause button, and
			// PLAYING gives the reverse.
			_play.setVisibility(MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING ? GONE : VISIBLE);
			_pause.setVisibility(MediaServiceConnector.getInstance().getMediaWrapper().getStatus() == MediaPlayerStatus.PLAYING ? VISIBLE : GONE);

			setVisibility(VISIBLE);
		}
	}

	public void unbind()
	{
		// The counterpart of bind; after it, this bar no longer follows the player.
		MediaServiceConnector.getInstance().getMediaWrapper().removeMediaPlayerWrapperEventListener(_mediaPlayerWrapperEventListener);
	}
}
