/*
 * Runs on KtPlayLib's Handler thread to log in with the given game user id, and
 * LoginResultListener carries the reply. An exception while starting the login is reported as
 * KT_LOGIN_FAIL.
 */
package com.teltador.lib;

import com.teltador.lib.interfaces.HQGameLib;
import com.teltador.lib.log.Logger;
import com.ktplay.open.KTAccountManager;

class LoginTask implements Runnable {


    private final String uuid;

    LoginTask(String uuid) {

        this.uuid = uuid;
    }

    @Override
    public void run() {

        try {
            KTAccountManager.loginWithGameUser(uuid, new LoginResultListener(this));
        } catch (Exception e) {
            Logger.debugJson("ktplay", e);
            HQGameLib.getInstance().postNativeMessage("KT_EVENT_LOGIN", "KT_LOGIN_FAIL");
        }
    }

}
