/*
 * Shows each track's name and artist in a row and marks the row whose position matches the
 * player's current index. The list is the caller's own, so changes to it appear once the adapter
 * is told to redraw.
 */
package com.quavidex.naantelight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.naantelight.R;
import com.quavidex.naantelight.entity.MusicInfo;
import com.quavidex.naantelight.music.MediaManager;

import java.util.ArrayList;

/**
 * Playlist rows with name and artist; the player's current track is marked.
 */
public class MusicPlaylistAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final ArrayList<MusicInfo> mMusicInfos;

    public MusicPlaylistAdapter(Context context, ArrayList<MusicInfo> musicInfos) {
        mInflater = LayoutInflater.from(context);
        mMusicInfos = musicInfos;
    }

    @Override
    public int getCount() {
        return mMusicInfos.size();
    }

    @Override
    public MusicInfo getItem(int position) {
        return mMusicInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused; both texts and the mark are set again on every bind.
            convertView = mInflater.inflate(R.layout.item_playlist, parent, false);
        }
        MusicInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_music_name)).setText(info.getName());
        ((TextView) convertView.findViewById(R.id.tv_music_artist)).setText(info.getArtist());
        // Read from MediaManager on every bind, so the list must be redrawn for the mark to move
        // when the track changes. An index outside the list marks no row.
        convertView.setSelected(position == MediaManager.getInstance().getMusicIndex());
        return convertView;
    }
}
