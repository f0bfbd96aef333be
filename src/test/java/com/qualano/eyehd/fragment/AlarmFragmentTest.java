/*
 * Tests the alarm tab after a cloud login, using main, pc, app, report and idle from
 * AlarmTestBase, where report adds one alarm message for a channel such as D1-1. The tab sits in
 * slot 3 and swaps pages inside its child container alarm_content: the message list, the search
 * page and the push settings. page() always looks a view up in whichever page is current. The
 * tests drive taps, long presses, pull-downs and dialogs, and compare what the adapter shows with
 * what pc.QueryAlarm and GetAlarmSetInfor hold.
 */
package com.qualano.eyehd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;
import com.qualano.eyehd.AlarmTestBase;
import com.qualano.eyehd.R;
import com.qualano.eyehd.adapter.AlarmInfoAdapter;
import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.entity.MessageInfo;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;
import com.qualano.eyehd.service.LoadDeviceService;
import com.qualano.eyehd.sqlite.DbService;
import com.qualano.eyehd.utils.DeviceHelper;
import com.qualano.eyehd.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AlarmFragmentTest extends AlarmTestBase {

    /**
     * Opens the tab and returns its message list; loading happens on the first showing.
     */
    private StickyListHeadersListView openAlarms() {
        main.findViewById(R.id.rl_alarm).performClick();
        idle(0);
        return (StickyListHeadersListView) page(R.id.lv_alarm);
    }

    /** A view of the page shown in the alarm tab. */
    private View page(int id) {
        // Goes through the current child fragment, so after a page change it finds the new page's
        // views and not stale ones.
        return main.getFrg(3).getChildFragmentManager().findFragmentById(R.id.alarm_content).getView().findViewById(id);
    }

    private void click(int id) {
        page(id).performClick();
        idle(0);
    }

    private void confirm() {
        // Confirms the newest AlertDialog with its positive button, then runs what the
        // confirmation posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /**
     * A drag from y 10 down to y 400 in two moves 50 ms apart, enough to pull the refresh view
     * down and release it.
     */
    private void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
        idle(0);
    }

    @Test
    public void messagesLoadOnFirstShowAndOnPullDown() {
        report("D1-1");
        report("D1-2");
        StickyListHeadersListView lv = openAlarms();
        AlarmInfoAdapter adapter = (AlarmInfoAdapter) lv.getAdapter();
        assertEquals(2, adapter.getCount());
        // Newest first: D1-2 was reported last, so it is row 0, named "Cam CH2".
        MessageInfo newest = adapter.getItem(0);
        assertEquals("Cam CH2", newest.getName());
        assertEquals(2, newest.getType());

        // A new message stays hidden until the pull-down reloads the list, which then holds 3.
        report("D1-1");
        pullDown(main.findViewById(R.id.out_refreshview));
        assertEquals(3, ((AlarmInfoAdapter) lv.getAdapter()).getCount());
    }

    @Test
    public void tapMarksReadAndPlaysTheChannelInPreview() throws InterruptedException {
        report("D1-1");
        report("D1-2");
        StickyListHeadersListView lv = openAlarms();
        MessageInfo tapped = ((AlarmInfoAdapter) lv.getAdapter()).getItem(0);
        lv.getWrappedList().performItemClick(null, 0, 0);
        // The preview's state poller runs on a real thread, so wait for the stream in real time too.
        for (int i = 0; i < 50 && pc.QueryAlarm("D1-2", null, null, 0).size() < 2; i++) {
            // Ends once pc holds two alarms for D1-2, or after 50 rounds of about 100 ms each.
            idle(1);
            Thread.sleep(100);
        }
        assertTrue(main.getFrg(0).isVisible());
        assertEquals("D1-2", PreviewFragment.mDeviceList.get(0).getDeviceId());
        assertTrue(pc.QueryAlarm("D1-2", null, null, 0).size() >= 2);
        // The read alarm's id is stored in the local database, and that decides its grey colour
        // below.
        assertEquals(tapped.getAlarmId(), DbService.getInstance(app).getAlarm(tapped.getAlarmId()));

        // Reopening the tab reloads the list: only the tapped message is grey, and all others stay
        // dark.
        main.findViewById(R.id.rl_alarm).performClick();
        idle(0);
        AlarmInfoAdapter adapter = (AlarmInfoAdapter) lv.getAdapter();
        assertTrue(adapter.getCount() >= 3);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView name = (TextView) adapter.getView(i, null, lv).findViewById(R.id.tv_alarm_name);
            boolean read = adapter.getItem(i).getAlarmId().equals(tapped.getAlarmId());
            assertEquals(main.getResources().getColor(read ? R.color.text_grey : R.color.text_dark), name.getCurrentTextColor());
        }
    }

    @Test
    public void tapOnAMessageOfADeletedCameraOpensNothing() {
        report("D1-1");
        StickyListHeadersListView lv = openAlarms();
        // The camera is removed after the list has loaded, so the tap finds no channel and the
        // alarm page stays in front.
        pc.DeleteNode("D1");
        lv.getWrappedList().performItemClick(null, 0, 0);
        idle(0);
        assertTrue(main.getFrg(3).isVisible());
        assertFalse(main.getFrg(0).isVisible());
    }

    @Test
    public void longPressSelectsAndDeletesTheSelected() {
        report("D1-1");
        report("D1-2");
        report("D1-1");
        StickyListHeadersListView lv = openAlarms();
        // The long press enters edit mode with row 0 selected. Rows are D1-1, D1-2, D1-1 newest
        // first, and taps on 1, 2, 1 leave rows 0 and 2 selected, so only D1-2's "Cam CH2" is
        // left.
        lv.getListChildAt(0).performLongClick();
        idle(0);
        assertEquals(View.VISIBLE, page(R.id.iv_delete).getVisibility());
        lv.getWrappedList().performItemClick(null, 1, 1);
        lv.getWrappedList().performItemClick(null, 2, 2);
        lv.getWrappedList().performItemClick(null, 1, 1);
        click(R.id.iv_delete);
        confirm();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(1, pc.QueryAlarm("", null, null, 0).size());
        assertEquals("Cam CH2", pc.QueryAlarm("", null, null, 0).get(0).sDevName);
        // Cancel ends edit mode and brings the search button back in place of delete.
        click(R.id.iv_file_edit_cancel);
        assertEquals(View.VISIBLE, page(R.id.iv_search).getVisibility());
        assertEquals(View.GONE, page(R.id.iv_delete).getVisibility());
    }

    @Test
    public void refreshInEditModeClearsTheSelection() {
        report("D1-1");
        report("D1-2");
        StickyListHeadersListView lv = openAlarms();
        lv.getListChildAt(0).performLongClick();
        idle(0);
        report("D1-1");
        // Refreshing in edit mode clears every checkbox; then rows 0 and 2 are picked so that row
        // 1 is the one kept.
        pullDown(main.findViewById(R.id.out_refreshview));
        AlarmInfoAdapter adapter = (AlarmInfoAdapter) lv.getAdapter();
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < 3; i++) {
            assertFalse(((CheckBox) adapter.getView(i, null, lv).findViewById(R.id.cb_alarm_select)).isChecked());
        }
        String kept = adapter.getItem(1).getAlarmId();
        lv.getWrappedList().performItemClick(null, 0, 0);
        lv.getWrappedList().performItemClick(null, 2, 2);
        click(R.id.iv_delete);
        confirm();
        assertEquals(1, adapter.getCount());
        assertEquals(kept, pc.QueryAlarm("", null, null, 0).get(0).sAlarmId);
        assertEquals(1, pc.QueryAlarm("", null, null, 0).size());
    }

    @Test
    public void deleteAllAsksThenDeletesAll() {
        report("D1-1");
        report("D1-2");
        StickyListHeadersListView lv = openAlarms();
        // Delete all asks first and then empties both the list and pc.
        click(R.id.iv_delete_all);
        confirm();
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(0, pc.QueryAlarm("", null, null, 0).size());
    }

    @Test
    public void searchListsOneChannelsMessagesAndBackReturns() {
        report("D1-1");
        report("D1-2");
        // D1-1's type table is changed before its second message, so the search for that channel
        // and type returns one of the three messages.
        pc.SetAlarmTypeTable("D1-1", "3");
        report("D1-1");
        openAlarms();
        click(R.id.iv_search);
        ListView channels = (ListView) page(R.id.lv_channels);
        assertEquals(2, channels.getCount());
        channels.performItemClick(null, 0, 0);
        ((Spinner) page(R.id.sp_alarm_type)).setSelection(1);
        click(R.id.iv_save);

        StickyListHeadersListView lv = (StickyListHeadersListView) page(R.id.lv_alarm);
        assertEquals(1, lv.getAdapter().getCount());
        MessageInfo found = ((AlarmInfoAdapter) lv.getAdapter()).getItem(0);
        assertEquals("Cam CH1", found.getName());
        assertEquals(2, found.getType());
        // Delete all on the search page removes only the message found, leaving 2 of the 3 in pc.
        click(R.id.iv_delete_all);
        confirm();
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(2, pc.QueryAlarm("", null, null, 0).size());

        // Back returns to the full list, which reloads the 2 that remain.
        click(R.id.iv_back);
        assertEquals(2, ((StickyListHeadersListView) page(R.id.lv_alarm)).getAdapter().getCount());
        assertEquals(View.VISIBLE, page(R.id.iv_search).getVisibility());
    }

    @Test
    public void pushSettingsReadAndWriteAChannelsTypesAndPush() {
        openAlarms();
        main.findViewById(R.id.ll_alarm_push).performClick();
        idle(0);
        ExpandableListView devices = (ExpandableListView) page(R.id.device_list);
        assertEquals(2, devices.getExpandableListAdapter().getGroupCount());
        View ipGroup = devices.getExpandableListAdapter().getGroupView(1, false, null, devices);
        assertEquals(View.VISIBLE, ipGroup.findViewById(R.id.tv_group_unsupported).getVisibility());
        devices.performItemClick(null, 1, 1);
        assertEquals(main.getString(R.string.alarm_IPDevice_unsupported), ShadowToast.getTextOfLatestToast());
        assertFalse(devices.isGroupExpanded(1));
        DeviceHelper.getInstance().addDevice(new Device(false, null, "Cam2", "SN2", 1, "admin", "", 0), new LoadListenerImpl(), app, 0);
        Robolectric.buildService(LoadDeviceService.class).create().startCommand(0, 1);
        idle(0);
        assertEquals(3, devices.getExpandableListAdapter().getGroupCount());

        String imsi = Utils.GetIMSI(app);
        // Round 0 finds motion on and blind and push off, turns both on and saves, giving "2,3"
        // and phone push with the IMSI; round 1 reopens the channel and finds them stored.
        for (int round = 0; round < 2; round++) {
            devices = (ExpandableListView) page(R.id.device_list);
            devices.expandGroup(0);
            // After group 0 is expanded, flat position 1 is that group's first channel.
            devices.performItemClick(null, 1, 1);
            idle(0);
            CheckBox motion = (CheckBox) page(R.id.motion_type);
            CheckBox blind = (CheckBox) page(R.id.blind_type);
            CheckBox push = (CheckBox) page(R.id.cb_push);
            assertTrue(motion.isChecked());
            assertEquals(round == 1, blind.isChecked());
            assertEquals(round == 1, push.isChecked());
            if (round == 0) {
                blind.performClick();
                push.performClick();
                click(R.id.iv_save);
                TAlarmSetInfor set = pc.GetAlarmSetInfor("D1-1");
                assertEquals("2,3", set.sAlarmTypeTable);
                assertEquals(PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH, set.iNotifyType_1);
                assertEquals(imsi, set.sNotifyParam_1);
                click(R.id.iv_back);
            }
        }
        ((CheckBox) page(R.id.motion_type)).performClick();
        ((CheckBox) page(R.id.blind_type)).performClick();
        ((CheckBox) page(R.id.cb_push)).performClick();
        click(R.id.iv_save);
        TAlarmSetInfor set = pc.GetAlarmSetInfor("D1-1");
        assertEquals("", set.sAlarmTypeTable);
        assertEquals(0, set.iNotifyType_1);
    }

    @Test
    public void noMessagesShowsNoData() {
        StickyListHeadersListView lv = openAlarms();
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(main.getString(R.string.nodataerro), ShadowToast.getTextOfLatestToast());
    }
}
