/*
 * Connects to the Play in-app billing service (API version 3) and runs purchases of consumable
 * items for a singleton payment channel. init binds the service; once it connects, the callback
 * confirms billing support, re-verifies still-owned purchases through check, fills the SKU detail
 * cache and notifies the listener. order launches the buy flow, and handleResult receives its
 * activity result. Both handleResult and check pass receipts to verifyPurchase, which posts the
 * receipt and signature to the verify endpoint and consumes the item when the server answers
 * "success". Requests carrying gross, description and uid are kept in a persistent pending store,
 * which setContext resends.
 */
package com.calrolin.android.pay.sub;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.calrolin.android.MsgFactory;
import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Params;
import com.calrolin.android.pay.PayCenter;
import com.calrolin.android.pay.PayCore;
import com.calrolin.android.utils.AnalyticsUtil;
import com.calrolin.android.utils.ByteEncoder;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.HttpUtil;
import com.calrolin.android.utils.LogUtil;
import com.calrolin.android.utils.PendingStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton channel. setContext must run before init, because init and the connection callback
 * read context. setContext also creates the pending store that verifyPurchase writes to.
 */
public class GooglePlay extends BaseChannel {

    /**
     * Receives the outcome of init, but only while a listener is set and the config has this
     * channel open.
     */
    public interface initGooglePlayListener {

        void initSuccess();

        void initFailed(String failureInfo);
    }

    /**
     * Created lazily by getInstance on first use.
     */
    private static GooglePlay instance = null;

    private Context context = null;

    /**
     * Set when the service connects and cleared on disconnect or dispose; isInit treats null as
     * not initialized.
     */
    private IInAppBillingService billingService;

    private initGooglePlayListener initGooglePlayListener;

    /**
     * Set only after isBillingSupported returns 0 for in-app items; cleared by dispose.
     */
    private boolean billingSupported = false;

    /**
     * Maps the app's product id to the store SKU; filled by bindSKU and searched in reverse by
     * findProductId.
     */
    private Map<String, String> skuMap = null;

    /**
     * Keyed by the SKU from each detail JSON; querySkuDetails adds or overwrites entries and
     * nothing removes them.
     */
    private Map<String, GooglePlay.SkuDetails> skuDetailsMap = null;

    private ServiceConnection serviceConnection;

    /**
     * Passed to every billing call except consumePurchase, which passes the literal 3.
     */
    private static final int APIVER = 3;

    /**
     * Stored verify requests: a random UUID key maps to the URL-encoded params.
     */
    private PendingStore<String, String> pendingOrders;

    private GooglePlay() {
        skuMap = new HashMap<String, String>();
        skuDetailsMap = new HashMap<String, GooglePlay.SkuDetails>();
    }

    public static GooglePlay getInstance() {
        if (instance == null) {
            instance = new GooglePlay();
        }

        return instance;
    }

    /**
     * Creating the store here must come before any purchase is verified; every stored request is
     * resent at once.
     */
    public void setContext(Context context) {
        this.context = context;
        pendingOrders = PendingStore.of(this.context, PayCore.GOOGLE_PLAY);
        retryPendingOrders();
    }


