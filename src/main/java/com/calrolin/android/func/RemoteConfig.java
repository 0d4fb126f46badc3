/*
 * Holds the server-side settings for this app package and fetches them at most once successfully
 * per process: the first good response is kept in a static field and handed to later callers
 * without another request. ModelFactory fills the fields from the response's val object, matching
 * each @ModelMeta key to a field. Failures are not cached, so the next call tries the network
 * again.
 */
package com.calrolin.android.func;

import android.content.Context;

import com.calrolin.android.model.Model;
import com.calrolin.android.model.ModelFactory;
import com.calrolin.android.model.ModelMeta;
import com.calrolin.android.model.Params;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig extends Model {
    /**
     * Process-wide cache; stays null until a response with status 1 parses, and nothing in this
     * class resets it.
     */
    private static RemoteConfig rc = null;
    @ModelMeta("gameid")
    private String gameid = null;
    @ModelMeta("supportkey")
    private String supportkey = null;
    @ModelMeta("gkey")
    private String gkey = null;
    @ModelMeta("payid")
    private String payid = null;
    @ModelMeta("supportemail")
    private String supportemail = null;
    @ModelMeta("ga")
    private String ga = null;
    @ModelMeta("tkdata")
    private String tkdata = null;

    public static void getRemoteConfig(Context context, final Callback callback) {
        // Returns without any callback when Cutil.checkNull flags the context or the callback.
        if (Cutil.checkNull(context, callback)) {
            return;
        }
        if (rc != null) {
            // A cached config is delivered at once, on the caller's thread, with no request.
            callback.onSuccess(rc);
        } else {
            final String packageName = context.getPackageName();
            Params params = new Params();
            params.addParameter("source", packageName);
            HttpUtil.get("https://web.gameportal.example/mobile/config", params, new HttpUtil.StringCallback() {
                @Override
                public void onSuccess(String content) {
                    try {
                        JSONObject body = new JSONObject(content);
                        // Only a numeric status of 1 is accepted. Example: status 1 with a val
                        // object holding payid "p" caches a config whose getPayid() is "p"; any
                        // other status leaves rc null and ends in onFailed.
                        if (body.has("status") && body.getInt("status") == 1) {
                            rc = (RemoteConfig) ModelFactory.createByJson(body.getJSONObject("val"), RemoteConfig.class);
                        }
                    } catch (JSONException e) {
                        // a malformed response is reported through onFailed below
                    }
                    // Reads the shared cache rather than a local variable, so a config cached by
                    // an earlier call still yields onSuccess.
                    if (rc != null) {
                        callback.onSuccess(rc);
                    } else {
                        callback.onFailed();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    callback.onFailed();
                }
            });
        }
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getSupportkey() {
        return supportkey;
    }

    public void setSupportkey(String supportkey) {
        this.supportkey = supportkey;
    }

    public String getGkey() {
        return gkey;
    }

    public void setGkey(String gkey) {
        this.gkey = gkey;
    }

    public String getPayid() {
        return payid;
    }

    public void setPayid(String payid) {
        this.payid = payid;
    }

    public String getSupportemail() {
        return supportemail;
    }

    public void setSupportemail(String supportemail) {
        this.supportemail = supportemail;
    }

    public String getGa() {
        return ga;
    }

    public void setGa(String ga) {
        this.ga = ga;
    }

    public String getTkdata() {
        return tkdata;
    }

    public void setTkdata(String tkdata) {
        this.tkdata = tkdata;
    }

    /**
     * Receives either the config or a bare failure that carries no reason.
     */
    public interface Callback {
        void onSuccess(RemoteConfig rc);

        void onFailed();
    }
}
