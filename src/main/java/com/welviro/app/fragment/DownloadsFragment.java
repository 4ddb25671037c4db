/*
 * Lists downloaded songs and keeps that list current while the fragment is started: it reloads
 * from MediaRepository once on start, then on every change notice until stop.
 */
package com.welviro.app.fragment;

import com.welviro.app.data.adapter.DownloadedSongsAdapter;
import com.welviro.app.data.adapter.SongAdapter;
import com.welviro.app.data.repository.MediaRepository;

/**
 * Songs of the Welviro folder, newest first; refreshed on every MediaRepository change while
 * shown.
 */
public class DownloadsFragment extends BaseFragment implements MediaRepository.OnChangeListener {
    private DownloadedSongsAdapter _adapter;

    public static DownloadsFragment newInstance() {
        return new DownloadsFragment();
    }

    @Override
    protected SongAdapter createAdapter() {
        _adapter = new DownloadedSongsAdapter(getContext());

        return _adapter;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loads once before registering so changes made while stopped still show up. _adapter
        // exists because createAdapter runs in onCreateView, before onStart.
        onChange();
        MediaRepository.getInstance().registerOnChangeListener(this);
    }

    @Override
    public void onStop() {
        // Unregistered in onStop, so a stopped fragment receives no updates.
        MediaRepository.getInstance().unregisterOnChangeListener(this);

        super.onStop();
    }

    @Override
    public void onChange() {
        _adapter.setCollection(MediaRepository.getInstance().getDownloadedSongs(true));
    }
}
