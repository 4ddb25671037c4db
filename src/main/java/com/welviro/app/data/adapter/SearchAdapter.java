/*
 * Lists search results under a title that names the searched key. It keeps the current
 * SearchPackModel and clears the list when it is handed a pack with an empty token. When the last
 * row is bound, it passes that pack to its listener, so the owner can request the next page.
 */
package com.welviro.app.data.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.welviro.app.R;
import com.welviro.app.data.constants.ViewTypes;
import com.welviro.app.data.model.SearchPackModel;
import com.welviro.app.data.model.SongModel;
import com.welviro.app.generic.helper.Utils;
import com.welviro.app.view.BaseViewHolder;
import com.welviro.app.view.TitleView;

import java.util.ArrayList;

public class SearchAdapter extends SongAdapter {

    private Context _context;
    private SearchPackModel _pack;
    private AdapterListener _adapterListener;

    /**
     * Instance class.
     *
     * @param context
     */
    public SearchAdapter(Context context) {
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
        // Reads _pack.key, so setPack must run before the recycler creates its header.
        titleHolder.setModel(String.format(this._context.getString(R.string.search_results_for_key), this._pack.key));
        return titleHolder;
    }

    /**
     * Bind header view.
     *
     * @param holder
     */
    @Override
    protected void onBindHeaderView(BaseViewHolder holder) {
        // A header holder can be reused after a new search, so each bind rewrites the title with
        // the current key instead of relying on the text set at creation.
        super.onBindHeaderView(holder);
        ((TitleView) holder).setModel(String.format(this._context.getString(R.string.search_results_for_key), this._pack.key));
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
            // The position is ignored; the listener gets the pack, whose token tells which page
            // comes next. For example, with 20 songs, binding row 20 (the header is row 0) calls
            // this with 20.
            this._adapterListener.onLastElementShown(this._pack);
        }
    }

    /**
     * Set search pack.
     *
     * @param pack
     */
    public void setPack(SearchPackModel pack) {
        this._pack = pack;

        // check for refresh the list.
        if (this._pack.pageToken.equals("")) {
            // A fresh list replaces the old one, and setCollection clears the loading flag. A
            // non-empty token keeps the existing rows, so later pages append to them.
            setCollection(new ArrayList<SongModel>());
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

    public interface AdapterListener {
        void onLastElementShown(SearchPackModel pack);
    }

}
