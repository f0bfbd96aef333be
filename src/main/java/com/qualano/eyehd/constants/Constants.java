/*
 * Keeps the app's shared state in public static fields that any screen reads and writes directly,
 * with no getters, locks or reset code. Each value lasts as long as the process and holds whatever
 * the last writer stored.
 */
package com.qualano.eyehd.constants;

import com.qualano.eyehd.entity.Device;
import com.qualano.eyehd.entity.ItemPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Values shared between the screens. The screen sizes are filled in when the application starts.
 */
public class Constants {
    /** True while the user is logged in, so the push service keeps polling. */
    public static boolean isPcNeedStop = false;
    public static boolean GetAlarmInfo = false;
    public static boolean isClickedContinue = false;
    public static boolean isClickedContinueInPreview = false;
    public static boolean isCliekedCancel = false;
    public static boolean isInPreviewOrPlaybackModule = false;
    /** Set once the device list has been read, which unlocks the preview, playback and device tabs. */
    public static boolean isHaveGetDevList = false;
    public static boolean mIsPlaybackMode = false;
    public static boolean isInAlarmMode = false;
    public static int rightMenuLastSelectedPosition = 0;
    public static boolean isFromHelpFrag = false;
    public static String downloadDir;
    public static long AlarmInfoLastRefreshTime = -1;
    public static boolean AlarmSettingFrg = false;
    public static List<Device> toPreviewDeviceList;
    public static boolean isFromAlarmOrDeviceBrg = false;

    /** The P2P platform server shown for cloud devices, and the default ports. */
    public static String server = "p2p.eyehd.local";
    public static int port = 8800;
    public static int ip_port = 5800;

    public static boolean isFullScreen = false;
    public static double mDesityWidth = 1;
    public static double mDesityHeight = 1;
    /**
     * Both stay 0 until startup code stores the screen size.
     */
    public static int sWidth;
    public static int sHeight;
    public static boolean isShowOrHiddenNavigationbar = false;
    public static int gridBottomPos;
    /**
     * BaseWindowFragment.iconMeasureLength writes it as the page width divided by the square root
     * of the window count, e.g. 1080 / 3 = 360 for nine windows.
     */
    public static int playImageViewWidth;
    /**
     * BaseWindowFragment.changeSelectedWndBGColor replaces it with a new object on every
     * selection, so a reference kept from before still holds the old window.
     */
    public static ItemPosition selectedPos = new ItemPosition(0, 0, 0);
    /** A device waiting to be placed into the first free preview window. */
    public static List<Device> devs = new ArrayList<Device>();
}
