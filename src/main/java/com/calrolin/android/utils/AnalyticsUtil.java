/*
 * Wraps a single Google Analytics tracker behind static helpers that send events and screen views
 * under fixed category and action labels. init creates the tracker once, preferring the GA_APPID
 * manifest meta-data and otherwise fetching the id from remote config. Until a tracker exists,
 * every send call is silently dropped.
 */
package com.calrolin.android.utils;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calrolin.android.func.RemoteConfig;

public class AnalyticsUtil {
    /**
     * Shared by all helpers; with remote config it is set only when the callback arrives.
     */
    private static Tracker tracker = null;

    /**
     * Does nothing once a tracker exists or for a null context; calls made while a remote lookup
     * is pending start another lookup, because the tracker is still null.
     */
    public static void init(final Context context) {
        if (tracker == null) {
            if (context != null) {
                String gaAppId = Cutil.getMetaData(context, "GA_APPID");
                if (Cutil.checkNull(gaAppId)){
                    // The tracker is assigned inside the callback, so events sent before the
                    // remote answer arrives are lost.
                    RemoteConfig.getRemoteConfig(context, new RemoteConfig.Callback() {
                        @Override
                        public void onSuccess(RemoteConfig rc) {
                            if (Cutil.checkNull(rc.getGa())){
                                LogUtil.info("no ga config");
                            }else {
                                tracker = GoogleAnalytics.getInstance(context).getTracker(rc.getGa());
                                LogUtil.info("337 Analytics Init from remote finish");
                            }
                        }

                        @Override
                        public void onFailed() {
                            LogUtil.warn("can not find remote config");
                        }
                    });
                }else {
                    tracker = GoogleAnalytics.getInstance(context).getTracker(gaAppId);
                    LogUtil.info("337 Analytics Init from manifest finish");
                }

            }
        }
    }

    /**
     * Category, action and label map to the event fields; val may be null, as every helper below
     * passes.
     */
    public static void sendEvent(String category, String action, String label,
                                 Long val) {
        if (tracker != null) {
            tracker.send(MapBuilder.createEvent(category, action, label, val)
                    .build());
        }
    }

    public static void sendScreen(String screenName) {
        if (tracker != null) {
            // The screen name is set on the tracker itself, so it also tags later hits until
            // clearScreen or another sendScreen replaces it.
            tracker.set("&cd", screenName);
            tracker.send(MapBuilder.createAppView().build());
        }
    }

    public static void sendFeatureEvent(String action, String label) {
        AnalyticsUtil.sendEvent("功能-用户模块", action, label, null);
    }

    public static void sendLoginClick(String type) {
        AnalyticsUtil.sendEvent("页面-用户登录页面", "点击", type, null);
    }

    public static void sendLoginJump(String type) {
        AnalyticsUtil.sendEvent("页面-用户登录页面", "跳转", type, null);
    }

    public static void sendPaySuccess(String payId) {
        AnalyticsUtil.sendEvent("功能-支付模块", "支付完成", payId, null);
    }

    public static void sendPayFailure(String payId) {
        AnalyticsUtil.sendEvent("功能-支付模块", "支付失败", payId, null);
    }

    public static void sendPayCancel(String payId) {
        AnalyticsUtil.sendEvent("功能-支付模块", "取消支付", payId, null);
    }

    public static void sendPayStart(String payId) {
        AnalyticsUtil.sendEvent("功能-支付模块", "发起支付", payId, null);
    }

    public static void sendProxyPayClick(String payId) {
        AnalyticsUtil.sendEvent("页面-˙代理支付页面", "点击", payId, null);
    }

    public static void sendEscrowPayClick(String payId) {
        AnalyticsUtil.sendEvent("页面-˙托管支付页面", "点击", payId, null);
    }

    public static void clearScreen() {
        if (tracker != null) {
            tracker.set("&cd", null);
        }
    }

}
