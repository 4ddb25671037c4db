package com.welviro.app.data.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.welviro.app.R;
import com.welviro.app.data.constants.ViewTypes;
import com.welviro.app.generic.helper.Utils;
import com.welviro.app.view.BaseViewHolder;
import com.welviro.app.view.TitleView;

/**
 * Related songs list with no paging. The header uses the view_ad_title layout but is bound as a
 * TitleView.
 */
public class RelatedSongsAdapter extends SongAdapter {

    private Context _context;

    /**
     * Instance class.
     *
     * @param context
     */
    public RelatedSongsAdapter(Context context) {
        this._context = context;
    }

    /**
     * Get header view.
     * 
     * @return
     */
    @Override
    public BaseViewHolder getHeaderView(ViewGroup parent) {
        TitleView titleHolder = new TitleView(Utils.inflate(this._context, R.layout.view_ad_title, parent, false));
        titleHolder.setModel(this._context.getString(R.string.related_songs));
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
        // has no implementation.
    }

}
