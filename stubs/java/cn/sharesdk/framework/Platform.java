// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), which no registry serves: one
// sign-in platform (WeChat, QQ). No service is reached; showUser hands the account that a test
// set with setAccount to the PlatformActionListener, and reports an error when none is set.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    /** The action code passed to the listener for showUser. */
    private static final int ACTION_USER_INFO = 8;

    private final String name;
    private PlatformActionListener listener;
    private PlatformDb db;
    private HashMap<String, Object> userInfo;

    Platform(String name) {
        this.name = name;
    }

    /**
     * Test hook: makes an account exist on this platform. db holds the signed-in user, userInfo
     * is the platform's user reply (e.g. "unionid" for WeChat); a null userInfo removes the
     * account.
     */
    public void setAccount(PlatformDb db, HashMap<String, Object> userInfo) {
        this.db = db;
        this.userInfo = userInfo;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in and fetches the user's details; the account argument is not used. */
    public void showUser(String account) {
        if (listener == null) {
            return;
        }
        if (userInfo == null) {
            listener.onError(this, ACTION_USER_INFO, new IllegalStateException("No " + name + " account"));
        } else {
            listener.onComplete(this, ACTION_USER_INFO, userInfo);
        }
    }
}
