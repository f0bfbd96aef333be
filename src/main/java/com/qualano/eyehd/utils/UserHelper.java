/*
 * Runs the account calls (login, local login, register, password reset) on the SDK client held by
 * the application, and turns each integer result into one listener callback through done. Nothing
 * is kept between calls, and the client is fetched anew each time, so every call goes to whichever
 * client the application holds at that moment.
 */
package com.qualano.eyehd.utils;

import android.content.Context;

import com.Player.Core.PlayerClient;
import com.qualano.eyehd.app.AndroidApplication;
import com.qualano.eyehd.entity.User;
import com.qualano.eyehd.exception.UserException;
import com.qualano.eyehd.listener.impl.LoadListenerImpl;

/**
 * The account requests, answered by the SDK client's platform. A failure hands the platform's
 * message to onFail(Object).
 */
public class UserHelper {
    private static final UserHelper instance = new UserHelper();

    public static UserHelper getInstance() {
        return instance;
    }

    private PlayerClient pc() {
        return AndroidApplication.getInstance().getPc();
    }

    /** Logs u in at the platform, or opens the local devices kept under u's configuration path. */
    public void userLogin(User u, boolean isLocalLogin, LoadListenerImpl l, Context c) throws UserException {
        // onStart comes before the client call; register and resetPassword report no start.
        l.onStart();
        int ret = isLocalLogin ? pc().LocalLogin(u.getConfigPath())
                : pc().Login(u.getConfigPath(), u.getUsername(), u.getPwd());
        done(ret, u, l);
    }

    public void register(User u, LoadListenerImpl l) {
        done(pc().Register(u.getConfigPath(), u.getUsername(), u.getPwd()), u, l);
    }

    public void resetPassword(User u, LoadListenerImpl l) {
        done(pc().ResetPassword(u.getConfigPath(), u.getUsername(), u.getPwd()), u, l);
    }

    private void done(int ret, User u, LoadListenerImpl l) {
        // 0 is success and hands back the same User; any other code reports the client's
        // GetLastError instead.
        if (ret == 0) {
            l.onSuccess(u);
        } else {
            l.onFail(pc().GetLastError());
        }
    }
}
