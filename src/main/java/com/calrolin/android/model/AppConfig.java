/*
 * Fetches the app's payment configuration from a remote endpoint and turns the JSON reply into an
 * AppConfig that callers read through getters. setContext stores a static Context, and getConfig
 * later uses it to add the SIM's IMSI and the connection type to the request, so setContext should
 * be called first. getConfig sends an asynchronous GET through HttpUtil and passes the
 * configListener one of three results. It gets a populated AppConfig, an AppConfig holding only
 * the defaults when status is not "ok", or null when the request fails or the reply cannot be
 * parsed. The constructor is private, so instances are built only inside that callback; afterwards
 * showAllChannels and setHiddenChannel can adjust them locally.
 */
package com.calrolin.android.model;

import android.content.Context;

import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.HttpUtil;
import com.calrolin.android.utils.LogUtil;
import com.calrolin.android.utils.SimUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request the application config
 *
 */
public class AppConfig extends Model {

    /**
     * 配置文件接口
     */
    private static final String CONFIG_URL = "https://pay.gamepay.example/api/index/act/mobile_get_config";

    /**
     * Shared by every call to getConfig and stays null until setContext is called; while null, the
     * imsi parameter is left out.
     */
    private static Context context = null;

    /**
     * 被隐藏的渠道
     */
    private List<String> hiddenChannels = new ArrayList<String>();

    /**
     * 是否启用缓存 默认false - 不启动
     */
    private boolean cacheData = false;

    /**
     * 是否显示 google play 默认true - 显示
     */
    private boolean openGooglePlay = true;

    /**
     * 是否显示所有渠道  默认false - 不显示全部
     */
    private boolean showAll = false;
    /**
     * 显示pcpay
     */
    private boolean pcpay = false;
    /**
     * 是否显示 packages
     */
    private boolean show = false;
    
    /**
     * fortumo
     */
    private String fortumostr = null;
    
    /**
     * tstore id
     */
    private String tstoreid = null;
    
    /**
     * ktid
     */
    private String ktid = null;
    /**
     * naver
     */
    private String naverstr = null;
    /**
     * should not allow user to create directly
     */
    private AppConfig() {

    }

    /**
     * Receives the result of getConfig; a null argument means the request failed or its JSON could
     * not be parsed.
     */
    public interface configListener {
        void onFinish(AppConfig config);
    }

    /**
     * set context if is available
     *
     * @param _context activity
     */
    public static void setContext(Context _context) {
        context = _context;
    }

