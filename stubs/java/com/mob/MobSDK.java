// Stand-in for MobSDK (com.mob), which no registry serves: ShareSDK's start-up call. The
// ShareSDK stand-in needs no key or service; a start only clears its platforms' accounts.
package com.mob;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

public class MobSDK {
    public static void init(Context context, String appKey, String appSecret) {
        ShareSDK.clearPlatforms();
    }
}
