/*
 * Turns the SDK's game-user login result into a KT_EVENT_LOGIN message for the native side, with
 * KT_LOGIN_SUCCESS or KT_LOGIN_FAIL as the payload. The user id, user and error are not passed on.
 */
package com.teltador.lib;

import com.teltador.lib.interfaces.HQGameLib;
import com.ktplay.open.KTAccountManager;
import com.ktplay.open.KTError;
import com.ktplay.open.KTUser;

class LoginResultListener implements KTAccountManager.KTGameUserLoginListener {

    final LoginTask task;

    LoginResultListener(LoginTask task) {
        this.task = task;
    }

    @Override
    public void onLoginResult(boolean success, String gameUserId, KTUser user,
                              KTError error) {
        if (success) {
            HQGameLib.getInstance().postNativeMessage("KT_EVENT_LOGIN", "KT_LOGIN_SUCCESS");
        } else {
            HQGameLib.getInstance().postNativeMessage("KT_EVENT_LOGIN", "KT_LOGIN_FAIL");
        }
    }

}
