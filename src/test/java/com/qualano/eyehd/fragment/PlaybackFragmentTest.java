/*
 * Tests the playback tab after a free login: choosing the demo device in its own device list,
 * record and picture playback, and the bottom panel's pause, clip, sound, zoom, stop and
 * full-screen controls. It also covers dragging windows, the mobile-data warning and leaving the
 * tab. setUp resets the statics of PlaybackFragment, PlayBackBottomMenuPanel and Constants, which
 * outlive a test, before the activity reads them. Time is moved with the paused main looper rather
 * than real sleeps, except where player threads are polled. Windows are selected by touching the
 * grid at fixed cell centres.
 */
package com.qualano.eyehd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.qualano.eyehd.R;
import com.qualano.eyehd.TestNetwork;
import com.qualano.eyehd.activity.LoginActivity;
import com.qualano.eyehd.activity.MainActivity;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.entity.ItemPosition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The playback tab after a free login, with the demo device's four channels chosen in its device list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PlaybackFragmentTest {
    /** A 4-window page of the 960 x 600 grid: the centre of cell i. */
    private static final int[] X = {240, 720, 240, 720};
    /**
     * Cells are numbered row by row, so the pairs are (240,150), (720,150), (240,450) and
     * (720,450): a quarter and three quarters of 960 across and of 600 down.
     */
    private static final int[] Y = {150, 150, 450, 450};
    private MainActivity main;
    private PlaybackFragment pb;
    private ShadowLooper looper;

    @Before
    public void setUp() throws Exception {
        TestNetwork.set(ConnectivityManager.TYPE_WIFI);
        PreviewFragment.mDeviceList.clear();
        PreviewFragment.mDevClickNum = 1;
        PlaybackFragment.mDevClickNum = 1;
        PlaybackFragment.isDragginggrid = false;
        // Fills in place, keeping the list's size, so each window starts as not playing.
        Collections.fill(PlaybackFragment.picIsPlayingList, false);
        PlayBackBottomMenuPanel.isPlaybackDevClose = false;
        Constants.selectedPos = new ItemPosition(0, 0, 0);
        Constants.isFullScreen = false;
        Constants.isHaveGetDevList = false;
        looper = shadowOf(Looper.getMainLooper());
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.tv_free_log).performClick();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // A second of looper time lets the login's posted work finish before the playback tab is
        // opened.
        wait(1);
        main.findViewById(R.id.rl_playback).performClick();
        wait(1);
        // The fragment publishes itself in this static once the tab is shown.
        pb = PlaybackFragment.mPlaybackFragment;
    }

    private void wait(int seconds) {
        // Moves the main looper's clock and runs what becomes due; no real time passes.
        looper.idleFor(seconds, TimeUnit.SECONDS);
    }

    private View view(int id) {
        return pb.getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        looper.idle();
    }

    private String label(int pos) {
        // The label reads as the channel name, two spaces and a state such as "Playing", "Paused"
        // or "No pictures".
        return ((TextView) pb.mPagedDragDropGrid.getChildAt(pos).findViewById(R.id.device_name)).getText().toString();
    }

    private ImageView image(int pos) {
        return (ImageView) pb.mPagedDragDropGrid.getChildAt(pos).findViewById(R.id.preview_image_id);
    }

    private String shown(int pos) {
        // The shadow records the file a bitmap was decoded from, so pictures are told apart by
        // path without reading pixels.
        return shadowOf(((BitmapDrawable) image(pos).getDrawable()).getBitmap()).getCreatedFromPath();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        pb.mPagedDragDropGrid.dispatchTouchEvent(event);
        // The event is recycled after dispatch because nothing keeps it.
        event.recycle();
    }

    private void tap(int pos) {
        // A down and an up at a cell centre select that window.
        touch(MotionEvent.ACTION_DOWN, X[pos], Y[pos]);
        touch(MotionEvent.ACTION_UP, X[pos], Y[pos]);
        looper.idle();
    }

    /** Taps the demo device in the list beside the grid: its channels go into the windows. */
    private void pickDemo() {
        // The list is the first child of the device list container; item 0 is the demo device.
        ListView list = (ListView) ((ViewGroup) view(R.id.ll_dev_list_fragment_playback)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        looper.idle();
    }

    private void startRecords() {
        pickDemo();
        click(R.id.iv_record_play);
        // Two seconds of looper time let all four channels start before tests assert on them.
        wait(2);
    }

    @Test
    public void tabShowsItsOwnGridBarAndDeviceList() {
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ll_dev_list_fragment_playback) instanceof DeviceListFragment);
        assertEquals(4, pb.mPagedDragDropGrid.getChildCount());
        assertTrue(pb.getChildFragmentManager().findFragmentById(R.id.playback_menu_container) instanceof PlayBackBottomMenuPanel);
        pickDemo();
        assertEquals("Demo CH1", label(0));
        assertEquals("Demo CH4", label(3));
    }

    @Test
    public void recordPlaybackPlaysEachChannelInItsWindow() {
        startRecords();
        for (int i = 0; i < 4; i++) {
            assertEquals("Demo CH" + (i + 1) + "  Playing", label(i));
        }
        assertEquals(View.GONE, view(R.id.iv_record_play).getVisibility());
        assertEquals(View.GONE, view(R.id.iv_pic_play).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.menu_record_playback).getVisibility());
        assertEquals(View.GONE, view(R.id.menu_forward_playback).getVisibility());
    }

    @Test
    public void picturePlaybackShowsTheChannelsSavedPicturesOneAfterAnother() throws Exception {
        startRecords();
        String album = BaseWindowFragment.getAlbumDir(main);
        for (int i = 0; i < 2; i++) {
            // Each capture saves window 0's picture to the album.
            click(R.id.menu_capture_playback);
            assertEquals(main.getString(R.string.pic_saved, album), ShadowToast.getTextOfLatestToast());
            Thread.sleep(5);
        }
        String id = pb.pcList.get(0).DeviceNo;
        // Only the first channel's pictures are kept, by the channel id and "_" prefix; sorted by
        // path, the earlier capture is expected first.
        File[] pics = new File(album).listFiles((dir, name) -> name.startsWith(id + "_"));
        assertEquals(2, pics.length);
        Arrays.sort(pics);
        String first = pics[0].getPath();
        String second = pics[1].getPath();
        // Picture mode starts on the first picture; channel 2 has none, so its label says so.
        click(R.id.iv_pic_play);
        assertEquals(first, shown(0));
        assertEquals(View.VISIBLE, view(R.id.menu_forward_playback).getVisibility());
        assertEquals(View.GONE, view(R.id.menu_record_playback).getVisibility());
        wait(1);
        assertEquals("Demo CH1  Playing", label(0));
        assertEquals("Demo CH2  No pictures", label(1));
        // Forward and backward step between the pictures; two seconds later playback has moved on
        // by itself, and after a pause three seconds pass without a change.
        click(R.id.menu_forward_playback);
        assertEquals(second, shown(0));
        click(R.id.menu_backward_playback);
        assertEquals(first, shown(0));
        wait(2);
        assertEquals(second, shown(0));
        click(R.id.menu_pause_playback);
        wait(3);
        assertEquals(second, shown(0));
        assertEquals("Demo CH1  Paused", label(0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturePlaybackShowsSavedPicturesUnderNativeGraphics() {
        startRecords();
        click(R.id.menu_capture_playback);
        click(R.id.iv_pic_play);
        // Under native graphics the saved picture decodes to a real bitmap, expected to be 640
        // wide.
        assertEquals(640, ((BitmapDrawable) image(0).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void cancelOnTheMobileDataWarningStopsEveryWindow() throws Exception {
        // MainActivity keeps the warning dialog builder in a static field; clearing it by
        // reflection lets this test show a fresh warning.
        Field builder = MainActivity.class.getDeclaredField("builder");
        builder.setAccessible(true);
        builder.set(null, null);
        Constants.isCliekedCancel = false;
        startRecords();
        // Switching the test network to mobile and sending the connectivity broadcast triggers the
        // warning dialog.
        TestNetwork.set(ConnectivityManager.TYPE_MOBILE);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        looper.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        wait(1);
        // After the positive button every player is gone, the start button is back and
        // isCliekedCancel is still false.
        assertTrue(pb.pcList.isEmpty());
        assertEquals(View.VISIBLE, view(R.id.iv_record_play).getVisibility());
        assertFalse(Constants.isCliekedCancel);
    }

    @Test
    public void pauseHoldsOnlyTheSelectedWindow() {
        startRecords();
        // Only the tapped window pauses; window 0 keeps playing.
        tap(1);
        click(R.id.menu_pause_playback);
        wait(1);
        assertTrue(pb.pcList.get(1).IsPausing);
        assertEquals("Demo CH2  Paused", label(1));
        assertEquals("Demo CH1  Playing", label(0));
        // The button's icon follows the selected window: it changes when window 0, which is
        // playing, is tapped.
        assertEquals(R.drawable.selector_btn_pause, icon(R.id.menu_pause_playback));
        tap(0);
        assertEquals(R.drawable.selector_btn_play, icon(R.id.menu_pause_playback));
        tap(1);
        click(R.id.menu_pause_playback);
        wait(1);
        assertFalse(pb.pcList.get(1).IsPausing);
        assertEquals("Demo CH2  Playing", label(1));
    }

    @Test
    public void clipAndSoundOfTheSelectedWindow() {
        startRecords();
        // The first click starts a clip and the second ends it, leaving one ".mjpeg" file named
        // with the channel id and "_".
        click(R.id.menu_record_playback);
        assertEquals(R.drawable.btn_live_view_record_pre, icon(R.id.menu_record_playback));
        wait(1);
        click(R.id.menu_record_playback);
        String video = BaseWindowFragment.getVideoDir(main);
        assertEquals(main.getString(R.string.end_record, video), ShadowToast.getTextOfLatestToast());
        String id = pb.pcList.get(0).DeviceNo;
        assertEquals(1, new File(video).listFiles((dir, name) -> name.startsWith(id + "_") && name.endsWith(".mjpeg")).length);
        // Sound toggles the selected window's voice pause, off and then on again.
        click(R.id.menu_sound_playback);
        assertFalse(pb.pcList.get(0).GetIsVoicePause());
        assertEquals(R.drawable.selector_btn_open_sound, icon(R.id.menu_sound_playback));
        click(R.id.menu_sound_playback);
        assertTrue(pb.pcList.get(0).GetIsVoicePause());
    }

    @Test
    public void zoomShowsTheSelectedWindowAloneOrItsPicture() {
        startRecords();
        click(R.id.menu_capture_playback);
        // Window 2 is zoomed alone; with one window per page it is on page 2, and its image uses
        // MATRIX scaling until the second click restores FIT_XY.
        tap(2);
        click(R.id.menu_digital_playback);
        assertEquals(1, pb.mPlayWindow.getWindowNum());
        assertEquals(2, pb.mPagedDragDropGrid.currentPage());
        assertEquals(ImageView.ScaleType.MATRIX, image(2).getScaleType());
        click(R.id.menu_digital_playback);
        assertEquals(4, pb.mPlayWindow.getWindowNum());
        assertEquals(ImageView.ScaleType.FIT_XY, image(2).getScaleType());

        // Zoom also works in picture mode and keeps the window playing.
        click(R.id.iv_pic_play);
        tap(0);
        click(R.id.menu_digital_playback);
        assertEquals(1, pb.mPlayWindow.getWindowNum());
        assertEquals(ImageView.ScaleType.MATRIX, image(0).getScaleType());
        assertEquals("Demo CH1  Playing", label(0));
        click(R.id.menu_digital_playback);
        assertEquals(4, pb.mPlayWindow.getWindowNum());
        assertEquals(ImageView.ScaleType.FIT_XY, image(0).getScaleType());
    }

    @Test
    public void stopAllShowsTheStartButtonsAgain() throws Exception {
        startRecords();
        // The player is kept before stopping because stopping empties pcList.
        PlayerCore pc = pb.pcList.get(3);
        click(R.id.menu_close_playback);
        assertEquals(View.VISIBLE, view(R.id.iv_record_play).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iv_pic_play).getVisibility());
        assertTrue(pb.pcList.isEmpty());
        assertEquals("", label(3));
        // Stopping finishes on the player's own thread, so the test polls in real time, up to 50 ×
        // 20 ms, for state 4.
        for (int i = 0; i < 50 && pc.PlayCoreGetCameraPlayerState() != 4; i++) {
            Thread.sleep(20);
        }
        assertEquals(4, pc.PlayCoreGetCameraPlayerState());
    }

    @Test
    public void fullScreenAndBackAndTheDeviceList() {
        click(R.id.menu_full_screen_playback);
        assertEquals(View.GONE, main.findViewById(R.id.rl_title_main).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_playback_title).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_playback_dev).getVisibility());
        // Full screen gives the grid the full height Constants.sHeight; leaving it gives three
        // quarters of that.
        assertEquals(Constants.sHeight, pb.mPagedDragDropGrid.getLayoutParams().height);
        click(R.id.menu_full_screen_playback);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_title_main).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rl_playback_title).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rl_playback_dev).getVisibility());
        assertEquals(Constants.sHeight * 3 / 4, pb.mPagedDragDropGrid.getLayoutParams().height);

        // Hiding the device list survives a round trip through full screen, and the same button
        // shows it again.
        click(R.id.menu_show_dev_playback);
        assertEquals(View.GONE, view(R.id.rl_playback_dev).getVisibility());
        click(R.id.menu_full_screen_playback);
        click(R.id.menu_full_screen_playback);
        assertEquals(View.GONE, view(R.id.rl_playback_dev).getVisibility());
        click(R.id.menu_show_dev_playback);
        assertEquals(View.VISIBLE, view(R.id.rl_playback_dev).getVisibility());
    }

    @Test
    public void dragSwapsTwoWindowsWithWhatTheyPlay() {
        startRecords();
        PlayerCore pc = pb.pcList.get(0);
        // Holding a cell for a second of looper time starts a drag; dropping on cell 1 ends it.
        touch(MotionEvent.ACTION_DOWN, X[0], Y[0]);
        wait(1);
        assertTrue(PlaybackFragment.isDragginggrid);
        touch(MotionEvent.ACTION_MOVE, X[1], Y[1]);
        touch(MotionEvent.ACTION_UP, X[1], Y[1]);
        assertFalse(PlaybackFragment.isDragginggrid);
        wait(1);
        // The windows swap labels and players, so the same player object is now at index 1.
        assertEquals("Demo CH1  Playing", label(1));
        assertEquals("Demo CH2  Playing", label(0));
        assertSame(pc, pb.pcList.get(1));
    }

    @Test
    public void leavingTheTabStopsItAndEndsPictureModeWithItsZoom() {
        startRecords();
        click(R.id.menu_capture_playback);
        click(R.id.iv_pic_play);
        click(R.id.menu_digital_playback);
        // Switching to the preview tab and back ends picture mode and undoes the zoom, and the
        // start buttons show again.
        main.findViewById(R.id.rl_preview).performClick();
        wait(1);
        main.findViewById(R.id.rl_playback).performClick();
        wait(1);
        assertFalse(PlaybackFragment.mIsPictureMode);
        assertEquals(View.VISIBLE, view(R.id.iv_pic_play).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.menu_record_playback).getVisibility());
        assertEquals(4, pb.mPlayWindow.getWindowNum());
        // Record playback and zoom work again after the return.
        startRecords();
        click(R.id.menu_digital_playback);
        assertEquals(1, pb.mPlayWindow.getWindowNum());
    }
}
