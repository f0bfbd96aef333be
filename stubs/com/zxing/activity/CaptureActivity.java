/*
 * Stand-in for the zxing scanner screen (com.zxing.activity.CaptureActivity).
 */
package com.zxing.activity;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
