/*
 * Drives the preview tab's bottom bar under Robolectric and checks what each control does to the
 * selected window's player, the grid, and the files and preferences it writes. setUp does a free
 * login and starts MainActivity from the intent the login fires. It then puts the demo device's
 * channels into the windows through the preview fragment and waits until they play and the
 * smart-light state has been read. Static state in PreviewFragment and Constants is shared across
 * tests, so setUp and tearDown reset it. The helpers click views, read icon resource ids, send
 * single-pointer touches, find a dialog's EditText and list directories, and every test asserts
 * through them.
 */
package com.qualano.eyehd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.qualano.eyehd.R;
import com.qualano.eyehd.TestNetwork;
import com.qualano.eyehd.activity.LoginActivity;
import com.qualano.eyehd.activity.MainActivity;
import com.qualano.eyehd.app.AndroidApplication;
import com.qualano.eyehd.app.SdkApi;
import com.qualano.eyehd.constants.Constants;
import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.fragment.BaseWindowFragment.PlayMode;
import com.qualano.eyehd.fragment.BaseWindowFragment.SmartLightMode;
import com.qualano.eyehd.sqlite.DbService;
import com.qualano.eyehd.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The bottom bar's controls on the selected window, with the demo camera's four channels playing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class BottomMenuPanelTest {
    /**
     * The Robolectric application, used for strings, the album and video directories and the
     * preference and database singletons.
     */
    private Application app;
    /**
     * Kept so tearDown can pause the same activity that setUp started.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private PreviewFragment pf;
    /**
     * The demo device's channels in window order; tests compare stored ids with entries 0, 2 and
     * 3, so the order must match the windows.
     */
    private List<Device> channels;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestNetwork.set(ConnectivityManager.TYPE_WIFI);
        // These statics outlive a test, so they are cleared before MainActivity builds the preview
        // from them.
        PreviewFragment.mDeviceList.clear();
        PreviewFragment.mDevClickNum = 1;
        Constants.toPreviewDeviceList = null;
        Constants.isFullScreen = false;
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.tv_free_log).performClick();
        // The free-login click only records the started intent; building MainActivity from it
        // gives the same extras a real launch would.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        main = controller.get();
        // Runs posted work so the preview fragment exists and has published itself in the static
        // mPreviewFragment before it is read.
        idle();
        pf = PreviewFragment.mPreviewFragment;
        // The demo device that the free login adds, its channels put into the windows as the device list does.
        PlayerClient pc = AndroidApplication.getInstance().getPc();
        // The inner call with 0 and null gives the top-level list, whose first entry is the demo
        // device; the outer call with 1 lists that device's channels.
        channels = SdkApi.GetDevList(pc, 1, SdkApi.GetDevList(pc, 0, null, true).get(0), true);
        pf.getDeviceListFromLeftList(channels);
        // Tests start only once the selected window is playing and smartLightSetFlag is set;
        // otherwise the controls would act on a window that is not playing.
        waitFor(() -> pf.isPlaying() && pf.smartLightSetFlag);
    }

    /** Pausing ends the status poller; the shared state goes back to what other tests expect. */
    @After
    public void tearDown() {
        controller.pause();
        idle();
        // fullScreenPtzUsesSideBarLensButtons sets this flag, and later tests expect the normal
        // layout.
        Constants.isFullScreen = false;
        PreviewFragment.mDeviceList.clear();
    }

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times, each time sleeping 30 ms of real time so player threads can progress
     * and moving the looper 100 ms. That gives about 3 s real and 10 s looper time. The final
     * assert fails the test when the condition never became true.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    /**
     * Idles after the click so work that listeners post has run before the caller asserts.
     */
    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /**
     * Compares icons by the drawable resource they were created from, since drawables from the
     * same resource are not equal objects.
     */
    private int icon(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time equals event time and meta state is 0, so each call is a fresh single-pointer
        // gesture step.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static String toast() {
        // Null when no toast has been shown since the last reset, which
        // controlsDoNothingOnWindowThatIsNotPlaying relies on.
        return ShadowToast.getTextOfLatestToast();
    }

    private static Dialog dialog() {
        // The most recently shown dialog, so after a nested dialog opens it returns the inner one.
        return ShadowDialog.getLatestDialog();
    }

    /** Types text into the name dialog and presses its OK button. */
    private static AlertDialog enterName(String text) {
        // The latest dialog must be the name dialog. The dialog is returned so callers can check
        // whether OK closed it or left it open.
        AlertDialog input = (AlertDialog) dialog();
        nameField(input).setText(text);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return input;
    }

    private static EditText nameField(AlertDialog input) {
        return edit(input.getWindow().getDecorView());
    }

    /**
     * Depth-first search in child order; returns the first EditText found, or null when the tree
     * has none.
     */
    private static EditText edit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    private static File[] files(String dir) {
        // listFiles gives null for a missing directory; the empty array lets tests assert a length
        // of 0 there.
        File[] files = new File(dir).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void captureSavesPictureOfSelectedWindow() {
        click(R.id.menu_capture);

        // The picture is expected to be the only file in the album, named with the selected
        // window's channel id and "_".
        String album = BaseWindowFragment.getAlbumDir(app);
        File[] pictures = files(album);
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().startsWith(channels.get(0).getDeviceId() + "_"));
        assertTrue(pictures[0].length() > 0);
        assertEquals(app.getString(R.string.pic_saved, album), toast());
    }

    @Test
    public void recordStartsAndStopsWithBadge() throws Exception {
        View record = main.findViewById(R.id.menu_record);
        record.performClick();
        idle();
        // While recording, the player reports snap video and window 0 carries a view tagged
        // "recordIcon".
        assertTrue(pf.mPC.GetIsSnapVideo());
        assertNotNull(pf.getPlayItemViewGroup(0).findViewWithTag("recordIcon"));
        assertEquals(R.drawable.btn_live_view_record_pre, icon(record));
        // Lets a second of looper time pass before stopping; the last assert then expects a
        // non-empty file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        record.performClick();
        idle();
        assertFalse(pf.mPC.GetIsSnapVideo());
        assertNull(pf.getPlayItemViewGroup(0).findViewWithTag("recordIcon"));
        assertEquals(R.drawable.btn_live_view_record, icon(record));
        String videos = BaseWindowFragment.getVideoDir(app);
        assertEquals(app.getString(R.string.end_record, videos), toast());
        // Reads the first file in the video directory and expects this recording to be there.
        assertTrue(files(videos)[0].length() > 0);
    }

    @Test
    public void soundAndTalkToggleAndShowState() {
        View sound = main.findViewById(R.id.menu_sound);
        View mic = main.findViewById(R.id.menu_mic);
        PlayerCore pc = pf.mPC;
        click(R.id.menu_sound);
        assertFalse(pc.GetIsVoicePause());
        assertEquals(R.drawable.btn_live_view_listen_pre, icon(sound));

        // Talking switches listening off; listening can't come back while talking.
        click(R.id.menu_mic);
        // Turning talk on also pauses listening.
        assertTrue(pc.GetIsPPT());
        assertTrue(pc.GetIsVoicePause());
        assertEquals(R.drawable.btn_live_view_talk_pre, icon(mic));
        assertEquals(R.drawable.btn_live_view_listen, icon(sound));
        // A listen click while talking is refused: listening stays paused and the
        // preview_audio_stop toast appears.
        click(R.id.menu_sound);
        assertTrue(pc.GetIsVoicePause());
        assertEquals(app.getString(R.string.preview_audio_stop), toast());

        // The second talk click ends talking, and the icon goes back to its selector.
        click(R.id.menu_mic);
        assertFalse(pc.GetIsPPT());
        assertEquals(R.drawable.selector_playback_btn_talk, icon(mic));
    }

    @Test
    public void ptzPanelButtonsSwipesAndLensPopupsSendCommands() throws Exception {
        click(R.id.menu_cloud);
        // PTZ mode moves ptzView into grid cell 0, so the test waits until it is that cell's
        // child.
        waitFor(() -> pf.ptzView.getParent() == pf.mPagedDragDropGrid.getChildAtPos(0));
        ViewGroup panel = (ViewGroup) ((ViewGroup) main.findViewById(R.id.rl_cloud)).getChildAt(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_cloud).getVisibility());
        assertEquals(PlayMode.PTZ, pf.getPlayMode());
        assertEquals(1, pf.mPlayWindow.getWindowNum());
        PlayerCore pc = pf.mPC;
        // A direction press sends the cloud step from the preferences as its parameter.
        int step = SpUtil.getInstance(app).getCloudStep();

        View up = panel.findViewWithTag(PreviewFragment.MD_UP);
        touch(up, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(PreviewFragment.MD_UP, pc.GetPtzCommand());
        assertEquals(step, pc.GetPtzParam());
        touch(up, MotionEvent.ACTION_UP, 1, 1);
        // Releasing sends command 0, which the test uses as the stop in every PTZ check below.
        assertEquals(0, pc.GetPtzCommand());

        View tele = panel.findViewById(R.id.iv_largefocallength);
        touch(tele, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(pf.ACTION_ZOOMADD, pc.GetPtzCommand());
        assertEquals(R.drawable.live_btn_largefocallength_pre, icon(tele));
        touch(tele, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(0, pc.GetPtzCommand());

        ((NumberPicker) panel.getChildAt(6)).setValue(12);
        ((ViewGroup) panel.getChildAt(7)).getChildAt(1).performClick();
        // The lines above pick through the panel by child position: index 6 is a NumberPicker and
        // index 7 a group whose second child sends the picked value. With 12 picked, the player
        // gets command 7 and parameter 12. Reordering the panel's children breaks these casts.
        assertEquals(7, pc.GetPtzCommand());
        assertEquals(12, pc.GetPtzParam());

        // A swipe to the right on the window turns the camera right until the finger lifts.
        View grid = main.findViewById(R.id.gv_windows);
        // The finger moves 40 px and then 100 px right of where it went down; the right command is
        // active after the moves, and lifting sends 0.
        touch(grid, MotionEvent.ACTION_DOWN, 300, 300);
        touch(grid, MotionEvent.ACTION_MOVE, 340, 300);
        touch(grid, MotionEvent.ACTION_MOVE, 400, 300);
        assertEquals(PreviewFragment.MD_RIGHT, pc.GetPtzCommand());
        touch(grid, MotionEvent.ACTION_UP, 400, 300);
        assertEquals(0, pc.GetPtzCommand());

        // The bottom bar's focus popup: a cancelled press stops too.
        ((CheckBox) main.findViewById(R.id.bt_nearfocus)).setChecked(true);
        // Checking bt_nearfocus opens a popup, found as the latest popup window in the
        // application.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View near = popup.getContentView().findViewById(R.id.reduce_focus);
        touch(near, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(pf.ACTION_FOCUSADD, pc.GetPtzCommand());
        // A cancelled press stops the lens the same way a lifted finger does.
        touch(near, MotionEvent.ACTION_CANCEL, 1, 1);
        assertEquals(0, pc.GetPtzCommand());
        popup.dismiss();

        // The second PTZ click restores four windows and detaches ptzView from the grid.
        click(R.id.menu_cloud);
        waitFor(() -> pf.mPlayWindow.getWindowNum() == 4);
        assertEquals(PlayMode.Other, pf.getPlayMode());
        assertEquals(View.GONE, main.findViewById(R.id.rl_cloud).getVisibility());
        assertNull(pf.ptzView.getParent());
    }

    @Test
    public void fullScreenPtzUsesSideBarLensButtons() throws Exception {
        // In full screen the lens buttons live in the menu_vertical sidebar, so the test looks for
        // them there and expects them shown.
        click(R.id.menu_full_screen);
        click(R.id.menu_cloud);
        waitFor(() -> pf.getPlayMode() == PlayMode.PTZ && pf.isPlaying());
        View iris = main.findViewById(R.id.menu_vertical).findViewById(R.id.iv_largaperture);
        assertTrue(iris.isShown());
        touch(iris, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(pf.ACTION_Circle_Add, pf.mPC.GetPtzCommand());
        touch(iris, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(0, pf.mPC.GetPtzCommand());
    }

    @Test
    public void digitalZoomEnlargesSelectedWindowAndRestoresGrid() throws Exception {
        // Zoom reduces the grid to one window and binds mAttacher to that window's first child,
        // its image view; the second click restores four windows and drops mAttacher.
        click(R.id.menu_digitalZoom);
        waitFor(() -> pf.mAttacher != null);
        assertEquals(PlayMode.DigitalZoom, pf.getPlayMode());
        assertEquals(1, pf.mPlayWindow.getWindowNum());
        assertSame(pf.getPlayItemViewGroup(0).getChildAt(0), pf.mAttacher.getImageView());

        click(R.id.menu_digitalZoom);
        waitFor(() -> pf.mPlayWindow.getWindowNum() == 4);
        assertEquals(PlayMode.Other, pf.getPlayMode());
        assertNull(pf.mAttacher);
    }

    @Test
    public void smartLightSetsModeOnDevice() throws Exception {
        View light = main.findViewById(R.id.menu_smartLight);
        assertEquals(R.drawable.selector_bottom_light_close, icon(light));
        // The icon changes right away, but the mode is set on the device asynchronously, so the
        // test waits for it.
        click(R.id.menu_smartLight);
        assertEquals(R.drawable.selector_bottom_light_manual, icon(light));
        waitFor(() -> pf.getSmartLightMode() == SmartLightMode.SMARTLIGHT_MANUAL);
        // Reads the mode back through a custom call on the application's client with the channel
        // id and a one-byte buffer; after the manual setting the first byte is expected to be 1.
        byte[] mode = AndroidApplication.getInstance().getPc().CallCustomFunc(channels.get(0).getDeviceId(), 1954, new byte[1]);
        assertEquals(1, mode[0]);
    }

    @Test
    public void controlsDoNothingOnWindowThatIsNotPlaying() throws Exception {
        click(R.id.bt_all_close_main);
        waitFor(() -> !pf.isPlaying());
        // Clears toasts from closing so that the null check below covers only the controls clicked
        // next.
        ShadowToast.reset();
        click(R.id.menu_capture);
        click(R.id.menu_record);
        click(R.id.menu_cloud);
        click(R.id.menu_digitalZoom);
        click(R.id.menu_smartLight);
        idle();
        // None of the five controls saved a file, showed a toast, changed the play mode or turned
        // the light on.
        assertEquals(0, files(BaseWindowFragment.getAlbumDir(app)).length);
        assertEquals(0, files(BaseWindowFragment.getVideoDir(app)).length);
        assertNull(toast());
        assertEquals(PlayMode.Other, pf.getPlayMode());
        assertEquals(SmartLightMode.SMARTLIGHT_OFF, pf.getSmartLightMode());
    }

    @Test
    public void collectChannelIntoNamedFolderThenDeleteFolder() throws Exception {
        // The third window enlarged alone: its channel is the one collected.
        View grid = main.findViewById(R.id.gv_windows);
        // The centre of grid cell 2 in the grid's own coordinates; scrollX is subtracted because
        // the paged grid may be scrolled to another page.
        View cell = pf.mPagedDragDropGrid.getChildAtPos(2);
        float x = cell.getLeft() + cell.getWidth() / 2f - grid.getScrollX();
        float y = cell.getTop() + cell.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        touch(grid, MotionEvent.ACTION_UP, x, y);
        // With cell 2 selected, bt_one_main shows that window alone.
        click(R.id.bt_one_main);
        waitFor(() -> pf.mPlayWindow.getWindowNum() == 1 && pf.isPlaying());

        // Collect, then the channel option, then add folder, then a name: the folder list then
        // holds one folder, and clicking it saves the selected channel into it.
        click(R.id.menu_add_to_collect);
        dialog().findViewById(R.id.iv_collect_channel).performClick();
        dialog().findViewById(R.id.iv_collect_title_addfolder).performClick();
        enterName("Gate");
        ListView folders = (ListView) dialog().findViewById(R.id.collect_folder_list);
        assertEquals(1, folders.getCount());
        folders.performItemClick(null, 0, 0);
        idle();
        assertEquals(app.getString(R.string.operation_success), toast());
        DbService db = DbService.getInstance(app);
        String user = SpUtil.getInstance(app).getUserName();
        // Collected channels are stored per user name and folder name.
        List<Device> saved = db.getCollectedDevFromFolder(user, "Gate");
        assertEquals(1, saved.size());
        assertEquals(channels.get(2).getDeviceId(), saved.get(0).getDeviceId());

        click(R.id.menu_add_to_collect);
        dialog().findViewById(R.id.iv_collect_channel).performClick();
        folders = (ListView) dialog().findViewById(R.id.collect_folder_list);
        // A long click on folder 0 opens a confirm dialog; OK deletes the folder together with the
        // channels it held, and the list is refreshed.
        folders.getOnItemLongClickListener().onItemLongClick(folders, null, 0, 0);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(db.getFolders().isEmpty());
        assertTrue(db.getCollectedDevFromFolder(user, "Gate").isEmpty());
        assertEquals(0, ((ListView) dialog().findViewById(R.id.collect_folder_list)).getCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void saveWindowsAsNamedView() {
        click(R.id.menu_add_to_collect);
        // With no saved views, the picture option suggests "My View 0".
        dialog().findViewById(R.id.iv_collect_picture).performClick();
        AlertDialog input = (AlertDialog) dialog();
        assertEquals("My View 0", nameField(input).getText().toString());
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(input.isShowing());
        assertEquals(app.getString(R.string.operation_success), toast());
        SpUtil sp = SpUtil.getInstance(app);
        // OK stores the list of view names, the window count of 4 and a map from window index to
        // Device under that name.
        assertEquals(Arrays.asList("My View 0"), sp.deSerialize(sp.getChannelPic()));
        assertEquals(4, sp.getCurrentWindowNum("My View 0"));
        Map<Integer, Device> windows = (Map<Integer, Device>) sp.deSerialize(sp.getDeviceMessage("My View 0"));
        assertEquals(channels.get(3).getDeviceId(), windows.get(3).getDeviceId());
    }

    @Test
    public void emptyOrExistingFavouriteNamesAreRefused() {
        click(R.id.menu_add_to_collect);
        dialog().findViewById(R.id.iv_collect_channel).performClick();
        dialog().findViewById(R.id.iv_collect_title_addfolder).performClick();
        // An empty folder name leaves the dialog open with the favorite_empty toast.
        assertTrue(enterName("").isShowing());
        assertEquals(app.getString(R.string.favorite_empty), toast());
        // A new name closes the dialog, so its decor view is detached, and the folder list shows
        // the folder.
        assertFalse(enterName("Gate").getWindow().getDecorView().isAttachedToWindow());
        assertEquals(1, ((ListView) dialog().findViewById(R.id.collect_folder_list)).getCount());
        dialog().findViewById(R.id.iv_collect_title_addfolder).performClick();
        // The same name a second time is refused with favorite_exists, and the database keeps one
        // folder.
        assertTrue(enterName("Gate").isShowing());
        assertEquals(app.getString(R.string.favorite_exists), toast());
        assertEquals(1, DbService.getInstance(app).getFolders().size());

        SpUtil sp = SpUtil.getInstance(app);
        // Seeding one saved view name makes the next suggestion "My View 1".
        sp.setChannelPic(sp.serialize(new java.util.ArrayList<String>(Arrays.asList("My View 0"))));
        click(R.id.menu_add_to_collect);
        dialog().findViewById(R.id.iv_collect_picture).performClick();
        assertEquals("My View 1", nameField((AlertDialog) dialog()).getText().toString());
        // Because a refused name keeps the dialog open, enterName can be called again on the same
        // dialog; the empty name has its own message here, unlike the folder dialog's.
        assertTrue(enterName("My View 0").isShowing());
        assertEquals(app.getString(R.string.favorite_exists), toast());
        assertTrue(enterName("").isShowing());
        assertEquals(app.getString(R.string.preview_collect_pic_name_empty), toast());
        // Neither refused name was added to the saved list.
        assertEquals(Arrays.asList("My View 0"), sp.deSerialize(sp.getChannelPic()));
    }
}
