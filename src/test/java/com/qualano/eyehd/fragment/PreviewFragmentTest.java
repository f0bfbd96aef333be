/*
 * Robolectric tests that open the main screen as a free login on a landscape tablet configuration
 * and drive it through real button clicks and touch events sent to the window grid. They check
 * window labels, selection, the players held in pcList and the shared static tables. setUp()
 * resets the static state that outlives any one activity and keeps the intent the login screen
 * would start. Each test first calls open(), which may add a device to the account and then builds
 * MainActivity from that intent. After each action that connects or rebuilds players, settle()
 * advances the main looper and also sleeps real time, because the state poller runs on its own
 * thread.
 */
package com.qualano.eyehd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.qualano.eyehd.app.AndroidApplication;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.entity.ItemPosition;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.sqlite.DbService;
import com.qualano.eyehd.utils.DeviceHelper;
import com.qualano.eyehd.utils.SpUtil;
import com.qualano.eyehd.widget.playwindow.PagedDragDropGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * The live preview as a free login opens it: the device panel, the window grid and its players
 * (the PlayerCore stand-in), driven through the screen's own views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PreviewFragmentTest {
    /** A 4-window page of the 960 x 652 grid: the centre of cell i. */
    private static final int[] X = {240, 720, 240, 720};
    /**
     * Rows are centred at a quarter and three quarters of the 652-pixel height, in the same way as
     * the columns at 240 and 720 of the 960-pixel width.
     */
    private static final int[] Y = {163, 163, 489, 489};

    /**
     * Every MainActivity is built from this intent, so every test runs as the free login that
     * setUp() performed.
     */
    private Intent mainIntent;
    private MainActivity main;
    /**
     * Read from the static PreviewFragment.mPreviewFragment, so it is null until open() has built
     * and settled the activity.
     */
    private PreviewFragment preview;
    /**
     * Child indexes are global window positions across all pages, not positions within the visible
     * page: with 9 channels in 4-window pages the grid has 12 children.
     */
    private PagedDragDropGrid grid;
    /**
     * idleFor() moves Robolectric's clock and runs the main-thread tasks that fall due, but it
     * never waits for real threads; settle() adds real sleeps for those.
     */
    private ShadowLooper looper;

    @Before
    public void setUp() {
        TestNetwork.set(ConnectivityManager.TYPE_WIFI);
        // These statics are not tied to an activity instance, so values left by one test would
        // leak into the next unless they are reset here.
        PreviewFragment.mDeviceList.clear();
        PreviewFragment.mDevClickNum = 1;
        PreviewFragment.mAllStop = false;
        PreviewFragment.isDraggingGrid = false;
        Constants.selectedPos = new ItemPosition(0, 0, 0);
        Constants.isFullScreen = false;
        Constants.isHaveGetDevList = false;
        Constants.devs.clear();
        AndroidApplication.deviceMap.clear();
        BottomMenuPanel.isLargeScreen = false;
        BottomMenuPanel.isCloundMode = false;
        looper = shadowOf(Looper.getMainLooper());
        // The login screen is built only to press its free-login button; the intent it would start
        // is stored rather than followed, so open() can add a device to the account before
        // MainActivity exists.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.tv_free_log).performClick();
        mainIntent = shadowOf(login).getNextStartedActivity();
    }

    /** Opens the main screen; with channels > 0 the account holds a device "Cam" with that many, else the demo device is added. */
    private void open(int channels) throws Exception {
        if (channels > 0) {
            // The device is added before the activity is built, so the device panel lists it when
            // it first loads; channels of 0 or less leave the account with only the demo device.
            DeviceHelper.getInstance().addDevice(new Device(false, null, "Cam", "203.0.113.11", 5813, 1009, channels,
                    "admin", "", 2), new LoadListenerImpl(), RuntimeEnvironment.getApplication(), 1);
        }
        // setup() runs the activity through create, start and resume; the fragment and the grid
        // are looked up only after settle(), once the players have connected.
        main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        settle();
        preview = PreviewFragment.mPreviewFragment;
        grid = (PagedDragDropGrid) main.findViewById(R.id.gv_windows);
    }

    /** Lets the players connect and the state poller (a real thread, every 500 ms) report. */
    private void settle() throws Exception {
        // Each round advances the looper 1 s and then sleeps 600 ms of real time, longer than the
        // poller's 500 ms period, so every round gives the poller at least one run. The next idle
        // then delivers what the poller posted. A call takes about 1.8 s of real time.
        for (int i = 0; i < 3; i++) {
            looper.idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(600);
        }
        // Runs whatever the poller posted during the last sleep.
        looper.idle();
    }

    private ListView list() {
        // The ListView is taken as the first child of ll_dev_list_fragment, so this breaks if that
        // layout places anything in front of it.
        return (ListView) ((ViewGroup) main.findViewById(R.id.ll_dev_list_fragment)).getChildAt(0);
    }

    private void pickRow(int row) throws Exception {
        // Clicks by position alone, with no row view and an id of 0. The tests show that row 0
        // fills the windows with every channel of the device and that row n puts channel n alone.
        list().performItemClick(null, row, 0);
        settle();
    }

    private String label(int pos) {
        // Labels read like "Demo CH1  Playing": the channel name, two spaces, then the play state.
        return ((TextView) grid.getChildAt(pos).findViewById(R.id.device_name)).getText().toString();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single pointer with meta state 0, stamped with the current uptime. It is sent to the
        // grid directly, so parent views never get the chance to intercept it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        grid.dispatchTouchEvent(event);
        // obtain() draws events from a shared pool, so each one is given back after dispatch.
        event.recycle();
    }

    private void tap(int cell) {
        touch(MotionEvent.ACTION_DOWN, X[cell], Y[cell]);
        touch(MotionEvent.ACTION_UP, X[cell], Y[cell]);
        // The 400 ms wait is four times the 100 ms gap that doubleTap() leaves, so consecutive
        // tap() calls arrive as separate taps and not as one double tap.
        looper.idleFor(400, TimeUnit.MILLISECONDS);
    }

    private void doubleTap(int cell) throws Exception {
        touch(MotionEvent.ACTION_DOWN, X[cell], Y[cell]);
        touch(MotionEvent.ACTION_UP, X[cell], Y[cell]);
        // The second press comes 100 ms after the first release, well inside the wait that tap()
        // uses to keep taps apart.
        looper.idleFor(100, TimeUnit.MILLISECONDS);
        touch(MotionEvent.ACTION_DOWN, X[cell], Y[cell]);
        touch(MotionEvent.ACTION_UP, X[cell], Y[cell]);
        // A double tap changes the window count and restarts players, so a full settle() follows
        // it.
        settle();
    }

    /** A long press lifts the cell; the poller's smart light queries for it are let finish. */
    private void lift(int cell) throws Exception {
        touch(MotionEvent.ACTION_DOWN, X[cell], Y[cell]);
        // One second of held press on the looper clock passes the long-press delay. The real 300
        // ms sleep gives the poller thread its time.
        looper.idleFor(1, TimeUnit.SECONDS);
        Thread.sleep(300);
    }

    private void drop(float x, float y) {
        // The halfway point is measured from the screen origin, not from the lifted cell. For
        // example, drop(X[3], Y[3]) moves to (360, 244.5) and then to (720, 489).
        touch(MotionEvent.ACTION_MOVE, x / 2, y / 2);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void swipeLeft() {
        // Each swipe travels 700 pixels sideways at y 300. The moves come at uneven steps so the
        // gesture reads as a drag.
        touch(MotionEvent.ACTION_DOWN, 800, 300);
        touch(MotionEvent.ACTION_MOVE, 700, 300);
        touch(MotionEvent.ACTION_MOVE, 300, 300);
        touch(MotionEvent.ACTION_UP, 100, 300);
    }

    private void swipeRight() {
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        touch(MotionEvent.ACTION_MOVE, 200, 300);
        touch(MotionEvent.ACTION_MOVE, 600, 300);
        touch(MotionEvent.ACTION_UP, 800, 300);
    }

    private int icon(int id) {
        // Robolectric's shadow reports the resource id the drawable was inflated from, so tests
        // can compare it with R.drawable ids.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void devicePanelFillsTheGridAndTheWindowsPlay() throws Exception {
        open(0);
        // Five rows: the demo device in row 0 and its four channels in rows 1 to 4, as the row
        // choices in the later tests confirm.
        assertEquals(5, list().getCount());
        assertTrue(Constants.isHaveGetDevList);
        pickRow(0);
        for (int i = 0; i < 4; i++) {
            assertEquals("Demo CH" + (i + 1) + "  Playing", label(i));
        }
        // The speed line should read like "25fps  512kbps", with two spaces between the two
        // figures.
        assertTrue(((TextView) main.findViewById(R.id.tv_speed)).getText().toString().matches("\\d+fps  \\d+kbps"));
    }

    private boolean hasAddButton(int pos) {
        return grid.getChildAt(pos).findViewById(R.id.adddeviceid) != null;
    }

    @Test
    public void everyEmptyWindowShowsTheAddButtonWhichPutsAChannelThere() throws Exception {
        open(0);
        for (int i = 0; i < 4; i++) {
            assertTrue(hasAddButton(i));
        }
        // After the nine-window layout is chosen, picking row 0 fills only windows 0 to 3, one per
        // demo channel. Windows 4 to 8 keep their add buttons.
        main.findViewById(R.id.bt_nine_main).performClick();
        settle();
        pickRow(0);
        for (int i = 0; i < 9; i++) {
            assertEquals(i >= 4, hasAddButton(i));
        }
        main.findViewById(R.id.bt_sixteen_main).performClick();
        settle();
        for (int i = 4; i < 16; i++) {
            assertTrue(hasAddButton(i));
        }
        // The add button of window 5 makes that window the target of the next row picked, so row 2
        // puts CH2 there and not in a selected window.
        grid.getChildAt(5).findViewById(R.id.adddeviceid).performClick();
        settle();
        pickRow(2);
        assertEquals("Demo CH2  Playing", label(5));
        assertFalse(hasAddButton(5));
    }

    @Test
    public void talkRightAfterSelectingAWindowLeavesItsSoundOff() throws Exception {
        open(0);
        pickRow(0);
        // Taken before the taps, so the same player object is checked once window selection has
        // changed.
        PlayerCore pc = preview.pcList.get(2);
        tap(2);
        main.findViewById(R.id.menu_sound).performClick();
        tap(0);
        // Waits up to 50 × 100 ms for the voice of window 2 to pause. The looper is idled on each
        // pass because the pause can arrive as a posted message.
        for (int i = 0; i < 50 && !pc.GetIsVoicePause(); i++) {
            Thread.sleep(100);
            looper.idle();
        }
        // Selecting and talking at once, before the status poller is heard again.
        touch(MotionEvent.ACTION_DOWN, X[2], Y[2]);
        touch(MotionEvent.ACTION_UP, X[2], Y[2]);
        // The mic is pressed straight after the touch, with no tap() wait, so talking starts
        // before the poller reports again.
        main.findViewById(R.id.menu_mic).performClick();
        settle();
        assertTrue(pc.GetIsPPT());
        assertTrue(pc.GetIsVoicePause());
    }

    @Test
    public void theDevicesLiveStreamChoiceIsPlayed() throws Exception {
        open(1);
        pickRow(0);
        ImageView image = (ImageView) grid.getChildAt(0).findViewById(R.id.preview_image_id);
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void deviceButtonPutsOneChannelIntoTheSelectedWindow() throws Exception {
        open(0);
        pickRow(2);
        tap(3);
        main.findViewById(R.id.menu_show_dev_list).performClick();
        // The menu button hides the device panel and the iv_device button shows it again. The row
        // picked after that goes to the selected window, 3, not to window 0.
        assertEquals(View.GONE, main.findViewById(R.id.rl_preview_dev).getVisibility());
        main.findViewById(R.id.iv_device).performClick();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_preview_dev).getVisibility());
        pickRow(4);
        assertEquals("Demo CH2  Playing", label(0));
        assertEquals("Demo CH4  Playing", label(3));
        // mDeviceList is keyed by window position, so only the two filled windows have entries.
        assertEquals(new TreeSet<Integer>(Arrays.asList(0, 3)), new TreeSet<Integer>(PreviewFragment.mDeviceList.keySet()));
    }

    @Test
    public void favouriteFolderAndSavedViewOpenInTheGrid() throws Exception {
        open(0);
        pickRow(0);
        main.findViewById(R.id.bt_nine_main).performClick();
        settle();
        SpUtil sp = SpUtil.getInstance(main);
        // The pictures list holds one saved view, "Nine". It is saved from the current nine-window
        // grid, where CH1 to CH4 fill windows 0 to 3.
        sp.setChannelPic(sp.serialize(new ArrayList<String>(Collections.singletonList("Nine"))));
        preview.saveMessageLastLoad("Nine");
        DbService db = DbService.getInstance(main);
        db.addFolder("Hall");
        // Window 2 holds CH3, so folder Hall gets that one channel.
        db.batchAddDevice(Collections.singletonList(PreviewFragment.mDeviceList.get(2)), "Hall");

        main.findViewById(R.id.tv_preview_dev_channels).performClick();
        settle();
        // Row 0 of the list this tab shows is folder Hall. Its single channel opens in window 0
        // and keeps the nine-window layout.
        pickRow(0);
        assertEquals(9, preview.mPlayWindow.getWindowNum());
        assertEquals("Demo CH3  Playing", label(0));
        assertEquals(Collections.singleton(0), PreviewFragment.mDeviceList.keySet());

        // The four-window layout is chosen first, so the checks that follow prove the saved view
        // brings back its own count of 9.
        main.findViewById(R.id.bt_four_main).performClick();
        main.findViewById(R.id.tv_preview_dev_pictures).performClick();
        settle();
        pickRow(0);
        assertEquals(9, preview.mPlayWindow.getWindowNum());
        for (int i = 0; i < 4; i++) {
            assertEquals("Demo CH" + (i + 1) + "  Playing", label(i));
        }
    }

    @Test
    public void windowCountKeepsTheSelectedGlobalPosition() throws Exception {
        open(9);
        pickRow(0);
        // Nine channels in 4-window pages give three pages: 12 children, of which 9 are filled.
        assertEquals(12, grid.getChildCount());
        swipeLeft();
        settle();
        // On page 1, cell 1 is global position 4 + 1 = 5.
        tap(1);
        main.findViewById(R.id.bt_nine_main).performClick();
        settle();
        // Nine windows fit global positions 0 to 8 on page 0, so position 5 stays selected there.
        assertEquals(0, grid.currentPage());
        assertEquals(5, Constants.selectedPos.position);
        assertTrue(grid.getChildAt(5).isSelected());
        assertEquals("Cam CH9  Playing", label(8));

        main.findViewById(R.id.bt_one_main).performClick();
        settle();
        // With one window per page, the page number equals the global position, and only that
        // window keeps a player.
        assertEquals(5, grid.currentPage());
        assertEquals("Cam CH6  Playing", label(5));
        assertEquals(Collections.singleton(5), preview.pcList.keySet());

        main.findViewById(R.id.bt_four_main).performClick();
        settle();
        // With four windows, position 5 falls on page 5 / 4 = 1, at cell 1 of that page.
        assertEquals(1, grid.currentPage());
        assertEquals(5, preview.getGlobalPos(preview.mCurrentPos, false));
        assertEquals("Cam CH8  Playing", label(7));
    }

    @Test
    public void leavingAPageStopsItsWindowsAfterADelayUnlessItComesBack() throws Exception {
        open(9);
        pickRow(0);
        PlayerCore first = preview.pcList.get(0);
        swipeLeft();
        // A single second after the swipe, the first page's player has not yet changed state. The
        // stop delay is therefore longer than 1 s.
        looper.idleFor(1, TimeUnit.SECONDS);
        assertEquals(1, grid.currentPage());
        assertEquals(2, first.PlayCoreGetCameraPlayerState());
        swipeRight();
        settle();
        // Returning within that delay keeps the same player object, not a reconnected one.
        assertSame(first, preview.pcList.get(0));
        assertEquals(2, first.PlayCoreGetCameraPlayerState());

        swipeLeft();
        settle();
        // A settle() of three looper seconds is enough for the delay to pass: window 0 loses its
        // player, which moves to state 4, while page 1 plays.
        assertEquals("Cam CH5  Playing", label(4));
        assertNull(preview.pcList.get(0));
        assertEquals(4, first.PlayCoreGetCameraPlayerState());
    }

    @Test
    public void swipeRightAfterARebuildLeavesNoMessageLoop() throws Exception {
        open(9);
        pickRow(0);
        main.findViewById(R.id.bt_four_main).performClick();
        // Running exactly two tasks makes the swipe land while the four-window rebuild is only
        // partly done.
        looper.runOneTask();
        looper.runOneTask();
        swipeLeft();
        // Steps at most 200 tasks, so a message that keeps posting itself makes the assertion fail
        // rather than hang the test.
        for (int i = 0; i < 200 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
    }

    @Test
    public void tapSelectsAWindowAndDoubleTapShowsItAlone() throws Exception {
        open(0);
        pickRow(0);
        tap(1);
        main.findViewById(R.id.menu_record).performClick();
        assertTrue(grid.getChildAt(1).isSelected());
        // The record icon follows the selected window. It shows the pressed variant only while a
        // recording window is selected.
        assertEquals(R.drawable.btn_live_view_record_pre, icon(R.id.menu_record));
        tap(0);
        assertFalse(grid.getChildAt(1).isSelected());
        assertEquals(R.drawable.btn_live_view_record, icon(R.id.menu_record));
        tap(1);
        assertEquals(R.drawable.btn_live_view_record_pre, icon(R.id.menu_record));

        doubleTap(1);
        assertEquals(1, preview.mPlayWindow.getWindowNum());
        // Shown alone, window 1 sits on page 1, because each page holds one window.
        assertEquals(1, grid.currentPage());
        assertEquals("Demo CH2  Playing", label(1));
        // Cell 0's centre (240, 163) lies inside the single full-size window, so this double-taps
        // the shown window and returns to four windows. Position 1 stays selected.
        doubleTap(0);
        assertEquals(4, preview.mPlayWindow.getWindowNum());
        assertEquals(1, Constants.selectedPos.position);
    }

    @Test
    public void dragSwapsTwoWindowsAndDragToTheTopDeletesOne() throws Exception {
        open(0);
        pickRow(0);
        PlayerCore first = preview.pcList.get(0);
        PlayerCore last = preview.pcList.get(3);
        lift(0);
        drop(X[3], Y[3]);
        settle();
        // Dropping cell 0 onto cell 3 swaps the player objects themselves, not just the labels.
        assertSame(first, preview.pcList.get(3));
        assertSame(last, preview.pcList.get(0));
        assertEquals("Demo CH1  Playing", label(3));
        assertEquals("Demo CH4  Playing", label(0));

        lift(3);
        // Dropping at y 20, near the top edge, deletes the window. Only the looper is idled after
        // this drop.
        drop(X[3], 20);
        looper.idle();
        assertNull(preview.pcList.get(3));
        assertEquals(4, first.PlayCoreGetCameraPlayerState());
        // The deleted window keeps its channel name with a stopped label, while its player is gone
        // from pcList.
        assertEquals("Demo CH1  Stopped", label(3));
    }

    @Test
    public void swapMovesEveryPerWindowTable() throws Exception {
        open(0);
        pickRow(0);
        tap(2);
        main.findViewById(R.id.menu_record).performClick();
        PlayerCore recorder = preview.pcList.get(2);
        lift(2);
        // These values are written after lift() has let the poller's smart light queries finish,
        // and before the drop, so the swap moves exactly them.
        preview.audioList.put(2, true);
        preview.smartList.put(2, 2);
        preview.smartLightAbility.put(2, 1);
        preview.smartList.put(1, 1);
        drop(X[1], Y[1]);
        assertSame(recorder, preview.recorderCores.get(1));
        // Entries follow the swap both ways. An absent key moves as absence, as recorderCores and
        // smartLightAbility show for window 2.
        assertTrue(preview.recorderCores.indexOfKey(2) < 0);
        assertTrue(preview.audioList.get(1));
        assertFalse(preview.audioList.get(2));
        assertEquals(2, preview.smartList.get(1));
        assertEquals(1, preview.smartList.get(2));
        assertEquals(1, preview.smartLightAbility.get(1));
        assertTrue(preview.smartLightAbility.indexOfKey(2) < 0);
        // Window 1 now holds CH3, which came from window 2.
        assertEquals("Demo CH3", PreviewFragment.mDeviceList.get(1).getDevicename());
    }

    @Test
    public void stopAllStopsEveryWindowAndPlayAllRestartsThem() throws Exception {
        open(0);
        pickRow(0);
        main.findViewById(R.id.bt_all_close_main).performClick();
        settle();
        for (int i = 0; i < 4; i++) {
            assertEquals("Demo CH" + (i + 1) + "  Stopped", label(i));
        }
        // The play-all and stop-all buttons take turns, each shown while the other action applies.
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_all_play_main).getVisibility());
        main.findViewById(R.id.bt_all_play_main).performClick();
        settle();
        for (int i = 0; i < 4; i++) {
            assertEquals("Demo CH" + (i + 1) + "  Playing", label(i));
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_all_close_main).getVisibility());
    }

    @Test
    public void fullScreenHandsTheScreenToTheGridAndBack() throws Exception {
        open(0);
        pickRow(0);
        // These five parts of the screen are hidden in full screen so the grid gets the whole
        // screen.
        int[] frames = {R.id.include_app_title, R.id.rl_title_main, R.id.ll_btns_vertical_main, R.id.rl_preview_dev,
                R.id.parent_fuction_layout};
        main.findViewById(R.id.menu_full_screen).performClick();
        settle();
        for (int id : frames) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.menu_vertical);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ((ViewGroup) menu.getChildAt(0)).getChildAt(2).performClick();
        settle();
        // The third child of the vertical menu's first group selects nine windows, so the layout
        // can change while in full screen.
        assertEquals(9, preview.mPlayWindow.getWindowNum());

        main.findViewById(R.id.menu_full_screen).performClick();
        settle();
        for (int id : frames) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        // Leaving full screen brings back all five parts and hides the vertical menu again.
        assertEquals(View.GONE, menu.getVisibility());
    }
}
