/*
 * Wraps one MediaPlayer to play local song files or stream URLs, tracking a MediaPlayerStatus and
 * the current SongModel. Each change fans out to registered listeners and to
 * MediaService.updateNotification. play(SongModel) prepares a file synchronously, while stream
 * prepares a URL asynchronously and hands downloaded songs to play. next and previous take a
 * neighbouring song from MediaRepository and play it. A Handler runs _timerJob every second to
 * count elapsed seconds, and each start path clears pending ticks first so only one tick chain
 * runs.
 */
package com.welviro.app.service.helper;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.welviro.app.data.model.SongModel;
import com.welviro.app.data.repository.MediaRepository;
import com.welviro.app.service.MediaService;
import com.welviro.app.service.enums.MediaPlayerStatus;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayerWrapper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener
{
    private MediaPlayer _mediaPlayer;
    private MediaService _service;
    private SongModel _song;
    private List<MediaPlayerWrapperEventListener> _eventListeners = new ArrayList<>();
    private MediaPlayerStatus _status = MediaPlayerStatus.STOPPED;
    /**
     * Seconds counted by _timerJob rather than read from the player; reset for a new song or on
     * stop, kept across pause.
     */
    private int _times = 0;

    public MediaPlayerWrapper(MediaService service)
    {
        _service = service;
        _mediaPlayer = new MediaPlayer();
        _mediaPlayer.setOnCompletionListener(this);
    }

    public MediaPlayerStatus getStatus()
    {
        return _status;
    }

    public MediaPlayerStatus play(SongModel song)
    {
        try
        {
            _song = song;

            // stop then reset return the player to its idle state, the only state where
            // setDataSource is allowed, whatever state the last song left it in.
            if (_mediaPlayer.isPlaying())
            {
                _mediaPlayer.stop();
            }

            _mediaPlayer.reset();

            // The descriptor may be closed once setDataSource returns, so the stream is closed at
            // once.
            FileInputStream fileInputStream = new FileInputStream(song.getFile());
            _mediaPlayer.setDataSource(fileInputStream.getFD());
            fileInputStream.close();

            _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare blocks the calling thread until the file is ready; any failure up to start
            // lands in the catch.
            _mediaPlayer.prepare();
            _mediaPlayer.start();

            _status = MediaPlayerStatus.PLAYING;

            _service.updateNotification(_status, _song);

            for (MediaPlayerWrapperEventListener eventListener : _eventListeners)
            {
                eventListener.onPlay();
            }

            // Removing pending ticks before posting keeps a single chain; otherwise each play
            // would add another, and _times would climb two per second after a second play.
            _times = 0;
            _timer.removeCallbacksAndMessages(null);
            _timer.postDelayed(_timerJob,1000);
        }
        catch (Exception e)
        {
            // Nothing plays after a failure here: the ticks end, the notification goes and
            // listeners see a stop.
            _status = MediaPlayerStatus.ERROR;

            _service.updateNotification(_status, null, true);

            for (MediaPlayerWrapperEventListener eventListener : _eventListeners)
            {
                eventListener.onStop();
            }

            _times = 0;
            _timer.removeCallbacksAndMessages(null);
        }

        return _status;
    }

    public MediaPlayerStatus stream(SongModel song)
    {
        // Downloaded songs go through play, so they use the local file and report PLAYING rather
        // than STREAMING.
        if (song.isDownloaded())
        {
            return play(song);
        }

        try
        {
            // stop(true) ends any active song and removes the notification; from STOPPED or ERROR
            // it does nothing.
            stop(true);

            _song = song;

            _mediaPlayer.reset();
            _mediaPlayer.setDataSource(song.getUrl());
            _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            _mediaPlayer.setOnBufferingUpdateListener(this);
            // prepareAsync returns at once. start, STREAMING, the notification and onPlay all come
            // later in onPrepared, so this method returns the status stop left, such as STOPPED.
            _mediaPlayer.prepareAsync();

            _mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    // Returning false lets MediaPlayer go on to call onCompletion, which moves to
                    // the next song or stops.
                    return false;
                }
            });

            _mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    _mediaPlayer.start();

                    _status = MediaPlayerStatus.STREAMING;

                    _service.updateNotification(_status, _song);

                    for (MediaPlayerWrapperEventListener eventListener : _eventListeners)
                    {
                        eventListener.onPlay();
                    }
                }
            });

            _times = 0;
            _timer.removeCallbacksAndMessages(null);
            _timer.postDelayed(_timerJob,1000);
        }
        catch (Exception e)
        {
            _status = MediaPlayerStatus.ERROR;
        }

        return _status;
    }

    /**
     * Resumes the current song without resetting _times; does nothing when no song was ever set.
     * After stop the player was reset, so the song starts again from its file or URL.
     */
    public MediaPlayerStatus play()
    {
        if (_song != null && _status == MediaPlayerStatus.STOPPED)
        {
            return stream(_song);
        }

        // From PAUSED, start continues in place, and ticks resume from the kept _times: paused at
        // 42, the next onUpdate reports 43.
        if (_song != null)
        {
            try
            {
                _mediaPlayer.start();

                _status = MediaPlayerStatus.PLAYING;

                _service.updateNotification(_status, _song);

                for (MediaPlayerWrapperEventListener eventListener : _eventListeners)
                {
                    eventListener.onPlay();
                }

                _timer.removeCallbacksAndMessages(null);
                _timer.postDelayed(_timerJob,1000);
            }
            catch (Exception e)
            {
                _status = MediaPlayerStatus.ERROR;
            }
        }

        return _status;
    }

    public MediaPlayerStatus stop(boolean forceCancel)
    {
        // Only an active song is stopped; from STOPPED or ERROR no listener is told and the status
        // is returned unchanged.
        if (_status.equals(MediaPlayerStatus.PLAYING)
            || _status.equals(MediaPlayerStatus.PAUSED)
            || _status.equals(MediaPlayerStatus.STREAMING))
        {
            _mediaPlayer.stop();
            // reset after stop leaves the player idle, so the next play or stream can set a new
            // data source.
            _mediaPlayer.reset();
            _status = MediaPlayerStatus.STOPPED;

            _service.updateNotification(_status,null, forceCancel);

            for (MediaPlayerWrapperEventListener eventListener : _eventListeners)
            {
                eventListener.onStop();
            }

            _times = 0;
            _timer.removeCallbacksAndMessages(null);
        }
        return _status;
    }

    public MediaPlayerStatus pause()
    {
        try
        {
            // MediaPlayer.pause throws from states where pausing is not allowed; then only the
            // status changes, to ERROR, and no listener is told.
            _mediaPlayer.pause();

            _status = MediaPlayerStatus.PAUSED;

            _service.updateNotification(_status, _song);

            for (MediaPlayerWrapperEventListener eventListener : _eventListeners)
            {
                eventListener.onPause();
            }

            // Pending ticks go but _times is kept, so play() continues the count.
            _timer.removeCallbacksAndMessages(null);
        }
        catch (Exception e)
        {
            _status = MediaPlayerStatus.ERROR;
        }

        return _status;
    }

    public MediaPlayerStatus next()
    {
        try
        {
            SongModel song = MediaRepository.getInstance().getNextSong(_song);

            // A null neighbour returns the current status with song, listeners and ticks
            // unchanged.
            if (song == null)
            {
                return getStatus();
            }

            _song = song;

            // onChange fires before play, so listeners already see the new getCurrentSong when
            // onPlay or onStop follows.
            for (MediaPlayerWrapperEventListener eventListener : _eventListeners)
            {
                eventListener.onChange();
            }

            _timer.removeCallbacksAndMessages(null);
            _times=0;
        }
        catch (Exception e)
        {
            _status = MediaPlayerStatus.ERROR;
        }

        // The new song is played from its file through play(SongModel), not through stream.
        return play(_song);
    }

    /**
     * Mirrors next, using the repository's previous song instead.
     */
    public MediaPlayerStatus previous()
    {
        try
        {
            SongModel song = MediaRepository.getInstance().getPreviousSong(_song);

            if (song == null)
            {
                return getStatus();
            }

            _song = song;

            for (MediaPlayerWrapperEventListener eventListener : _eventListeners)
            {
                eventListener.onChange();
            }

            _timer.removeCallbacksAndMessages(null);
            _times=0;
        }
        catch (Exception e)
        {
            _status = MediaPlayerStatus.ERROR;
        }

        return play(_song);
    }

    public SongModel getCurrentSong()
    {
        return _song;
    }

    public int getCurrentSecond()
    {
        return _times;
    }

    public boolean isCurrentSong(SongModel songModel)
    {
        // Two models match when their files share an absolute path; a null on either side never
        // matches.
        return _song != null
            && songModel != null
            && _song.getFile().getAbsolutePath().equals(songModel.getFile().getAbsolutePath());
    }

    public void addMediaPlayerWrapperEventListener(MediaPlayerWrapperEventListener eventListener)
    {
        // A listener added again, e.g. by a row bound again, is kept once.
        if (!_eventListeners.contains(eventListener))
        {
            _eventListeners.add(eventListener);
        }
    }

    public void removeMediaPlayerWrapperEventListener(MediaPlayerWrapperEventListener eventListener)
    {
        // Removing a listener that was never added does nothing.
        _eventListeners.remove(eventListener);
    }

    /**
     * Replays the current state to every listener. STREAMING and ERROR send nothing, and neither
     * does a wrapper with no song.
     */
    public void dispatchEvents()
    {
        MediaPlayerStatus status = getStatus();

        if (_song != null)
        {
            for(MediaPlayerWrapperEventListener eventListener : _eventListeners)
            {
               if (status == MediaPlayerStatus.PLAYING)
               {
                   eventListener.onPlay();
               }
               else if (status == MediaPlayerStatus.PAUSED)
               {
                   eventListener.onPause();
               }
               else if (status == MediaPlayerStatus.STOPPED)
               {
                   eventListener.onStop();
               }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // With no next song next() changes nothing and nothing plays, so the wrapper stops.
        next();

        // stop only acts from PLAYING, PAUSED or STREAMING, so when a failed play left ERROR, that
        // status stays.
        if (!_mediaPlayer.isPlaying())
        {
            stop(false);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        // percent is MediaPlayer's buffered share of the stream, from 0 to 100; this listener is
        // attached in stream.
        for(MediaPlayerWrapperEventListener eventListener : _eventListeners)
        {
            eventListener.onBuffering(percent);
        }
    }

    /**
     * Handler() binds to the looper of the thread creating the wrapper, so ticks and their
     * onUpdate calls run on that thread.
     */
    private Handler _timer = new Handler();
    private Runnable _timerJob = new Runnable()
    {
        @Override
        public void run()
        {
            _times++;

            for(MediaPlayerWrapperEventListener eventListener : _eventListeners)
            {
                eventListener.onUpdate(_times);
            }

            // Each run posts the next, so ticking goes on until a removeCallbacksAndMessages(null)
            // call in stop, pause, next, previous or a new play.
            _timer.postDelayed(_timerJob, 1000);
        }
    };

    /**
     * Each callback goes to every registered listener in the order they were added.
     */
    public interface MediaPlayerWrapperEventListener
    {
        public void onPlay();
        public void onStop();
        public void onPause();
        public void onChange();
        public void onUpdate(int second);
        void onBuffering(int percent);
    }
}
