/*
 * Shared layout for the song-list tabs. onCreateView inflates fragment_songs, asks the subclass
 * for its adapter and gives that same adapter to both the error view and the recycler, so both
 * work on one list.
 */
package com.welviro.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welviro.app.R;
import com.welviro.app.data.adapter.SongAdapter;
import com.welviro.app.generic.helper.Utils;
import com.welviro.app.view.ErrorView;

/**
 * Tab page showing one song list, with an error view over it.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set in onCreateView; subclasses use it from their callbacks to show or hide errors.
     */
    protected ErrorView _errorView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_songs, container, false);

        // createAdapter runs on every view creation, before anything is wired, so subclasses
        // assign their adapter field here and may start loading.
        SongAdapter adapter = createAdapter();

        _errorView = Utils.getView(view, R.id._errorView, ErrorView.class);
        _errorView.setAdapter(adapter);

        RecyclerView recycler = Utils.getView(view, R.id._recycler, RecyclerView.class);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);

        return view;
    }

    /**
     * The page's adapter, made once its view is created.
     */
    protected abstract SongAdapter createAdapter();
}
