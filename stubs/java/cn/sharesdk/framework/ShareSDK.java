// Stand-in for ShareSDK (cn.sharesdk.framework), which no registry serves. Third-party sign-in
// is not rebuilt: getPlatform hands out one Platform per name, which has an account only when a
// test sets one (Platform.setAccount). Each start (MobSDK.init) begins with none.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    /** Drops the platforms and their accounts. */
    public static synchronized void clearPlatforms() {
        PLATFORMS.clear();
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
