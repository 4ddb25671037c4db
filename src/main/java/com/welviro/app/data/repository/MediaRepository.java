/*
 * Every query rescans the folder: getDownloadedSongs rebuilds the shared _songs list with the
 * newest file first, and position, next, previous and random lookups all index into that fresh
 * list. Shuffle mode only changes how next and previous pick an index, and turning it on may start
 * playback through MediaServiceConnector. Listeners hear of changes only through fireChange, which
 * deleteSong calls after a successful delete. build must run before getFolder, getInstance or any
 * SongModel file lookup.
 */
package com.welviro.app.data.repository;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.welviro.app.data.model.SongModel;
import com.welviro.app.service.helper.MediaServiceConnector;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Singleton over the Welviro folder on external storage. It lists downloaded songs, keeps the
 * shuffle flag in shared preferences and notifies change listeners.
 */
public class MediaRepository
{
    private static MediaRepository _instance = null;
    /**
     * Static so SongModel can resolve files without an instance; stays null until the first build.
     */
    private static File _folder = null;
    private Context _context;

    /**
     * Replaced on every getDownloadedSongs call; getRandomPosition reads its size, so a fresh scan
     * must come before any random pick.
     */
    private List<SongModel> _songs;

    /**
     * Called in registration order, and a listener added twice is called twice.
     */
    private List<OnChangeListener> _onChangeListeners;

    public interface OnChangeListener
    {
        void onChange();
    }

    private MediaRepository(Context context)
    {
        this._context = context;
        this._onChangeListeners = new ArrayList<>();
    }

    /**
     * The first call creates the folder with any missing parents; later calls ignore their
     * context.
     */
    public static MediaRepository build(Context context)
    {
        if (_instance == null)
        {
            _folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Welviro/");

            if (!_folder.exists())
            {
                _folder.mkdirs();
            }

            _instance = new MediaRepository(context);
        }

        return _instance;
    }

    public static MediaRepository getInstance()
    {
        return _instance;
    }

