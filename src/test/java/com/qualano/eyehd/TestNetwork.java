/*
 * Installs a connected, available network of one type as the active network of the test
 * application's ConnectivityManager shadow.
 */
package com.qualano.eyehd;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The screen tests' network: Robolectric starts on mobile data, which makes the preview warn and stop. */
public class TestNetwork {

    /** Makes a connected network of the given ConnectivityManager type the active one. */
    public static void set(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Connected in both the detailed and the plain state, available, subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
