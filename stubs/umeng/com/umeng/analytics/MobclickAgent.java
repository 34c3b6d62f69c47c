/* Stand-in for the Umeng analytics SDK: the called members accept their arguments and do nothing else. */
package com.umeng.analytics;

import android.content.Context;
import java.util.Map;

public class MobclickAgent {
    public enum EScenarioType { E_UM_NORMAL }

    public static class UMAnalyticsConfig {
        /**
         * Setting catchUncaughtExceptions here installs no crash handler, unlike the Umeng SDK,
         * which collects crash reports when it is true.
         */
        public UMAnalyticsConfig(Context context, String appKey, String channelId,
                                 EScenarioType scenarioType, boolean catchUncaughtExceptions) {
        }
    }

    public static void setScenarioType(Context context, EScenarioType scenarioType) {
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }
}
