/*
 * Tests the device tab, where the device list sits beside a device form. Adding, viewing, editing
 * and deleting devices is checked against both the list and the application client's node list.
 * setUp does a free login so the demo device exists, sets isHaveGetDevList and opens the tab. The
 * helpers reach the form through two fragment managers, press its save button and read the
 * platform list. A QR scan is simulated end to end: a touch on the serial field's icon starts
 * CaptureActivity, and a synthetic camera frame is fed to it.
 */
package com.qualano.eyehd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Source.TDevNodeInfor;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qualano.eyehd.R;
import com.qualano.eyehd.TestNetwork;
import com.qualano.eyehd.activity.LoginActivity;
import com.qualano.eyehd.activity.MainActivity;
import com.qualano.eyehd.app.AndroidApplication;
import com.qualano.eyehd.constants.Constants;
import com.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class DeviceManagementFragmentTest {
    private MainActivity main;

    @Before
    public void setUp() {
        TestNetwork.set(ConnectivityManager.TYPE_WIFI);
        PreviewFragment.mDeviceList.clear();
        Constants.toPreviewDeviceList = null;

        // A free login: the preview adds its demo device, then the device tab is opened.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.tv_free_log).performClick();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        idle();
        // Set before opening the tab; addP2PDevice checks it is still true afterwards.
        Constants.isHaveGetDevList = true;
        main.findViewById(R.id.rl_device).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.lv_devmanager);
    }

    /**
     * Clicks without a view, using the index as both position and id, then idles so the form
     * updates.
     */
    private void choose(int index) {
        list().performItemClick(null, index, index);
        idle();
    }

    /** The device form in the right pane. */
    private View form() {
        // The form is a child fragment inside right_fragment, looked up again on each call so
        // replacements of the form are seen.
        Fragment right = main.getSupportFragmentManager().findFragmentById(R.id.right_fragment);
        return right.getChildFragmentManager().findFragmentById(R.id.fl_dev_detail).getView();
    }

    private EditText field(int id) {
        return (EditText) form().findViewById(id);
    }

    private void save() {
        // iv_right both saves and, on a device that is shown read-only, enables editing:
        // viewAndModifyDevice presses it once to unlock and once to save.
        form().findViewById(R.id.iv_right).performClick();
        idle();
    }

    private static List<TDevNodeInfor> platform() {
        // The top-level node list; index 0 is the demo device and a newly added device follows at
        // index 1.
        return AndroidApplication.getInstance().getPc().GetNodeList(null);
    }

    @Test
    public void addP2PDevice() {
        assertEquals(1, list().getCount());
        assertEquals("Demo", list().getAdapter().getItem(0));
        assertTrue("the tabs may switch again", Constants.isHaveGetDevList);

        // With the form in its default state, saving adds a device with connection mode 0 from the
        // name and serial.
        field(R.id.et_name).setText("Hall");
        field(R.id.et_serial).setText("SN123");
        save();

        TDevNodeInfor dev = platform().get(1);
        assertEquals("Hall", dev.sNodeName);
        assertEquals("SN123", dev.sSerial);
        assertEquals(0, dev.iConnMode);
        assertEquals(2, list().getCount());
        assertEquals("Hall", list().getAdapter().getItem(1));
        // After the add the form becomes read-only.
        assertFalse("read-only after the add", field(R.id.et_name).isEnabled());
    }

    @Test
    public void addIpDevice() {
        // The type picker is a dialog list; item 1 switches the form to address entry, and saving
        // stores connection mode 1 with the default port Constants.ip_port.
        form().findViewById(R.id.et_devtype).performClick();
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_adddev);
        types.performItemClick(null, 1, 1);
        field(R.id.et_name).setText("Gate");
        field(R.id.et_server_address).setText("cam.example.org");
        save();

        TDevNodeInfor dev = platform().get(1);
        assertEquals("Gate", dev.sNodeName);
        assertEquals("cam.example.org", dev.sAddress);
        assertEquals(Constants.ip_port, dev.iPort);
        assertEquals(1, dev.iConnMode);
        assertEquals("Gate", list().getAdapter().getItem(1));
    }

    @Test
    public void addRefusesEmptyFieldDuplicateNameAndBadAddress() {
        // Three refusals in turn: empty name, a name the demo device already has, and an address
        // that is neither a valid IP nor a valid DNS name.
        field(R.id.et_name).setText("");
        save();
        assertEquals(main.getString(R.string.input_device_name), ShadowToast.getTextOfLatestToast());

        field(R.id.et_name).setText("Demo");
        field(R.id.et_serial).setText("SN9");
        save();
        assertEquals(main.getString(R.string.devicename_already_exist), ShadowToast.getTextOfLatestToast());

        // The type is switched to item 1 so that the address check applies.
        form().findViewById(R.id.et_devtype).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_adddev)).performItemClick(null, 1, 1);
        field(R.id.et_name).setText("Gate");
        field(R.id.et_server_address).setText("cam_01");
        save();
        assertEquals(main.getString(R.string.IP_DNSS_address_error), ShadowToast.getTextOfLatestToast());

        // No refused attempt reached the platform or the list.
        assertEquals(1, platform().size());
        assertEquals(1, list().getCount());
    }

    @Test
    public void viewAndModifyDevice() {
        // Choosing the device shows its details with the address field read-only.
        choose(0);
        assertEquals(View.VISIBLE, form().findViewById(R.id.sv).getVisibility());
        assertEquals("203.0.113.10", field(R.id.et_server_address).getText().toString());
        assertFalse(field(R.id.et_server_address).isEnabled());

        // The first save enables editing; the second stores the name and port, with the port text
        // parsed to 6000.
        save();
        assertTrue("the edit button allows changes", field(R.id.et_name).isEnabled());
        field(R.id.et_name).setText("Porch");
        field(R.id.et_server_port).setText("6000");
        save();

        TDevNodeInfor dev = platform().get(0);
        assertEquals("Porch", dev.sNodeName);
        assertEquals(6000, dev.iPort);
        assertEquals("Porch", list().getAdapter().getItem(0));
        assertEquals("Porch", ((TextView) form().findViewById(R.id.tv_app_title_text)).getText().toString());
        assertFalse(field(R.id.et_name).isEnabled());
    }

    @Test
    public void deleteDevice() {
        choose(0);
        // Deleting removes the node and its list row and leaves an empty, editable form.
        form().findViewById(R.id.iv_delete).performClick();
        idle();

        assertEquals(0, platform().size());
        assertEquals(0, list().getCount());
        assertTrue("the form is empty again", field(R.id.et_name).isEnabled());
    }

    @Test
    public void scannedCodeFillsSerial() throws Exception {
        EditText serial = field(R.id.et_serial);
        Rect icon = serial.getCompoundDrawables()[2].getBounds();
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right icon;
        // x is the icon's centre, measured from the field's right edge inside the padding.
        float x = serial.getWidth() - serial.getPaddingRight() - icon.width() / 2f;
        long now = SystemClock.uptimeMillis();
        serial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, serial.getHeight() / 2f, 0));
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // Camera permission is granted before CaptureActivity is built, so it can open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        SurfaceView view = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        // A 640 x 480 surface change makes the capture screen start its preview at that size.
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, 640, 480);

        // An NV21 frame of 640 x 480 holding a QR code.
        BitMatrix code = new QRCodeWriter().encode("SN-QR-42", BarcodeFormat.QR_CODE, 400, 400);
        // NV21 holds 640 x 480 luma bytes followed by half as many chroma bytes: 307200 + 153600 =
        // 460800. Chroma is set to 128 and luma to white.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, 640 * 480, (byte) 255);
        for (int y = 0; y < 400; y++) {
            for (int x2 = 0; x2 < 400; x2++) {
                if (code.get(x2, y)) {
                    // Dark modules become luma 0. The offsets centre the 400 x 400 code: (640 -
                    // 400) / 2 = 120 across and (480 - 400) / 2 = 40 down.
                    frame[(y + 40) * 640 + x2 + 120] = 0;
                }
            }
        }
        // The private camera field is read by reflection so the shadow can deliver the frame to
        // the preview callback.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(frame);
        idle();

        // The decoded text is returned to the form and fills the serial field, and the capture
        // screen finishes.
        assertTrue(capture.isFinishing());
        assertEquals("SN-QR-42", serial.getText().toString());
    }

    @Test
    public void previewOpensDeviceChannels() {
        choose(0);
        // The preview button is shown for a chosen device; it switches to the preview tab with the
        // device's four channels, whose ids are the node id plus "-1" to "-4".
        View toPreview = form().findViewById(R.id.to_preview_devlist);
        assertEquals(View.VISIBLE, toPreview.getVisibility());
        toPreview.performClick();
        idle();

        assertTrue(PreviewFragment.mPreviewFragment.isVisible());
        String id = platform().get(0).sNodeId;
        assertEquals(4, PreviewFragment.mDeviceList.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(id + "-" + (i + 1), PreviewFragment.mDeviceList.get(i).getDeviceId());
        }

        // Back on the device tab, the list is read again and the tabs may switch again.
        Constants.isHaveGetDevList = true;
        main.findViewById(R.id.rl_device).performClick();
        idle();
        assertTrue(Constants.isHaveGetDevList);
    }
}
