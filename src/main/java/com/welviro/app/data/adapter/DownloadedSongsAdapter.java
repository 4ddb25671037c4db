package com.welviro.app.data.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.welviro.app.R;
import com.welviro.app.data.constants.ViewTypes;
import com.welviro.app.generic.helper.Utils;
import com.welviro.app.view.BaseViewHolder;
import com.welviro.app.view.ShuffleView;

/**
 * Downloaded songs list with a shuffle header above DownloadedSongView rows and no paging.
 */
public class DownloadedSongsAdapter extends SongAdapter {

    private Context _context;

    /**
     * Instance class.
     *
     * @param context
     */
    public DownloadedSongsAdapter(Context context) {
        this._context = context;
    }

    /**
     * Get header view.
     * 
     * @return
     */
    @Override
    public BaseViewHolder getHeaderView(ViewGroup parent) {
        ShuffleView shuffleHolder = new ShuffleView(Utils.inflate(this._context, R.layout.view_shuffle, parent, false));
        shuffleHolder.setModel(this._context.getString(R.string.downloaded_music));
        return shuffleHolder;
    }

    /**
     * Show header or not.
     * 
     * @return
     */
    @Override
    public boolean showHeader() {
        return true;
    }

    /**
     * Get view type.
     * 
     * @return
     */
    @Override
    public int getViewType() {
        // DOWNLOADED_SONG_VIEW makes SongAdapter create DownloadedSongView rows.
        return ViewTypes.DOWNLOADED_SONG_VIEW;
    }

    /**
     * When one element reach the end.
     * 
     * @param position
     */
    @Override
    public void lastElementShown(int position) {
        // has no implementation.
    }

}
