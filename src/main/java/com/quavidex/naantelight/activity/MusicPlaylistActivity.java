/*
 * Shows the music playlist and lets the user start, pause or switch tracks. Once storage
 * permissions come back granted, the list is read through SqlUtils and handed to MediaManager. It
 * is then read back from MediaManager to fill the ListView and the title count. A registered
 * broadcast receiver and onStart both refresh the rows and the scroll position. The screen slides
 * in on start and out on finish through paired animations.
 */
package com.quavidex.naantelight.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavidex.naantelight.R;
import com.quavidex.naantelight.adapter.MusicPlaylistAdapter;
import com.quavidex.naantelight.entity.MusicInfo;
import com.quavidex.naantelight.music.MediaManager;
import com.quavidex.naantelight.utils.Constants;
import com.quavidex.naantelight.utils.SqlUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class MusicPlaylistActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.lv_playList)
    ListView mPlaylist;
    @BindView(R.id.tv_playlist)
    TextView mTvPlaylist;
    /**
     * Starts empty so the title can show a count of 0 before permissions are granted. initData
     * replaces it with MediaManager's list.
     */
    private ArrayList<MusicInfo> musicInfos = new ArrayList<>();
    /**
     * Index of the current track as reported by MediaManager. A value of -1 means none, and then
     * no row is scrolled to.
     */
    private int musicIndex = -1;
    private MusicPlaylistAdapter musicPlaylistAdapter;

    private MusicAudioReceiver mReceiver;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_music_playlist;
    }

    /**
     * The enter animation is set here and the exit animation in finish, so the pair only matches
     * when the screen is opened through this method.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, MusicPlaylistActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_popwindow_in, 0);
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {

        setFlagTranslucentStatus();
        mTvPlaylist.setText(getString(R.string.music_play_list, "" + musicInfos.size()));

        checkPermission(getConsumerAccept(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
                .READ_EXTERNAL_STORAGE);

        registerReceiver();
    }

    @Override
    protected Consumer<Boolean> getConsumerAccept() {
        return new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                // Skips the work if the activity is already marked destroyed when the permission
                // result comes in.
                if (mDestroy) {
                    return;
                }

                if (granted) {
                    // The list is cleared first, so a repeated grant fills it again instead of
                    // appending duplicates.
                    musicInfos.clear();
                    SqlUtils.search(MusicPlaylistActivity.this, musicInfos);
                    MediaManager.getInstance().setMusicList(musicInfos);
                    initData();
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        //刷新界面，同步状态
        if(musicPlaylistAdapter != null){
            musicPlaylistAdapter.notifyDataSetChanged();
        }
    }

    private void registerReceiver() {
        mReceiver = new MusicAudioReceiver();
        IntentFilter filter = new IntentFilter(Constants.BROADCAST_UPDATEUI);
        registerReceiver(mReceiver, filter);
    }

    /**
     * Focus is cleared first, and setSelection is posted to the list's queue so it runs after
     * pending layout. An index of -1 skips scrolling but still redraws the rows.
     */
    private void setListSelection() {
        if (mPlaylist != null) {
            mPlaylist.clearFocus();
            mPlaylist.post(new Runnable() {

                @Override
                public void run() {
                    if (mPlaylist != null && musicIndex > -1) {
                        mPlaylist.setSelection(musicIndex);
                    }
                }
            });
        }
        if (musicPlaylistAdapter != null) {
            musicPlaylistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check and the null assignment make sure the receiver is unregistered at most once.
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    class MusicAudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores update broadcasts once the activity is marked destroyed.
            if (mDestroy) {
                return;
            }
            musicIndex = MediaManager.getInstance().getMusicIndex();
            setListSelection();
        }
    }

    private void initData() {
        // Index and list are read back from MediaManager rather than kept locally, so the rows
        // show the same list the player uses.
        musicIndex = MediaManager.getInstance().getMusicIndex();
        musicInfos = MediaManager.getInstance().getMusicList();
        mTvPlaylist.setText(getString(R.string.music_play_list, "" + musicInfos.size()));

        musicPlaylistAdapter = new MusicPlaylistAdapter(this, musicInfos);
        mPlaylist.setAdapter(musicPlaylistAdapter);
        mPlaylist.setOnItemClickListener(this);
        setListSelection();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String curUrl = MediaManager.getInstance().getCurMusicUrl();
        String url = musicInfos.get(position).getUrl();
        MediaManager.getInstance().setMusicIndex(position);
        if (MediaManager.getInstance().isPrepare()) {
            if (url.equals(curUrl)) {
                if (MediaManager.getInstance().isPlaying()) {
                    MediaManager.getInstance().pauseMusicUser();
                } else {
                    MediaManager.getInstance().startMusicUser();
                }
            } else {
                MediaManager.getInstance().playMusic();
            }
        } else {
            MediaManager.getInstance().playMusic();
        }
        if (musicPlaylistAdapter != null) {
            musicPlaylistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.anim_popwindow_out);
    }

    @OnClick({R.id.LL_back, R.id.tv_close_music})
    public void onClick(View view) {
        finish();
    }
}
