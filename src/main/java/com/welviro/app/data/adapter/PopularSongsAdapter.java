package com.welviro.app.data.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.welviro.app.R;
import com.welviro.app.data.constants.ViewTypes;
import com.welviro.app.generic.helper.Utils;
import com.welviro.app.view.BaseViewHolder;
import com.welviro.app.view.TitleView;

/**
 * Popular songs list with a title header and SongView rows. Reaching the end is forwarded to an
 * optional listener.
 */
public class PopularSongsAdapter extends SongAdapter {

    private Context _context;
    private AdapterListener _adapterListener;

    /**
     * Instance class.
     *
     * @param context
     */
    public PopularSongsAdapter(Context context) {
        this._context = context;
    }

    /**
     * Get header view.
     * 
     * @return
     */
    @Override
    public BaseViewHolder getHeaderView(ViewGroup parent) {
        TitleView titleHolder = new TitleView(Utils.inflate(this._context, R.layout.view_title, parent, false));
        titleHolder.setModel(this._context.getString(R.string.popular_music));
        return titleHolder;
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
        // SONG_VIEW makes SongAdapter create SongView rows.
        return ViewTypes.SONG_VIEW;
    }

    /**
     * When one element reach the end.
     * 
     * @param position
     */
    @Override
    public void lastElementShown(int position) {
        if (this._adapterListener != null) {
            // The value received is the current collection size from SongAdapter, not the row
            // position.
            this._adapterListener.onLastElementShown(position);
        }
    }

    /**
     * Set AdapterListener.
     * 
     * @param adapterListener
     */
    public void setAdapterListener(AdapterListener adapterListener) {
        this._adapterListener = adapterListener;
    }

    /**
     * Set through setAdapterListener. Without a listener, reaching the end does nothing.
     */
    public interface AdapterListener {
        void onLastElementShown(int position);
    }

}