    /**
     * Returns silently if already initialized, or if the config is missing or has this channel
     * closed; in those cases the listener is not called. Otherwise it binds to the billing
     * service, and the result arrives later through the connection callback.
     */
    public void init(initGooglePlayListener initGooglePlayListener) {
        if (isInit()) {
            return;
        }
        if (PayCenter.getConfig() == null || !PayCenter.getConfig().isGooglePlayOpen()) {
            return;
        }
        this.initGooglePlayListener = initGooglePlayListener;

        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.info("Billing service disconnected.");
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                LogUtil.info("Billing service connected.");
                LogUtil.verbose("Pak" + context.getPackageName());
                billingService = IInAppBillingService.Stub.asInterface(service);
                String packageName = context.getPackageName();
                try {
                    // A nonzero response leaves billingSupported false, so isInit keeps returning
                    // false and order refuses to start.
                    int response = billingService.isBillingSupported(GooglePlay.APIVER, packageName, "inapp");
                    if (response != 0) {

                        onInitError(response, "Error checking for billing v3 support.");
                        return;
                    } else {

                        billingSupported = true;
                    }
                } catch (RemoteException e) {
                    // -1001 matches "Remote exception during initialization" in getResponseDesc.
                    onInitError(-1001, "RemoteException while setting up in-app billing.");
                    e.printStackTrace();
                    return;
                }

                LogUtil.info("Billing service finish connected.");

                // These run only once billingSupported is true, because check needs isInit and
                // querySkuDetails needs billingService. Owned purchases from earlier sessions are
                // re-verified before the listener hears of success.
                check();
                querySkuDetails();
                notifyInitSuccess();
            }
        };

        Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending"); // a service intent must be explicit
        // Binds only when some service answers the intent; otherwise reports code 3, which
        // getResponseDesc maps to "Billing Unavailable".
        if (!context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            context.bindService(serviceIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        } else {
            onInitError(3, "Billing service unavailable on device.");
        }
    }

    /**
     * Keyed by product id, so binding the same product id again replaces its SKU; several product
     * ids may share one SKU.
     */
    public void bindSKU(String SKU, String productid) {
        skuMap.put(productid, SKU);
    }

    /**
     * Reverse lookup that returns the first product id whose SKU matches, in HashMap iteration
     * order, or "" when none does. Example: with {"gem100" -> "sku_a"}, findProductId("sku_a")
     * returns "gem100".
     */
    private String findProductId(String sku) {
        if (skuMap.containsValue(sku)) {
            Iterator<String> iterator = skuMap.keySet().iterator();
            String key = "";
            while (iterator.hasNext()) {
                key = iterator.next();
                if (skuMap.get(key).equals(sku)) {
                    return key;
                }
            }
        }

        return "";
    }

    @Override
    public void order(Activity activity) {
        // Reports the pay start before any check, so it is sent even for attempts that fail below.
        AnalyticsUtil.sendPayStart(this.getChannels().getChannel() + ":" + getAttribute("gross") + getAttribute("currency"));
        // Each failure path below reports a message; the init and binding failures also close the
        // activity.
        if (!isInit()) {
            LogUtil.warn("Not INIT");
            reportMsg(MsgFactory.initNotCompleteMsg(101000, "GooglePlay order()"));
            activity.finish();
            return;
        }

        if (!canOrder("GooglePlay Order")) {
            return;
        }

        String productId = getAttribute("productId");
        String sku = skuMap.get(productId);
        if (sku == null) {
            LogUtil.warn("Product ID NOT Bind SKU");
            activity.finish();
            reportMsg(MsgFactory.productIdUnboundMsg(
                    103000, "GooglePlay order()"));
            finishPay();
            return;
        }
        // Appends the localized price to the description attribute, so the description later sent
        // with the verify request carries it.
        appendSkuDescription(sku);
        String payload = this.buildPayload();

        try {
            LogUtil.info("begin pay");
            Bundle buyIntentBundle = billingService.getBuyIntent(APIVER, context.getPackageName(), sku, "inapp", payload);

            // Any nonzero response ends the attempt with message code 103900, the same code each
            // exception handler below uses.
            int response = getResponseCode(buyIntentBundle);
            if (response != 0) {
                LogUtil.error("Unable to buy item, Error response: " + getResponseDesc(response));
                reportMsg(new Msg(103900, "Unable to buy item Error response: " + getResponseDesc(response)));
                activity.finish();
                finishPay();
            } else {
                // Request code 10001 must match the one handleResult accepts, or the result is
                // dropped there.
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        10001, new Intent(), 0, 0, 0);
            }

        } catch (RemoteException e) {
            LogUtil.error("RemoteException while launching purchase flow for sku " + sku);
            reportMsg(new Msg(103900, "Remote exception while starting purchase flow"));
            activity.finish();
            finishPay();
        } catch (IntentSender.SendIntentException e) {
            LogUtil.error("SendIntentException while launching purchase flow for sku " + sku);
            reportMsg(new Msg(103900, "Failed to send intent."));
            activity.finish();
            finishPay();

        } catch (Exception e) {
            LogUtil.error("Pay falied " + sku);
            reportMsg(new Msg(103900, "Pay falied " + e.getMessage()));
            activity.finish();
            e.fillInStackTrace();
            finishPay();
        }

    }

    /**
     * Re-verifies each in-app purchase the service still reports as owned; an item stays owned
     * until consume succeeds, so this retries verification for purchases whose earlier attempt
     * never completed. Returns early without init or uid, since uid goes into the verify params.
     */
    public void check() {
        if (!isInit()) {
            return;
        }
        if (Cutil.checkNull(new String[]{PayCenter.getUid()})) {
            return;
        }
        LogUtil.info("GooglePlay start check");
        try {
            String continueToken = null;
            do {
                // A null continuation token asks for the first page of owned items.
                Bundle p = billingService.getPurchases(APIVER, context.getPackageName(), "inapp", null);
                int response = getResponseCode(p);
                if (response != 0) {
                    return;
                }

                if (!p.containsKey("INAPP_PURCHASE_ITEM_LIST")
                        || !p.containsKey("INAPP_PURCHASE_DATA_LIST")
                        || !p.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                    LogUtil.error("Bundle returned from getPurchases() doesn't contain required fields.");
                }

                ArrayList<String> purchaseDataList = p.getStringArrayList(
                        "INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = p.getStringArrayList(
                        "INAPP_DATA_SIGNATURE_LIST");

                // The data and signature lists are paired by index; a pair with either element
                // null is skipped.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    if (purchaseData == null || signature == null) {
                        continue;
                    }

                    // Only gkey, uid and role are set. verifyPurchase therefore fills product_id
                    // by reverse SKU lookup, and without gross and description it does not store
                    // the request as pending.
                    Params params = new Params();
                    params.addParameter("gkey", PayCenter.getAppKey());
                    params.addParameter("uid", PayCenter.getUid());
                    params.addParameter("role", PayCenter.getRoleId());
                    verifyPurchase(purchaseData, signature, params);
                }
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean isInit() {

        // True only when the config exists, this channel is open, billing support was confirmed
        // and the service is still bound. A disconnect nulls billingService without resetting
        // billingSupported, which is still enough to make this false.
        LogUtil.verbose("hasInited" + billingSupported);
        return PayCenter.getConfig() != null && PayCenter.getConfig().isGooglePlayOpen() && billingSupported && billingService != null;
    }

    @Override
    public boolean needShow() {
        // The warning only logs; the result still depends on init and a bound SKU for the current
        // productId.
        if (Cutil.checkNull(skuMap.get(getAttribute("productId")))) {
            LogUtil.warn("This product " + getAttribute("productId") + " can not be show");
        }
        return isInit() && !Cutil.checkNull(skuMap.get(getAttribute("productId")));
    }

    @Override
    public Channels getChannels() {
        // A new Channels object is built on each call; order reads its channel name for analytics.
        Channels channels = new Channels("Google Play", "http://img.vendor.example/payment/pay/mobile/v2/googleplay2.png", "In-app Billing", "self", "googleplay");
        channels.setSelfPay(true);
        return channels;
    }

    /**
     * 获取指令执行结果代码
     */
    private int getResponseCode(Bundle intent) {
        // A missing code counts as success and a Long is narrowed to int. Any other type throws
        // RuntimeException, which the generic catch blocks in order and querySkuDetails absorb.
        Object code = intent.get("RESPONSE_CODE");
        if (code == null) {
            LogUtil.warn("Bundle with null response code, assuming OK (known issue)");
            return 0;
        }
        if (code instanceof Integer) {
            return ((Integer) code).intValue();
        } else if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        } else {
            LogUtil.error("Unexpected type for bundle response code.");
            LogUtil.error(code.getClass().getName());
            throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
        }
    }

    /**
     * 获取指令执行结果代码
     */
    private int getResponseCode(Intent intent) {
        // Same rules as the Bundle variant, applied to the result intent's extras.
        Object code = intent.getExtras().get("RESPONSE_CODE");
        if (code == null) {
            LogUtil.error("Intent with no response code, assuming OK (known issue)");
            return 0;
        }
        if (code instanceof Integer) {
            return ((Integer) code).intValue();
        } else if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        } else {
            LogUtil.error("Unexpected type for intent response code.");
            LogUtil.error(code.getClass().getName());
            throw new RuntimeException("Unexpected type for intent response code: " + code.getClass().getName());
        }
    }


    /**
     * Codes at or below -1000 index the helper table by -1000 - code, codes 0 through 8 index the
     * service table, and anything else gets an Unknown suffix. Example: -1003 gives index 3,
     * "-1003:Purchase signature verification failed". -1011 gives index 11, past the 11-entry
     * table, so it returns "-1011:Unknown IAB Helper Error". 9 returns "9:Unknown".
     */
    public static String getResponseDesc(int code) {
        String[] iab_msgs = ("0:OK/1:User Canceled/2:Unknown/" + "3:Billing Unavailable/4:Item unavailable/" + "5:Developer Error/6:Error/7:Item Already Owned/" + "8:Item not owned").split("/");
        String[] iabhelper_msgs = ("0:OK/-1001:Remote exception during initialization/" + "-1002:Bad response received/" + "-1003:Purchase signature verification failed/" + "-1004:Send intent failed/" + "-1005:User cancelled/" + "-1006:Unknown purchase response/" + "-1007:Missing token/" + "-1008:Unknown error/" + "-1009:Subscriptions not available/" + "-1010:Invalid consumption attempt").split("/");

        if (code <= -1000) {
            int index = -1000 - code;
            if (index >= 0 && index < iabhelper_msgs.length) {
                return iabhelper_msgs[index];
            } else {
                return String.valueOf(code) + ":Unknown IAB Helper Error";
            }
        } else if (code < 0 || code >= iab_msgs.length) {
            return String.valueOf(code) + ":Unknown";
        } else {
            return iab_msgs[code];
        }
    }

    // 用于处理返回消息
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        // Returns false, after finishPay, only for request codes other than 10001. Only RESULT_OK
        // with response 0 and both purchase data and signature present goes on to verification;
        // the other outcomes are only logged.
        LogUtil.verbose("handler result");
        if (requestCode != 10001) {
            finishPay();
            return false;
        } else {
            // 没有收到反馈结果
            if (data == null) {
                LogUtil.error("Null data in IAB activity result.");
            } else {
                int responseCode = getResponseCode(data);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                // 付款成功
                if (resultCode == Activity.RESULT_OK && responseCode == 0) {

                    if (purchaseData == null || dataSignature == null) {
                        LogUtil.error("BUG: either purchaseData or dataSignature is null.");
                        LogUtil.verbose("Extras: " + data.getExtras().toString());
                        return true;
                    }
                    // The order is marked paid as soon as the store reports success, before the
                    // server's verification reply arrives.
                    markPaid();
                    Params params = new Params();
                    params.addParameter("gkey", PayCenter.getAppKey());
                    params.addParameter("uid", PayCenter.getUid());
                    params.addParameter("role", PayCenter.getRoleId());

                    // These attributes let verifyPurchase keep the request as pending; product_id
                    // is already set, so no reverse SKU lookup happens.
                    params.addParameter("gross", getAttribute("gross"));
                    params.addParameter("amount", getAttribute("vamount"));
                    params.addParameter("product_id", getAttribute("productId"));
                    params.addParameter("custom_data", getAttribute("customData"));
                    params.addParameter("currency", getAttribute("currency"));
                    params.addParameter("description", getAttribute("description"));
                    verifyPurchase(purchaseData, dataSignature, params);

                } else if (resultCode == Activity.RESULT_OK) {
                    LogUtil.warn("Result code was OK but in-app billing response was not OK:" + getResponseDesc(responseCode));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtil.verbose("Purchase canceled - Response: " + getResponseDesc(responseCode));
                } else {
                    LogUtil.error("Purchase failed. Result code: " + Integer.toString(resultCode) + ". Response: " + getResponseDesc(responseCode));
                }
            }
        }

        finishPay();
        return true;
    }

    /**
     * Consuming makes the SKU purchasable again. It throws for non-inapp types, a missing token, a
     * nonzero service response or a RemoteException; on success it calls PayCore.check(1000L).
     */
    private void consume(final PurchaseInfo itemInfo) throws Exception {
        LogUtil.verbose("consume:" + itemInfo.getProductId());

        if (!itemInfo.getType().equals("inapp")) {
            LogUtil.error("Items of type '" + itemInfo.type + "' can't be consumed.");
            throw new Exception("Items of type '" + itemInfo.type + "' can't be consumed.");
        }

        String token = itemInfo.getToken();
        String skusoda = itemInfo.getProductId();
        if (token == null || token.equals("")) {
            LogUtil.error("PurchaseInfo is missing token for sku: " + skusoda + " " + itemInfo);
            throw new Exception("PurchaseInfo is missing token for sku: " + skusoda + " " + itemInfo);
        }

        try {
            // The literal 3 equals APIVER.
            int response = billingService.consumePurchase(3, context.getPackageName(), token);
            if (response != 0) {
                LogUtil.error("Error consuming sku " + response);
                throw new Exception("Error consuming sku " + skusoda);
            }

            LogUtil.verbose("Successfully consumed sku: " + skusoda);
            PayCore.check(1000L);

        } catch (RemoteException e) {
            LogUtil.error("Remote exception while consuming. PurchaseInfo: " + itemInfo);
            throw new Exception("Remote exception while consuming. PurchaseInfo: " + itemInfo);
        }

    }


    /**
     * Adds the receipt and signature, parses the receipt for its SKU and, if the caller gave no
     * product_id, fills it by reverse lookup. The request is stored as pending only with gross,
     * description and uid present, and only if identical URL-encoded params are not already
     * stored. A "success" reply consumes the purchase, and any other reply reports a signature
     * failure.
     */
    private void verifyPurchase(String receipt, String signature, Params params) {
        params.addParameter("data", receipt);
        params.addParameter("sign", signature);
        try {
            // A receipt that is not valid JSON throws here, so nothing is stored or posted for it.
            final PurchaseInfo purchase = new PurchaseInfo("inapp", receipt, signature);
            if (!params.getMap().containsKey("product_id")) {
                params.addParameter("product_id", findProductId(purchase.getProductId()));
            }
            if (params.hasKey("gross")
                    && params.hasKey("description")
                    && params.hasKey("uid")) {
                if (!pendingOrders.containsValue(params.toUrl())) {
                    pendingOrders.put(UUID.randomUUID().toString(), params.toUrl());
                }
            }

            HttpUtil.post(getVerifyUrl(), params, new HttpUtil.StringCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    if (responseBody.equals("success")) {
                        try {
                            // Exceptions from consume are printed and not reported, so the item
                            // stays owned and check will verify it again.
                            consume(purchase);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    } else {
                        reportMsg(MsgFactory.signatureFailedMsg());
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取商品本地化信息
     */
    private void appendSkuDescription(String sku) {
        // Example: description "Gems" and price "$0.99" become "Gems#$0.99". Without details for
        // the SKU, the description is left unchanged.
        SkuDetails details = getSkuDetails(sku);
        if (details != null) {
            String temp = details.getPrice();
            String description = getAttribute("description") + "#" + temp;
            setAttribute("description", description);
        }
    }

    /**
     * 获取商品信息并缓存
     * 缓存中若无该商品信息则新建一个缓存
     */
    private SkuDetails getSkuDetails(String productId) {
        // The argument is a SKU. A cache miss re-queries every bound SKU, not just this one, and
        // returns null if the store still gives no detail for it.
        if (!skuDetailsMap.containsKey(productId)) {
            querySkuDetails();
        }

        if (skuDetailsMap.containsKey(productId)) {
            return skuDetailsMap.get(productId);
        }

        return null;
    }

    /**
     * 向IAP发送请求获取商品本地化信息
     */
    private void querySkuDetails() {
        // Collects the SKU of each bound product; a SKU shared by several products appears more
        // than once.
        ArrayList<String> skuList = new ArrayList<String>();
        Iterator<String> iterator = skuMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            skuList.add(skuMap.get(key));
        }

        // An empty list is only logged; the request is still sent.
        if (skuList.size() == 0) {
            LogUtil.warn("queryPrices: nothing to do because there are no SKUs.");
        }

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        try {
            Bundle skuDetails = billingService.getSkuDetails(APIVER, context.getPackageName(), "inapp", querySkus);

            // A bundle without DETAILS_LIST holds an error code or nothing; either case only logs
            // and leaves the cache unchanged.
            if (!skuDetails.containsKey("DETAILS_LIST")) {
                int response = getResponseCode(skuDetails);
                if (response != 0) {
                    LogUtil.error("getSkuDetails() failed: " + getResponseDesc(response));
                } else {
                    LogUtil.error("getSkuDetails() returned a bundle with neither an error nor a detail list.");
                }
            } else {
                ArrayList<String> skuDetailsJsonList = skuDetails.getStringArrayList("DETAILS_LIST");
                // A malformed entry throws out of this loop, so the entries before it stay cached
                // and the later ones are skipped.
                for (String thisResponse : skuDetailsJsonList) {
                    SkuDetails d = new SkuDetails("inapp", thisResponse);
                    // Entries are keyed by the SKU from the detail JSON. getSkuDetails looks them
                    // up by SKU.
                    skuDetailsMap.put(d.getProductId(), d);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Built from one detail JSON string. optString yields "" for missing fields, so getProductId
     * and getPrice never return null.
     */
    class SkuDetails {

        String itemType;
        String json;

        //		"productId" : "com.example.app.alphabet_a",
//		 "type" : "inapp",
//		 "price" : "$0.99",
//		 "title" : "Alphabet (A)",
//		 "description" : "Alphabetic character A"
        String type;
        String productId;
        String price;
        String title;
        String description;

        public SkuDetails(String itemType, String json) throws JSONException {
            this.itemType = itemType;
            this.json = json;
            JSONObject obj = new JSONObject(this.json);

            this.productId = obj.optString("productId");
            this.type = obj.optString("type");
            this.price = obj.optString("price");
            this.title = obj.optString("title");
            this.description = obj.optString("description");
        }

        public String getProductId() {
            return productId;
        }


        public String getPrice() {
            return price;
        }

        @Override
        public String toString() {
            return "SkuDetails:" + json;
        }
    }

    /**
     * Built from one purchase receipt JSON string; missing numeric fields become 0 and missing
     * strings become "".
     */
    class PurchaseInfo {

        String type;
        String orderId;
        String packageName;
        String productId;
        long purchaseTime;
        int purchaseState;
        String developerPayload;
        String token;
        String signature;
        String json;

        public PurchaseInfo(String type, String json, String signature) throws JSONException {
            this.type = type;
            this.json = json;
            JSONObject o = new JSONObject(this.json);
            this.orderId = o.optString("orderId");
            this.packageName = o.optString("packageName");
            this.productId = o.optString("productId");
            this.purchaseTime = o.optLong("purchaseTime");
            this.purchaseState = o.optInt("purchaseState");
            this.developerPayload = o.optString("developerPayload");
            // Reads "token" and falls back to "purchaseToken" when it is absent.
            this.token = o.optString("token", o.optString("purchaseToken"));
            this.signature = signature;
        }

        public String getType() {
            return type;
        }

        public String getProductId() {
            return productId;
        }

        public String getToken() {
            return token;
        }

        @Override
        public String toString() {
            return "PurchaseInfo(type:" + type + "):" + json;
        }
    }

    private String buildPayload() {
        // Example: gross 0.99, currency USD, vamount 100 and customData abc give
        // "LOAD*0.99*USD*100*abc" before encoding. getBytes uses the platform default charset.
        String payload = "LOAD*" + getAttribute("gross") + "*" + getAttribute("currency") + "*" + getAttribute("vamount") + "*" + getAttribute("customData");
        return ByteEncoder.encode(payload.getBytes());
    }

    private void onInitError(int errorCode, String errorMessage) {
        // Always logs, but tells the listener only when one is set and the channel is still open
        // in config.
        if (initGooglePlayListener != null && PayCenter.getConfig() != null && PayCenter.getConfig().isGooglePlayOpen()) {
            initGooglePlayListener.initFailed(errorMessage);
        }
        LogUtil.error(errorMessage);
    }

    private void notifyInitSuccess() {
        if (initGooglePlayListener != null && PayCenter.getConfig() != null && PayCenter.getConfig().isGooglePlayOpen()) {
            initGooglePlayListener.initSuccess();
            LogUtil.info("GooglePlay init success");
        }
    }

    private void reportMsg(Msg msg) {
        // Every failure message from this channel goes to PayCenter.notifyFailed.
        PayCenter.notifyFailed(msg);
    }

    private String getVerifyUrl() {
        return "https://pay.vendor.example/api/index/act/mobile_verify_googleplay";
    }

    public void dispose() {
        // Clearing this first turns isInit false, so init can run again and build a new
        // connection. The service is unbound only if it had connected.
        billingSupported = false;
        if (billingService != null) {
            if (context != null && serviceConnection != null)
                context.unbindService(serviceConnection);
            billingService = null;
        }
        serviceConnection = null;
    }

    private void retryPendingOrders() {
        // Posts each stored request to the verify endpoint and removes its entry on a "success"
        // reply. It does not consume; that happens when check verifies the still-owned purchase.
        for (Map.Entry<String, String> entry : pendingOrders.entrySet()) {
            HttpUtil.post(getVerifyUrl(), Params.parse(entry.getValue()), new HttpUtil.StringCallback() {
                @Override
                public void onSuccess(String content) {
                    if ("success".equals(content)) {
                        pendingOrders.remove(entry.getKey());
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {

                }
            });
        }
    }
}