    /**
     * 向服务器请求设置
     *
     * @param appkey app key
     * @param l Callback
     */
    public static void getConfig(String appkey, final configListener l) {
        LogUtil.info("Init Config");
        Params p = new Params();
        p.addParameter("appkey", appkey);
        // The imsi parameter is sent only when a Context has been set and the SIM reports a
        // non-null IMSI.
        if (context != null && SimUtil.getImsi(context) != null)
            p.addParameter("imsi", SimUtil.getImsi(context));

        // Any connection other than Wi-Fi is reported as "3g".
        if (SimUtil.isWifi(context)) {
            p.addParameter("connect", "wifi");
        } else {
            p.addParameter("connect", "3g");
        }

        HttpUtil.get(CONFIG_URL, p, new HttpUtil.StringCallback() {
            @Override
            public void onSuccess(String s) {
                AppConfig config = null;

                try {
                    JSONObject json = new JSONObject(s);
                    // The config is created before the status check, so a reply whose status is
                    // missing or not "ok" still yields an AppConfig with only the defaults rather
                    // than null.
                    config = new AppConfig();

                    if (json.has("status") && json.getString("status").equalsIgnoreCase("ok")) {
                        // With status "ok", a missing or non-object "val" throws JSONException,
                        // and the listener then receives null.
                        JSONObject val = json.getJSONObject("val");
                        
                        if (val.has("hidden")) {
                            JSONArray jas = val.getJSONArray("hidden");
                            config.hiddenChannels.clear();

                            for (int i = 0; i < jas.length(); i++) {
                                LogUtil.verbose("Channel " + jas.getString(i) + " has bean hidden.");
                                config.hiddenChannels.add(jas.getString(i));
                            }
                            
                        }

                        // Each flag below leaves its default only for one exact value, compared
                        // case-insensitively; for example cache "OPEN" turns caching on, while any
                        // other value keeps it false.
                        if (val.has("cache") && val.getString("cache").equalsIgnoreCase("open")) {
                            LogUtil.info("Cache is been opened");
                            config.cacheData = true;
                        }

                        if (val.has("googleplay") && val.getString("googleplay").equalsIgnoreCase("off")) {
                            LogUtil.info("Google Play is bean closed");
                            config.openGooglePlay = false;
                        }
                        if (val.has("channels") && val.getString("channels").equalsIgnoreCase("all")) {
                            LogUtil.info("show All Channels");
                            config.showAll = true;
                        }
                        
                        if (val.has("pcpay") && val.getString("pcpay").equalsIgnoreCase("on")) {
                            LogUtil.info("PC Can Pay");
                            config.pcpay = true;
                        }
                        
                        if (val.has("show") && val.getString("show").equalsIgnoreCase("on")) {
                            LogUtil.info("Show Packages");
                            config.show = true;
                        }

                        // String settings are kept unless their value is "none" in any case; when
                        // the key is absent or "none", the getter returns null.
                        if (val.has("fortumo") && !val.getString("fortumo").equalsIgnoreCase("none")) {
                            LogUtil.info("Fortumo Enabled");
                            config.fortumostr = val.getString("fortumo");
                        }

                        if (val.has("tstoreid") && !val.getString("tstoreid").equalsIgnoreCase("none")) {
                            config.tstoreid = val.getString("tstoreid");
                        }

                        if (val.has("ktid") && !val.getString("ktid").equalsIgnoreCase("none")) {
                            config.ktid = val.getString("ktid");
                        }

                        
                        if (val.has("naver") && !val.getString("naver").equalsIgnoreCase("none")) {
                        	config.naverstr = val.getString("naver");
                        }
                        
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error discards the partly filled config, so callers never see
                    // settings that were only half applied.
                    config = null;
                }

                LogUtil.verbose("Init Config Finish:" + (!Cutil.checkNull(config)));
                l.onFinish(config);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                // A failed request is reported the same way as a parse error, with null.
                l.onFinish(null);
            }

        });
    }

    /**
     * 渠道是否被隐藏
     *
     * @param channelName 渠道名
     * @return true 如果被隐藏
     */
    public boolean isChannelHidden(String channelName) {
    	// Exact, case-sensitive match against the server's hidden list plus any names added
    	// through setHiddenChannel.
    	return hiddenChannels.contains(channelName);
    }

    public boolean cache() {
        return cacheData;
    }

    /**
     * 是否显示google play
     * @return
     */
    public boolean isGooglePlayOpen() {
        return openGooglePlay;
    }

    /**
     * 显示所有渠道除去被隐藏的
     */
    public void showAllChannels() {
        // Local override only; it does not clear the hidden list, which isChannelHidden still
        // reports.
        showAll = true;
    }
    
    /**
     * 显示全部
     * @return
     */
    public boolean isShowAll() {
    	return showAll;
    }
    
    public void setHiddenChannel(String name){
    	// Duplicates are not checked, so a name can appear more than once; contains still answers
    	// correctly.
    	hiddenChannels.add(name);
    }

    public boolean canPayByPC(){
        return pcpay;
    }
    
    public boolean isShowPackages(){
        return show;
    }

    public String getFortumo() {
    	return fortumostr;
    }
    
    public String getTstoreID() {
    	return tstoreid;
    }

    public String getKTid() {
    	return ktid;
    }

    public String getNaver() {
		return naverstr;
	}

}
