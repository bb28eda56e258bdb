// Stand-in for MobSDK (com.mob), which no registry serves: ShareSDK's start-up call. The
// ShareSDK stand-in needs no key or service, so there is nothing to set up.
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context context, String appKey, String appSecret) {
    }
}
