package com.welviro.app.data.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.welviro.app.R;
import com.welviro.app.data.constants.ViewTypes;
import com.welviro.app.data.interfaces.ICollectionContainer;
import com.welviro.app.data.model.SongModel;
import com.welviro.app.generic.helper.Utils;
import com.welviro.app.view.BaseViewHolder;
import com.welviro.app.view.DownloadedSongView;
import com.welviro.app.view.SongView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list adapter: an optional header at position 0, then one row per song, with flags that gate
 * page requests.
 */
public abstract class SongAdapter extends RecyclerView.Adapter<BaseViewHolder> implements ICollectionContainer<SongModel> {

    private List<SongModel> _collection = new ArrayList<>();
    private boolean _loaded = false, _loading = false;

    /**
     * Get view type.
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // HEADER_VIEW is always the header. Subclasses must return SONG_VIEW or
        // DOWNLOADED_SONG_VIEW, because onCreateViewHolder returns null for other types.
        return showHeader() && position == 0 ? ViewTypes.HEADER_VIEW : getViewType();
    }

    /**
     * Create view holder.
     * 
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;

        switch (viewType) {
            case ViewTypes.HEADER_VIEW:
                holder = getHeaderView(parent);
                break;
            case ViewTypes.SONG_VIEW:
                holder = new SongView(Utils.inflate(parent.getContext(), R.layout.view_song, parent, false));
                break;
            case ViewTypes.DOWNLOADED_SONG_VIEW:
                holder = new DownloadedSongView(Utils.inflate(parent.getContext(), R.layout.view_downloaded_song, parent, false));
                break;
        }

        return holder;
    }

    /**
     * Bind view holder.
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Rows are shifted by one when a header is shown, so position 1 reads song 0.
        if (holder instanceof SongView) {
            ((SongView) holder).setModel(this._collection.get(showHeader() ? position - 1 : position));
        } else if (holder instanceof DownloadedSongView) {
            ((DownloadedSongView) holder).setModel(this._collection.get(showHeader() ? position - 1 : position));
        } else {
            onBindHeaderView(holder);
        }

        // Fires at the last row, the last song with or without a header. The loading and loaded
        // flags block repeat calls. Subclasses receive the size, not the position.
        if (this._collection != null && this._collection.size() > 0 && getItemCount() - 1 == position && !isLoading() && !isLoaded()) {
            lastElementShown(this._collection.size());
        }
    }

    /**
     * Get header view.
     * 
     * @return
     */
    public abstract BaseViewHolder getHeaderView(ViewGroup parent);

    /**
     * Bind header view.
     *
     * @param holder
     */
    protected void onBindHeaderView(BaseViewHolder holder) {
        // has no implementation...
    }

    /**
     * Get item count.
     * 
     * @return
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;

        if (this._collection != null) {
            // A null collection gives zero rows, header included.
            itemCount = this._collection.size() + (showHeader() ? 1 : 0);
        }

        return itemCount;
    }

    /**
     * Set at adapter the collection.
     *
     * @param collection
     */
    @Override
    public void setCollection(List<SongModel> collection) {
        // The list itself is kept, not copied, so it must stay mutable for appendCollection.
        this._collection = collection;

        setLoading(false);
        notifyDataSetChanged();
    }

    /**
     * Append at adapter the collection.
     *
     * @param collection
     */
    @Override
    public void appendCollection(List<SongModel> collection) {
        // Requires a collection already set. Both setters clear the loading flag so the next page
        // can be requested.
        this._collection.addAll(collection);

        setLoading(false);
        notifyDataSetChanged();
    }

    /**
     * Get collection.
     *
     * @return
     */
    @Override
    public List<SongModel> getCollection() {
        return this._collection;
    }

    /**
     * Show header or not.
     *
     * @return
     */
    public abstract boolean showHeader();

    /**
     * Get view type.
     *
     * @return
     */
    public abstract int getViewType();

    /**
     * When one element reach the end.
     *
     * @param position
     */
    public abstract void lastElementShown(int position);

    /**
     * Is all collection loaded?
     *
     * @return
     */
    public boolean isLoaded() {
        return this._loaded;
    }
    /**
     * Is lazy loading.
     *
     * @return
     */
    public boolean isLoading() {
        return this._loading;
    }

    /**
     * Set is loaded.
     *
     * @param loaded
     */
    public void setLoaded(boolean loaded) {
        this._loaded = loaded;
    }

    /**
     * Set is loading.
     *
     * @param loading
     */
    public void setLoading(boolean loading) {
        this._loading = loading;
    }

}