    /**
     * Rescans the folder on each call and rebuilds _songs. Files whose tags Map cannot read are
     * printed and left out rather than failing the whole list.
     */
    public List<SongModel> getDownloadedSongs(boolean reNew)
    {
        this._songs = new ArrayList<>();
        File[] files = _folder.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File pathname)
            {
                // Any path ending in the letters m4a passes.
                return pathname.getAbsolutePath().endsWith("m4a");
            }
        });

        if (files != null)
        {
            for (File file : files)
            {
                try
                {
                    this._songs.add(new SongModel().Map(file));
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        // Newest first: a larger lastModified sorts earlier, and equal times compare as 0.
        Collections.sort(this._songs, new Comparator<SongModel>()
        {
            @Override
            public int compare(SongModel lhs, SongModel rhs)
            {
                return lhs.getFile().lastModified() > rhs.getFile().lastModified() ? -1 : (lhs.getFile().lastModified() < rhs.getFile().lastModified()) ? 1 : 0;
            }
        });

        return this._songs;
    }

    /**
     * Matches by absolute path, which comes from the title, so two models with the same title get
     * the same position; -1 means no match.
     */
    public int getSongPosition(SongModel songModel)
    {
        List<SongModel> songs = this.getDownloadedSongs(false);

        for (int i = 0; i < songs.size(); i++)
        {
            if (songs.get(i).getFile().getAbsolutePath().equals(songModel.getFile().getAbsolutePath()))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns null when nothing is downloaded. Without shuffle the index wraps: with 4 songs index
     * 3 goes to 0, and a song not in the list (position -1) also goes to 0.
     */
    public SongModel getNextSong(SongModel songModel)
    {
        List<SongModel> songs = getDownloadedSongs(false);

        if (_songs.size() == 0)
        {
            return null;
        }

        int currentIndex = getSongPosition(songModel);
        int nextPosition;

        // Shuffle needs at least three songs so that an index is left once the current one and its
        // neighbour are excluded.
        if (isShuffling() && songs.size() > 2)
        {
            nextPosition = getRandomPosition(currentIndex, true);
        }
        else
        {
            nextPosition = (currentIndex + 1) % songs.size();
        }

        return songs.get(nextPosition);
    }

    /**
     * Mirror of getNextSong. Without shuffle, index 0 of 4 wraps to 3 because the size is added
     * before subtracting, and the modulo keeps the result in range.
     */
    public SongModel getPreviousSong(SongModel songModel)
    {
        List<SongModel> songs = getDownloadedSongs(false);

        if (_songs.size() == 0)
        {
            return null;
        }

        int currentIndex = getSongPosition(songModel);
        int previousPosition;

        if (isShuffling() && songs.size() > 2)
        {
            previousPosition = getRandomPosition(currentIndex, false);
        }
        else
        {
            previousPosition = currentIndex - 1 < 0 ? songs.size() + currentIndex - 1 : currentIndex - 1;
            previousPosition = previousPosition % songs.size();
        }

        return songs.get(previousPosition);
    }

    public static File getFolder()
    {
        return _folder;
    }

    /**
     * Listeners are told only when the file existed and delete returned true.
     */
    public boolean deleteSong(SongModel songModel)
    {
        boolean result;
        File file = songModel.getFile();

        if (file != null && songModel.getFile().exists())
        {
            result = file.delete();
        }
        else
        {
            result = false;
        }

        if (result)
        {
            fireChange();
        }

        return result;
    }

    /**
     * Read from default shared preferences on each call, off unless set.
     */
    public boolean isShuffling()
    {
        return PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext())
                .getBoolean("_isShuffling", false);
    }

    /**
     * commit writes synchronously, so the isShuffling read below already sees the new value.
     * Turning shuffle on with songs present starts playback, at a random index for more than two
     * songs and otherwise at the newest song, index 0; turning it off plays nothing new. Errors
     * from the scan or the player are printed and swallowed.
     */
    public void shuffle()
    {
        PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext())
                .edit()
                .putBoolean("_isShuffling", !isShuffling())
                .commit();

        try
        {
            List<SongModel> songs = getDownloadedSongs(true);

            if (songs.size() > 0)
            {
                if (isShuffling())
                {
                    int position = 0;

                    if (songs.size() > 2)
                    {
                        position = getRandomPosition(0, true);
                    }

                    MediaServiceConnector.getInstance().getMediaWrapper().play(songs.get(position));
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void fireChange()
    {
        for (OnChangeListener onChangeListener : this._onChangeListeners)
        {
            onChangeListener.onChange();
        }
    }

    /**
     * Uses the size of _songs, so getDownloadedSongs must be called first. Example: with 5 songs,
     * current 4 and next true exclude 4 and 0, leaving 1, 2 and 3, and the pick is the current
     * time in milliseconds modulo 3. With fewer than 3 songs no neighbour is excluded.
     */
    public int getRandomPosition(int currentPosition, boolean next)
    {
        // The current position and its direct neighbour in the given direction are excluded
        int exceptionIndex;

        if (_songs.size() < 3)
        {
            exceptionIndex = -1;
        }
        else
        {
            // For previous the size is added before subtracting, so current 0 of 5 gives neighbour
            // 4.
            exceptionIndex = next ? (currentPosition + 1) % _songs.size() : currentPosition - 1 < 0 ? _songs.size() + currentPosition - 1 : currentPosition - 1;
            exceptionIndex = exceptionIndex % _songs.size();
        }

        List<Integer> integerList = new ArrayList<>();

        for (int i = 0; i < _songs.size(); i++)
        {
            if (i == currentPosition || i == exceptionIndex)
            {
                continue;
            }

            integerList.add(i);
        }

        // Picks by the clock rather than a random generator, so calls in the same millisecond get
        // the same index.
        int pos = (int) (System.currentTimeMillis() % integerList.size());

        return integerList.get(pos);
    }

    public void registerOnChangeListener(OnChangeListener onChangeListener)
    {
        this._onChangeListeners.add(onChangeListener);
    }

    public void unregisterOnChangeListener(OnChangeListener onChangeListener)
    {
        this._onChangeListeners.remove(onChangeListener);
    }
}
