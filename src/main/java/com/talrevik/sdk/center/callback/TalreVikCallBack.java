/*
 * Declares the listener interfaces through which the SDK reports outcomes: init, login, payment,
 * share and invite. Each interface has one method per outcome. The outer class holds no state and
 * only groups the interfaces, so an implementer takes just the ones it needs, as the test class
 * Reports does for init, share and invite.
 */
package com.talrevik.sdk.center.callback;

import com.talrevik.user.bean.User;

import java.util.List;

/**
 * The callbacks through which the SDK reports to the game.
 */
public class TalreVikCallBack {

    public interface InitSDKCallback {
        void initSucess(String msg);

        void initFail(String msg);
    }

    public interface UserCallBack {
        void loginSuccess(User user);

        void loginCancel();

        void loginFail(User user);

        void loginUnKnowException();
    }

    public interface PayCallBack {
        void paySucess(String message);

        void payFail(String message);

        void payCancel(String message);

        void payClose(String message);

        void paying(String message);

        void payNetWorkError(String message);

        void unKnownException();
    }

    public interface ShareCallback {
        void shareSuccess(String postId);

        void shareCancel();

        void shareFail(String message);
    }

    public interface InviteCallback {
        void inviteSuccess(String requestId, List<String> recipients);

        void inviteCancel();

        void inviteFail(String message);
    }
}
