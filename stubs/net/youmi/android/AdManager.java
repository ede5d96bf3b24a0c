// Stand-in for the ad SDK's AdManager, which no package registry here serves: it takes the one
// call that CameraActivity makes and shows no ads.
package net.youmi.android;

import android.content.Context;

public class AdManager {
    public static void init(Context context, String appId, String appSecret, int requestInterval,
            boolean testMode) {
    }
}
