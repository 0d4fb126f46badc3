/*
 * Acts as the static entry point the game calls into: it runs login, then, once a user is logged
 * in, fetches the remote config and initializes payment with that config's pay id, relaying
 * payment events to one shared PayCallback. It also builds floating-window buttons from a web
 * endpoint, instantiates plugin classes listed in a string-array resource, and forwards Activity
 * lifecycle calls to SdkCore, PayCore, FloatWindow and TalkingData. Payment events that arrive
 * while no PayCallback is set are dropped, so setPayCallback has to be called before login
 * completes.
 */
package com.calrolin.android.func;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.calrolin.android.Settings;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.Params;
import com.calrolin.android.model.User;
import com.calrolin.android.pay.PayCore;
import com.calrolin.android.sdks.SdkCore;
import com.calrolin.android.sdks.TalkingData;
import com.calrolin.android.sdks.XA;
import com.calrolin.android.user.UserCore;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.ResourceUtil;
import com.calrolin.android.utils.HttpUtil;
import com.calrolin.android.utils.LogUtil;
import com.calrolin.android.utils.ActivityChecker;
import com.calrolin.android.widget.FloatWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能入口类
 */
public class FuncCore {
    public interface LoginCallback {
        void onLoginSuccess(User user, boolean isQuickSignup);

        void onCancel();
    }

    public interface PayCallback {
        void onInitFinish(Msg msg);

        void onFailed(Msg msg);

        void onComplete(Order order);

        void onPayFinish(Order order);

        void onCancel();
    }

    /**
     * Shared by every payment relay below; each relay checks it for null at the moment its event
     * arrives.
     */
    private static PayCallback paycallback = null;

    /**
     * 设置支付回调
     * <p>只保留第一次设置的回调</p>
     *
     * @param callback
     */
    public static void setPayCallback(PayCallback callback) {
        if (paycallback == null) {
            paycallback = callback;
        }
    }

    /**
     * 设置开启关闭谷歌登陆
     *
     * @param isVisible
     */
    public static void setGoogleLoginVisible(boolean isVisible) {
        UserCore.setGoogleLoginVisible(isVisible);
    }

    /**
     * 设置开启关闭FaceBook登陆
     *
     * @param isVisible
     */
    public static void setFaceBookLoginVisible(boolean isVisible) {
        UserCore.setFacebookLoginVisible(isVisible);
    }

    /**
     * 不建议使用此接口
     *
     * @param context
     * @param loginCallback       登陆结果监听器
     * @param quickLogin 是否判断自动用户登陆
     */
    @Deprecated
    public static void goLoginAndInit(final Context context, final LoginCallback loginCallback, boolean quickLogin) {
        // The caller's listener hears of success before XA.send and the payment setup start, so it
        // runs even when the config fetch later fails.
        UserCore.checkLogin(context, new UserCore.UserLoginCallback() {
            @Override
            public void onLoginSuccess(User user, boolean isQuickSignup) {
                if (loginCallback != null)
                    loginCallback.onLoginSuccess(user, isQuickSignup);
                XA.send(context);
                afterLoginInit(context, loginCallback);
            }

            @Override
            public void onCancel() {
                if (loginCallback != null)
                    loginCallback.onCancel();
            }
        }, quickLogin);
    }

    /**
     * 登陆成功后会进行初始化
     * @param context
     * @param loginCallback
     */
    private static void afterLoginInit(final Context context, LoginCallback loginCallback) {
        // When no user is logged in at this point, payment is never initialized and no init result
        // is reported.
        if (UserCore.isLogin()) {
            RemoteConfig.getRemoteConfig(context, new RemoteConfig.Callback() {
                @Override
                public void onSuccess(RemoteConfig rc) {
                    initPay(context,rc);
                }

                @Override
                public void onFailed() {
                    // A config failure is reported as an init result rather than through onFailed,
                    // with code 101300 and the package name in the message.
                    String s="Can not get config:package is "+context.getPackageName();
                    LogUtil.error(s);
                    if (paycallback!=null){
                        paycallback.onInitFinish(new Msg(101300,s));
                    }
                }
            });
        }
    }

    private static void initPay(Context context,RemoteConfig rc) {
        // PayCore is keyed by the pay id from the remote config, and each of its five events is
        // passed on unchanged to paycallback.
        PayCore.init(context, rc.getPayid(), new PayCore.PayCallback() {
            @Override
            public void onInitFinish(Msg msg) {
                if (msg.isSuccess()){
                    LogUtil.info("Pay init success");
                }
                else {
                    LogUtil.error("Pay init failed:"+msg.getMsg());
                }
                if (paycallback!=null){
                    paycallback.onInitFinish(msg);
                }
            }

            @Override
            public void onFailed(Msg msg) {
                if (paycallback!=null){
                    paycallback.onFailed(msg);
                }
            }

            @Override
            public void onComplete(Order order) {
                if (paycallback!=null){
                    paycallback.onComplete(order);
                }
            }

            @Override
            public void onCancel() {
                if (paycallback!=null){
                    paycallback.onCancel();
                }
            }

            @Override
            public void onPayFinish(Order order) {
                if (paycallback!=null){
                    paycallback.onPayFinish(order);
                }
            }
        });
    }

