/*
 * Stand-in for the Umeng analytics class com.umeng.analytics.MobclickAgent. The analytics service
 * is not part of this build, so the page-session calls deliberately do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
