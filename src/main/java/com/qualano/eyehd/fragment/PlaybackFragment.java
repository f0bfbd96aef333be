package com.qualano.eyehd.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qualano.eyehd.R;
import com.qualano.eyehd.listener.impl.SimpleOperationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays back a channel's recordings or its saved pictures.
 */
public class PlaybackFragment extends BaseWindowFragment {
    public static int mDevClickNum = 1;
    public static boolean mIsPictureMode = false;
    public static boolean isDragginggrid = false;
    public static List<Boolean> picIsPlayingList = new ArrayList<Boolean>();
    public List<Boolean> pausePlayList = new ArrayList<Boolean>();
    public List<RelativeLayout> rlGroupList = new ArrayList<RelativeLayout>();
    public ImageView ivPicPlay;
    public ImageView ivRecordPlay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // MainActivity puts the device list here.
        FrameLayout view = new FrameLayout(getActivity());
        view.setId(R.id.ll_dev_list_fragment_playback);
        return view;
    }

    public void setOperationListener(SimpleOperationListener listener) {
        operationListener = listener;
    }

    public void clickFullScreenButton(boolean isFullScreen) {
    }

    public void selectWindow(int num) {
    }

    public boolean setPlayMode(PlayMode mode) {
        return false;
    }

    public void capture() {
    }

    public void OpenOrCloseSound(boolean isClose) {
    }

    public void pauseOrResumePlay(boolean isPause) {
    }

    public void playPrevPic() {
    }

    public void playNextPic() {
    }

    public void stopAll(boolean canReplay, boolean isStop) {
    }

    public void showPicInPicMode() {
    }

    public void refreshRlList() {
    }

    public boolean hideAddButton(RelativeLayout rl) {
        return false;
    }

    @Override
    public void showState(int position, String des, RelativeLayout rl, int state) {
    }

    @Override
    public void setFullScreen(boolean isFullScreen) {
    }

    @Override
    public void selectSingleDevice(int currentPos) {
    }

    @Override
    public void clearMore(int limit) {
    }

    @Override
    public RelativeLayout getPlayItemViewGroup(int position) {
        return null;
    }
}