    public static void showFloatWindow(final Activity activity) {
        Params params = new Params();
        params.addParameter("source", activity.getPackageName());
        // Asks the server for this package's button list; the reply is read as a status field plus
        // a data array holding one JSON object per view.
        HttpUtil.get("https://web.gameportal.example/mobile/floatWindow", params, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String content) {
                View[] ibs = null;
                try {
                    JSONObject obj = new JSONObject(content);
                    // Any status other than the string "OK" leaves ibs null, so no window is
                    // shown. Example: status "OK" with a two-element data array builds two views;
                    // status "FAIL" builds none.
                    if (obj.has("status") && obj.getString("status").equals("OK")) {
                        JSONArray array = obj.getJSONArray("data");
                        ibs = new View[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            ibs[i] = FloatWindow.getSysView(activity, array.getJSONObject(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showFloat(activity, ibs);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure passes an empty view list, which showFloat treats as nothing
                // to show.
                showFloat(activity);
            }
        });
    }

    /**
     * Skips the server request and shows the caller's own views.
     */
    public static void showFloatWindow(Activity activity, View... ibs) {
        showFloat(activity, ibs);
    }

    private static void showFloat(final Activity activity, final View... ibs) {
        // Null or empty input ends here, so the window is only built when at least one view
        // exists.
        if (ibs == null || ibs.length == 0) {
            return;
        }
        // FloatWindow.show runs on the activity's UI thread, whichever thread called showFloat.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatWindow.show(activity, ibs);
            }
        });
    }

    public static void destoryFloatWindow(Activity activity) {
        FloatWindow.destroy(activity);
    }

    public static void initPlugins(final Activity activity) {
        String[] plugins=null;
        try {
            Resources resources=activity.getResources();
            // Looks up the string array named mobile337v2_plugins by name; any failure here, such
            // as a missing resource, is logged and leaves plugins null, so nothing is loaded.
            int pluginId= ResourceUtil.getArrayId(activity,"mobile337v2_plugins");
            plugins=resources.getStringArray(pluginId);
        }
        catch (Exception e){
            LogUtil.error("Error get m337plugins file or mobile337v2_plugin resource");
        }
        if (plugins!=null&&plugins.length>0){
            for (String plugin:plugins){
                try {
                    // Each entry is a fully qualified class name created through its no-argument
                    // constructor; a missing or uninstantiable class is logged and the loop moves
                    // on to the next entry.
                    Class.forName(plugin).newInstance();
                } catch (ClassNotFoundException e) {
                    LogUtil.error("Plugin:"+plugin+" is not exist");
                } catch (InstantiationException | IllegalAccessException e) {
                    LogUtil.error("Plugin:"+plugin+" can not init");
                }
            }
        }
    }

    public static void onCreate(final Activity activity) {
        SdkCore.initAll(activity, Settings.isDebug());
        ActivityChecker.checkActivities(activity);
        if (Settings.isAnalyseOn()){
            final String analyse_id= Cutil.getMetaData(activity,"TALKINGDATA_APPID");
            final String channel=Cutil.getMetaData(activity,"TALKINGDATA_CHANNEL");
            // The TalkingData app id comes from manifest meta-data first, and the remote config's
            // tkdata is used only when Cutil.checkNull flags the meta-data value; the channel
            // always comes from meta-data. Example: no TALKINGDATA_APPID and tkdata "X"
            // initializes with "X"; if neither is present, only a log line is written.
            if (Cutil.checkNull(analyse_id)){
                RemoteConfig.getRemoteConfig(activity, new RemoteConfig.Callback() {
                    @Override
                    public void onSuccess(RemoteConfig rc) {
                        if(!Cutil.checkNull(rc.getTkdata())){
                            TalkingData.init(activity, rc.getTkdata(),channel);
                            LogUtil.info("Talking Data Init:"+rc.getTkdata());
                        }
                        else {
                            LogUtil.info("No Talking Data config");
                        }
                    }

                    @Override
                    public void onFailed() {
                        LogUtil.warn("can not find remote config");
                    }
                });
            }
            else {
                TalkingData.init(activity, analyse_id,channel);
                LogUtil.info("Talking Data Init:"+analyse_id);
            }
        }
    }

    /**
     * Releases the SDKs, payment state and the float window together.
     */
    public static void onDestroy(Activity activity) {
        SdkCore.onDestroy(activity);
        PayCore.dispose();
        destoryFloatWindow(activity);
    }

    public static void onStart(Activity activity) {
        SdkCore.onStart(activity);
    }

    public static void onStop(Activity activity) {
        SdkCore.onStop(activity);
    }

    /**
     * Returns SdkCore's answer on whether the back press was handled.
     */
    public static boolean onBackPressed(Activity activity) {
        return SdkCore.onBackPressed();
    }

    /**
     * Resume and pause go only to TalkingData, while start and stop go to SdkCore.
     */
    public static void onResume(Activity activity) {
        TalkingData.onResume(activity);
    }

    public static void onPause(Activity activity) {
        TalkingData.onPause(activity);
    }
}
