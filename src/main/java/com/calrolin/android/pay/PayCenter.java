/*
 * Runs a payment SDK's startup, channel listing and ordering through static state that every
 * caller shares. init starts a chain in advanceInit: app config, then the channel list (from a
 * preferences cache or the server), then packages and per-store product IDs when the config shows
 * packages, then store SDK setup. Each async callback re-enters advanceInit, which picks the first
 * step whose flag is unset, and the first failure ends the chain through onInitFinish. Later calls
 * read that state: getAvailableChannels merges server channels with registered channel objects,
 * placeOrder copies order data into those objects and opens the payment activity, and checkOrder
 * polls, confirms and reports paid orders.
 */
package com.calrolin.android.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calrolin.android.MsgFactory;
import com.calrolin.android.Settings;
import com.calrolin.android.id.Zone;
import com.calrolin.android.model.AppConfig;
import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Iaps;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.Packages;
import com.calrolin.android.model.Params;
import com.calrolin.android.pay.sub.BaseChannel;
import com.calrolin.android.pay.sub.GooglePlay;
import com.calrolin.android.utils.AnalyticsUtil;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.HttpUtil;
import com.calrolin.android.utils.LogUtil;
import com.calrolin.android.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付中心
 * 负责商品请求、支付通道、用户数据、订单信息的维护,
 * 提供与支付相关的公共API
 */
public class PayCenter {
	// 待初始化数据
	private static boolean configLoaded = false;
	/**
	 * Each flag marks one finished init step. advanceInit tests them in order and skips any step
	 * whose flag is set, and resetInitState clears all four before a new run.
	 */
	private static boolean channelsLoaded = false;
	private static boolean packagesLoaded = false;
	private static boolean sdksReady = false;
	
	// 基础数据
	private static ArrayList<Channels> channels = new ArrayList<Channels>();
	/**
	 * Keyed by channel name. The keys are matched against the config's hidden-channel list, and
	 * registering the same key again replaces the earlier object.
	 */
	private static Map<String, BaseChannel> payChannels = new HashMap<String, BaseChannel>();
	/**
	 * Filled by parsePackages from the "map" object of the packages reply, using the same keys as
	 * that object, and cleared before each refill.
	 */
	private static Map<String, Packages> packages = new HashMap<String, Packages>();
	
	// 商品ID
	private static List<Iaps> twmIaps = new ArrayList<Iaps>();
	/**
	 * Product lists per store, filled only from the "iaps" object of the packages reply.
	 * initPaySdks binds their entries into the matching store SDK.
	 */
	private static List<Iaps> googlePlayIaps = new ArrayList<Iaps>();
	private static List<Iaps> tstoreIaps = new ArrayList<Iaps>();
	private static List<Iaps> ktIaps = new ArrayList<Iaps>();
	private static List<Iaps> naverIaps = new ArrayList<Iaps>();
	
	// 支付信息
	private static String appKey = null;
	/**
	 * Must be set before placeOrder, which fails without it. It is also sent with every order and
	 * every order check.
	 */
	private static String uid = null;
	private static String roleId = null;
	
	// 其他数据
	private static AppConfig appConfig = null;
	/**
	 * Receives init, pay, cancel and failure results. Every notify method checks it for null
	 * first, so those calls do nothing before init.
	 */
	private static PayCore.PayCallback payCallback = null;
	
	// 控制
	private static boolean initRunning = false;
	
	// 缓存
	private static String channelCacheKey = "channelinfos";
	/**
	 * Holds the cache expiry as an absolute time in milliseconds, not the time the cache was
	 * written.
	 */
	private static String channelCacheTimeKey = "channelinfostime";
	
	// 自定义参数
	private static Map<String, String> extraParams = new HashMap<String, String>();
	
	// 处理已确认的订单
	private static Handler orderHandler = new Handler(){
		// Passes an order to the callback only when it carries a non-empty transaction ID.
		public void handleMessage(android.os.Message msg) {
			Order order = (Order)msg.obj;
			if(!Cutil.checkNull(order.getTransid())){
				PayCenter.notifyComplete(order);
			}
		};
	};
	
	/**
	 * 开始初始化
	 * 后接 loadConfig ==> loadChannels ==> loadPackages ==> initPaySdks
	 */
	protected static void init(String appkey, PayCore.PayCallback callback)
	{
		// While a run is in progress, a second init call is ignored entirely, and its key and
		// callback are not stored. The flag is cleared again on the first failure or after the
		// last step.
		if (!PayCenter.initRunning)
		{
			PayCenter.appKey = appkey;
			PayCenter.payCallback = callback;
			// Clearing every flag makes a repeated init redo all steps, including reloading config
			// and channels.
			PayCenter.resetInitState();
			PayCenter.advanceInit(MsgFactory.defaultMsg());
		}
	}
	
	/**
	 * 是否初始化完成
	 */
	protected static boolean isReady()
	{
		// Packages and store SDKs are not part of this check, so it can turn true before
		// advanceInit reports completion.
		return (!Cutil.checkNull(PayCenter.appConfig, PayCenter.appKey, PayCenter.payCallback)
				&& PayCenter.configLoaded == true && PayCenter.channelsLoaded == true);
	}
	
	/**
	 * 设置uid
	 */
	protected static void setUid(String uid)
	{
		PayCenter.uid = uid;
	}
	
	/**
	 * 设置RoleID
	 */
	protected static void setRoleId(String roleId)
	{
		PayCenter.roleId = roleId;
	}
	
	/**
	 * 获取appKey
	 */
	public static String getAppKey()
	{
		return PayCenter.appKey;
	}
	
	/**
	 * 获取uid
	 */
	public static String getUid()
	{
		return PayCenter.uid;
	}
	
	/**
	 * 获取RoleID
	 */
	public static String getRoleId()
	{
		// 如果已经设置了ZoneModel
		if (Zone.getInstance().isInit())
		{
			// A set-up zone takes priority. Otherwise the role ID is used, and when that is empty
			// the uid stands in for it.
			return Zone.getInstance().getRole_id();
		}
		return Cutil.checkNull(PayCenter.roleId) ? PayCenter.uid : PayCenter.roleId;
	}
	
	/**
	 * 初始化的流程步骤
	 * 
	 * 因为异步回调的问题，将后续步骤嵌入初始化步骤中
	 * 每一步都先检查上一步是否成功，如果成功则进入下一步（此方法的下一步代码）
	 * 如果失败则不会进入后续步骤
	 * 
	 * 流程为
	 * 		初始化AppConfig
	 * 		初始化Channels
	 * 		初始化Packages
	 * 		初始化支付各个SDKs
	 */
	private static void advanceInit(Msg msg)
	{
		// Each call runs the step for the first unset flag, so a run from a clean state goes
		// config, channels, packages, SDKs, then finish. For example, with config and channels
		// loaded and isShowPackages false, the packages branch is skipped and initPaySdks runs;
		// its success call then lands in the final branch.
		if (!msg.isSuccess())
		{
			initRunning = false;
			if (PayCenter.payCallback != null)
			{
				// A failure ends the run here and leaves the later steps' flags unset, so the next
				// init starts over.
				PayCenter.payCallback.onInitFinish(msg);
			}
		}
		else if (!PayCenter.configLoaded)
		{
			PayCenter.loadConfig();
		}
		else if (!PayCenter.channelsLoaded)
		{
			PayCenter.loadChannels();
		}
		else if (PayCenter.appConfig != null && PayCenter.appConfig.isShowPackages() && !PayCenter.packagesLoaded)
		{
			PayCenter.loadPackages();
		}
		else if (PayCenter.appConfig != null && !PayCenter.sdksReady)
		{
			// The appConfig checks here and above keep the packages and SDK steps from running
			// without a config.
			PayCenter.initPaySdks();
		}
		else
		{
			// 完成
			if (PayCenter.payCallback != null)
			{
				PayCenter.payCallback.onInitFinish(MsgFactory.defaultMsg());
			}
			PayCenter.initRunning = false;
		}
	}
	
	/**
	 * 添加其他的渠道，参数是一个BaseChannel的实例
	 * @param basePayChannel
	 * @param channelKey
	 */
	protected static void registerPayChannel(String channelKey, BaseChannel basePayChannel)
	{
		// Registered channels are offered in getAvailableChannels and receive the order fields in
		// placeOrder.
		PayCenter.payChannels.put(channelKey, basePayChannel);
	}

	/**
	 * 初始化AppConfig
	 */
	private static void loadConfig()
	{
		// The context is set before the request because getConfig is static and relies on it.
		AppConfig.setContext(PayCore.getContext());
		AppConfig.getConfig(PayCenter.appKey, new AppConfig.configListener() {
			
			@Override
			public void onFinish(AppConfig config) {
				if (Cutil.checkNull(config))
				{
					// A null config goes back through advanceInit as a failure, which ends the run
					// with code 101000.
					advanceInit(MsgFactory.configErrorMsg(101000, "PayCenter initConfig "));
				}
				else
				{
					PayCenter.appConfig = config;
					PayCenter.configLoaded = true;
					advanceInit(MsgFactory.defaultMsg());
				}
			}
		});
	}
	
	/**
	 * 获得payChannels Map
	 */
	protected static Map<String,BaseChannel> getPayChannels(){
		return payChannels;
	}
	
	/**
	 * 初始化Channels
	 * 
	 * 当初始化结束后，由advanceInit接管下一步的事情
	 */
	private static void loadChannels()
	{
		LogUtil.info("Init Channel");
		
		// This read depends on appConfig, which is why config must load before channels: the cache
		// is only used when the config enables it.
		final String cachedContent = getCachedChannels();
		
		// Cached text goes through the same parsing as a server reply, so cached text without an
		// "ok" status also fails init.
		if (!Cutil.checkNull(cachedContent))
		{
			// 读取缓存
			PayCenter.parseChannels(cachedContent);
		}
		else
		{
			Params params = new Params();
			params.addParameter("appkey", PayCenter.appKey);
			params.addParameter("version", Settings.getVersion());
			// The request carries the app key and the SDK version. The reply is parsed on success,
			// while a network failure ends init.
			HttpUtil.get("https://billing.example/api/index/act/mobile_list_channels_api_v2", params, new HttpUtil.StringCallback() {
				
				@Override
				public void onSuccess(String content) {
					parseChannels(content);
				}
				
				@Override
				public void onFailure(Throwable t, String content) {
					advanceInit(MsgFactory.netUnavailableMsg(101000, "PayCenter initChannels()"));
				}
			});
		}
	}
	
	/**
	 * 解析提交上来的内容
	 */
	private static void parseChannels(String content)
	{
		if (Cutil.checkNull(content))
		{
			// An empty reply counts as an API error and ends init rather than leaving the channel
			// list empty.
			advanceInit(MsgFactory.apiErrorMsg(101000, "PayCenter initChannels() content", ""));
		}
		else
		{
			try {
				JSONObject res = new JSONObject(content);
				// Expects {"status":"ok","val":{...}}. Each value inside "val" is parsed as a
				// channel, its key is discarded, and entries that Channels.getByJson rejects are
				// dropped.
				if (res.has("status") && res.getString("status").equalsIgnoreCase("ok"))
				{
					JSONObject valObj = res.getJSONObject("val");
					Iterator<String> iter = valObj.keys();
					// Clearing before the loop makes a new reply replace the channel list rather
					// than add to it.
					channels.clear();
					while(iter.hasNext())
					{
						Channels model = Channels.getByJson(valObj.getJSONObject(iter.next()));
						if (model != null)
							channels.add(model);
					}
					
					// cache content
					cacheChannels(content);
					// The flag is set only after the whole reply parses, so a JSON error partway
					// through leaves channels unloaded and stops init.
					PayCenter.channelsLoaded = true;
					advanceInit(MsgFactory.defaultMsg());
				}
				else
				{
					// A non-ok status puts the server's "val" text, if any, into the error
					// message.
					advanceInit(MsgFactory.apiErrorMsg(
							101000, 
							"Paycenter initChannels()", 
							res.has("val")?res.getString("val"):""));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				advanceInit(MsgFactory.jsonResolveErrorMsg(101000, "PayCenter initChannels()"));
			}
		}
	}
	
	/**
	 * 初始化Packages
	 */
	protected static void loadPackages()
	{
		// 获取packages
		HttpUtil.get("https://billing.example/api/index/act/mobile_items_show?appkey=" + appKey, null, new HttpUtil.StringCallback() {
			
			@Override
			public void onSuccess(String content) {
				// Packages are always fetched from the server, with no cache, and the app key
				// travels in the query string rather than in a params object.
				parsePackages(content);
			}
			
			@Override
			public void onFailure(Throwable t, String content) {
				advanceInit(MsgFactory.netUnavailableMsg(101000, "PayCenter initPackages()"));
			}
		});
	}
	
	/**
	 * 解析提交上来的包内容
	 */
	private static void parsePackages(String content)
	{
		try {
			JSONObject root = new JSONObject(content);
			if (root.has("status") && root.getString("status").equalsIgnoreCase("ok"))
			{
				JSONObject valObj = root.getJSONObject("val");
				// Expects "val" to hold a "map" object of packages. If "map" is missing, a
				// JSONException is thrown and init ends as a parse error.
				JSONObject mapObj = valObj.getJSONObject("map");
				packages.clear();
				Iterator<String>iter = mapObj.keys();
				while(iter.hasNext())
				{
					String key = iter.next();
					// This local shadows the field of the same name, which is why the put below
					// has to name PayCenter.packages.
					Packages packages = Packages.getByJson(key, mapObj.getJSONObject(key));
					if (packages != null)
					{
						PayCenter.packages.put(key, packages);
					}
				}
				
				// Store product lists are cleared only when "iaps" is present, so a reply without
				// it keeps the lists from any earlier load.
				if (valObj.has("iaps"))
				{
					JSONObject iapsObj = valObj.getJSONObject("iaps");
					twmIaps.clear();
					PayCenter.googlePlayIaps.clear();
					tstoreIaps.clear();
					ktIaps.clear();
					naverIaps.clear();
					
					if (iapsObj.has("twm"))
					{
						JSONArray twmAry = iapsObj.getJSONArray("twm");
						for (int i = 0; i < twmAry.length(); i++)
						{
							// Each store's array is read the same way: the store key and each
							// element go to Iaps.getByJson, and rejected entries are skipped. A
							// store key absent from "iaps" leaves that list empty.
							Iaps iapModel = Iaps.getByJson("twm", twmAry.getJSONObject(i));
							if (iapModel != null)
							{
								PayCenter.twmIaps.add(iapModel);
							}
						}
					}
					if (iapsObj.has("googleplay"))
					{
						JSONArray gpAry = iapsObj.getJSONArray("googleplay");
						for (int i = 0; i < gpAry.length(); i++)
						{
							Iaps iapModel = Iaps.getByJson("googleplay", gpAry.getJSONObject(i));
							if (iapModel != null)
							{
								PayCenter.googlePlayIaps.add(iapModel);
							}
						}
					}
					if (iapsObj.has("tstore"))
					{
						JSONArray tsAry = iapsObj.getJSONArray("tstore");
						for (int i = 0; i < tsAry.length(); i++)
						{
							Iaps iapModel = Iaps.getByJson("tstore", tsAry.getJSONObject(i));
							if (iapModel != null)
							{
								PayCenter.tstoreIaps.add(iapModel);
							}
						}
					}
					if (iapsObj.has("kt"))
					{
						JSONArray ktAry = iapsObj.getJSONArray("kt");
						for (int i = 0; i < ktAry.length(); i++)
						{
							Iaps iapModel = Iaps.getByJson("kt", ktAry.getJSONObject(i));
							if (iapModel != null)
							{
								PayCenter.ktIaps.add(iapModel);
							}
						}
					}
					if (iapsObj.has("naver"))
					{
						JSONArray ktAry = iapsObj.getJSONArray("naver");
						for (int i = 0; i < ktAry.length(); i++)
						{
							Iaps iapModel = Iaps.getByJson("naver", ktAry.getJSONObject(i));
							if (iapModel != null)
							{
								PayCenter.naverIaps.add(iapModel);
							}
						}
					}
				}
				// Reaching here marks packages loaded even when "iaps" was missing, so the SDK
				// step runs with whatever lists exist.
				PayCenter.packagesLoaded = true;
				PayCenter.advanceInit(MsgFactory.defaultMsg());
			}
			else
			{
				PayCenter.advanceInit(MsgFactory.apiErrorMsg(
						101000, 
						"Paycenter initPackages()", 
						root.has("val")?root.getString("val"):""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			PayCenter.advanceInit(MsgFactory.jsonResolveErrorMsg(101000, "PayCenter initPackages()"));
		}
	}
	
	/**
	 * 初始化支付方式SDKs
	 */
	private static void initPaySdks()
	{
		// Each store SDK is set up only when its config allows it. TWM and Google Play also need
		// their channel not hidden and at least one product, KT and Naver need an ID and products,
		// and T store needs only its ID.
		if (appConfig != null && !appConfig.isChannelHidden("twm") && twmIaps.size() > 0)
		{
			LogUtil.info("Add TWM SDK");
			// TWM is added, initialised, then bound to each product's iap code and product ID. An
			// empty list skips the whole block.
			PayCore.add(PayCore.SDK_TWM);
			PayCore.twm.init(PayCore.getContext());
			for (Iaps iap : twmIaps)
			{
				LogUtil.verbose("BIND TWM CODE:" + iap.getProductid());
				PayCore.twm.bind(iap.getIapcode(), iap.getProductid());
			}
		}
		
		if (appConfig != null && !appConfig.isChannelHidden("googleplay") && googlePlayIaps.size() > 0)
		{
			// SKUs are bound only when add reports success, and they are bound before the
			// asynchronous Google Play init. That init's result is only logged and does not hold
			// up the init chain.
			if (PayCore.add(PayCore.SDK_GOOGLEPLAY))
			{
				for (Iaps iap : googlePlayIaps)
				{
					PayCore.googleplay.bindSKU(iap.getIapcode(), iap.getProductid());
					LogUtil.verbose("Bind SKU:" + iap.getIapcode() + " on " + iap.getProductid());
				}
				PayCore.googleplay.init(new GooglePlay.initGooglePlayListener(){
					@Override
					public void initSuccess()
					{
						LogUtil.info("Google Play Init Success");
					}
					
					@Override
					public void initFailed(String error_msg)
					{
						// On failure, the config is switched to show all channels rather than
						// staying as configured.
						LogUtil.error("Google Play Init Failed:" + error_msg);
						// GooglePlay 初始化没成功，则显示所有的通道
						appConfig.showAllChannels();
					}
				});
			}
		}
		
		if (appConfig != null && appConfig.getFortumo() != null)
		{
			// Expects exactly "serviceId;inAppSecret;display". A config value with fewer than three
			// parts throws ArrayIndexOutOfBoundsException here, and init never completes.
			String[] fortumoIDs = appConfig.getFortumo().split(";");
			String serviceId = fortumoIDs[0];
			String inAppSecret = fortumoIDs[1]; 
			String display = fortumoIDs[2];
			
			PayCore.add(PayCore.SDK_FORTUMO);
			PayCore.fortumo.init(serviceId, inAppSecret, display);
		}
		
		if (appConfig != null && appConfig.getTstoreID() != null)
		{
			// T store is set up whenever an ID is configured, even with no products, in which case
			// nothing is bound.
			PayCore.add(PayCore.SDK_TSTORE);
			PayCore.tstore.init(PayCore.getContext(), appConfig.getTstoreID());
			for (Iaps iap : tstoreIaps)
			{
				LogUtil.verbose("BIND TSTORE CODE:" + iap.getProductid());
				PayCore.tstore.bind(iap.getIapcode(), iap.getProductid());
			}
		}
		
		if (appConfig != null && appConfig.getKTid() != null && ktIaps.size() > 0)
		{
			PayCore.add(PayCore.SDK_KT);
			PayCore.kt.init(PayCore.getContext(), appConfig.getKTid());
			for (Iaps iap : ktIaps)
			{
				LogUtil.verbose("BIND KT CODE:" + iap.getProductid());
				PayCore.kt.bind(iap.getIapcode(), iap.getProductid());
			}
		}
		
		if (appConfig != null && appConfig.getNaver() != null && naverIaps.size() > 0)
		{
			PayCore.add(PayCore.SDK_NAVER);
			
			// The Naver value is split on ";" into a key, a secret and an optional third part. For
			// example, "k;s;d" gives init the key k with d in a debug build and s otherwise, while
			// "k;s" gives s in both.
			String[]naverIds = appConfig.getNaver().split(";"); 
			String naverKey = naverIds[0];
			String naverSecretKey = naverIds[1];
			String naverSandboxSecretKey = naverSecretKey;
			
			if (naverIds.length > 2 && Settings.isDebug())
			{
				naverSandboxSecretKey = naverIds[2];
			}
			
			PayCore.naver.init(PayCore.getContext(), naverKey, naverSandboxSecretKey);
			
			for (Iaps iap : naverIaps)
			{
				LogUtil.verbose("BIND NAVER CODE:" + iap.getProductid());
				PayCore.naver.bind(iap.getIapcode(), iap.getProductid());
			}
		}
		
		// PC充值码
		if (appConfig != null && appConfig.canPayByPC())
		{
			// PC payment needs no products and is added whenever the config allows it.
			PayCore.add(PayCore.SDK_PC);
		}
		
		// 标记sdk准备完成
		PayCenter.sdksReady = true;
		// Setup results are not checked; once this line is reached, the next advanceInit call
		// finishes init.
		PayCenter.advanceInit(MsgFactory.defaultMsg());
	}
	
	private static void resetInitState()
	{
		// Marking the run as started before any request blocks a second init call until this run
		// ends.
		PayCenter.initRunning = true;
		PayCenter.configLoaded = false;
		PayCenter.channelsLoaded = false;
		PayCenter.packagesLoaded = false;
		PayCenter.sdksReady = false;
	}
	
	public static ArrayList<Channels> getChannels()
	{
		return channels;
	}
	
	/**
	 * 获取没被隐藏的、准备好的支付通道
	 */
	protected static List<Channels> getAvailableChannels(){
		// Built fresh on each call from current state, so config or channel changes show up on the
		// next call. Returns an empty list when no config is loaded.
		List<Channels> availableChannels = new ArrayList<Channels>();
		
		if(getConfig()!=null){
			if(getConfig().isShowAll()){
				//加入非支付渠道的通道
				for(Channels channel:getChannels()){
					// In show-all mode, server channels come first, then registered channels whose
					// needShow is true. Either kind is dropped when the config hides its name.
					// Without show-all, only a registered Google Play channel can appear.
					if(channel!=null){
						// 如果隐藏则不显示
						if (getConfig().isChannelHidden(channel.getChannel()))
						{
							LogUtil.verbose("channel hidden:" + channel.getChannel());
							continue;
						}
						availableChannels.add(channel);
					}
				}
				
				//加入可用的第三方的通道
				for(String key:getPayChannels().keySet()){
					// 如果隐藏则不显示
					if (getConfig().isChannelHidden(key))
					{
						LogUtil.verbose("channel hidden:" + key);
						continue;
					}
					// 未准备好，不显示
					if (getPayChannels().get(key).needShow())
						availableChannels.add(getPayChannels().get(key).getChannels());
				}
			}else{
				// googleplay准备好
				if(getPayChannels().containsKey("googleplay") && getPayChannels().get("googleplay").needShow())
					availableChannels.add(getPayChannels().get("googleplay").getChannels());
			}
		}
		
		// sort
		Collections.sort(availableChannels, new Comparator(){
			public int compare(Object o1, Object o2) {
			    // Sorts ascending by priority: priorities 3 and 1 compare as 3 - 1 = 2, so the
			    // channel with priority 1 comes first.
			    return comparePriority((Channels)o1, (Channels)o2);
			}
			public int comparePriority(Channels tc1, Channels tc2){
			    return tc1.getPriority() - tc2.getPriority();
			}
		});
	
		return availableChannels;
	}
	
	/**
	 * 获取该订单可用的通道
	 */
	protected static List<Channels> getChannelsFor(Order order){
			
		List<Channels> availableChannels = getAvailableChannels();
		List<Channels> availableChannelsForOrder = new ArrayList<Channels>();
		
		Channels availableChannel;
	
		for(int i = 0; i < availableChannels.size(); i++){
			availableChannel = availableChannels.get(i);
			//返回可以展示的通道
			if(availableChannel.needShow(order)){
				availableChannelsForOrder.add(availableChannel);
			}
		}
		return availableChannelsForOrder;
	}
	
	/**
	 * 创建订单
	 */
	protected static void placeOrder(Context context, Order order)
	{
		// Code 103000 marks failures at the order stage, as 101000 does for init.
		if (Cutil.checkNull(appConfig))
		{
			notifyFailed(MsgFactory.configErrorMsg(103000, "PayCenter order()"));
			return;
		}
		
		// An order that forbids payment, or a missing uid, fails before any channel or activity is
		// touched.
		if (order.forbidPay() || Cutil.checkNull(PayCenter.uid))
		{
			notifyFailed(MsgFactory.apiErrorMsg(103000,
						"PayCenter order() uid or order", ""));
			return;
		}
		// Every registered channel gets this order's values, not only the one the user will pick,
		// so each holds the most recent order.
		for(String key:payChannels.keySet()){
			payChannels.get(key).setVamount(order.getAmount());
			payChannels.get(key).setDescription(order.getDescription());
			payChannels.get(key).setGross(order.getGross());
			payChannels.get(key).setCurrency(order.getCurrency());
			payChannels.get(key).setProductId(order.getProductId());
			payChannels.get(key).setCustomData(order.getCustomData());
		}

		Intent i = new Intent(context, PayCoreMobileActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("order", order);
		i.putExtras(b);
		// Android requires NEW_TASK when an activity is started from a context that is not itself
		// an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
	/**
	 * 根据汇率订单的金额
	 * 
	 * @param amount
	 * @param currency
	 * @param callback
	 */
	protected static void changeCurrency(String amount, String currency, HttpUtil.StringCallback callback)
	{
		// The server converts the amount, and its raw reply goes straight to the caller's
		// callback.
		Params params = new Params();
		params.addParameter("gross", amount);
		params.addParameter("currency", currency);
		HttpUtil.get("https://billing.example/api/index/act/mobile_change_currency", params, callback);
	}
	
	protected static void notifyComplete(Order order){
		if (PayCenter.payCallback != null)
		{
			PayCenter.payCallback.onComplete(order);
		}
	}

	public static void notifyCancel(){
		// A cancel is logged to analytics with no detail before the callback runs.
		AnalyticsUtil.sendPayCancel(null);
		if (PayCenter.payCallback != null)
		{
			PayCenter.payCallback.onCancel();
		}
	}
	
	public static void notifyFailed(Msg msg){
		// msg must be non-null, since its text is read for analytics before the callback check.
		AnalyticsUtil.sendPayFailure("error:"+msg.getMsg());
		if (PayCenter.payCallback != null)
		{
			PayCenter.payCallback.onFailed(msg);
		}
	}
	
	public static void notifyPayFinish(Order order)
	{
		if (PayCenter.payCallback != null)
		{
			PayCenter.payCallback.onPayFinish(order);
		}
	}

	/**
	 * 自动检查订单信息
	 */
	protected static void checkOrder(){
		Params params = new Params();
		params.addParameter("appkey", PayCenter.appKey);
		params.addParameter("uid", PayCenter.uid);
		HttpUtil.get("https://billing.example/api/index/act/mobile_check_order", params, new HttpUtil.StringCallback() {
			
			@Override
			public void onSuccess(String content) {
				// Each reply holds one order. When it parses, the order is confirmed on the server
				// and reported, and a new check starts, so polling repeats until a reply no longer
				// parses into an order. A network failure stops polling silently.
				Order order = Order.getByJsonStr(content);
				if(!Cutil.checkNull(order)){
					AnalyticsUtil.sendPaySuccess(order.getChannel()+":"+order.getGross()+order.getCurrency());
					confirmOrder(order);
					
					Message msg = new Message();
					msg.obj = order;
					orderHandler.handleMessage(msg);
					checkOrder();
				}else{
					LogUtil.warn("Error Check Order");
				}
			}
			
			@Override
			public void onFailure(Throwable t, String content) {
			
			}
		});
	}
	
	// 确认订单
	private static void  confirmOrder(final Order order) {
		// Confirmation is fire-and-forget: success is only logged and failure is ignored, so it
		// does not delay reporting the order.
		Params params = new Params();
		params.addParameter("appkey", PayCenter.appKey);
		params.addParameter("order_id", order.getOrderid());
		HttpUtil.post("https://billing.example/api/index/act/mobile_confirm_order", params, new HttpUtil.StringCallback() {
			
			@Override
			public void onSuccess(String content) {
				LogUtil.verbose("Confirm Order Finish:"+order.getOrderid());
			}
			
			@Override
			public void onFailure(Throwable t, String content) {
	
			}
		});
	}
	
	public static AppConfig getConfig(){
		return appConfig;
	}
	
	/**
	 * 根据渠道构建参数
	 */
	protected static Params buildParams(Order order)
	{
		return PayCenter.fillParams(order, null);
	}
	
	/**
	 * 填充参数
	 */
	protected static Params fillParams(Order order, Params params) {
		// Each call logs a pay-start event, so building parameters twice for one order logs the
		// event twice.
		AnalyticsUtil.sendPayStart(order.getChannel()+":"+order.getGross()+order.getCurrency());
		if (params == null)
		{
			params = new Params();
		}
		params.addParameter("app_key", PayCenter.appKey);
		params.addParameter("uid", PayCenter.uid);
		params.addParameter("channel", order.getChannel());
		params.addParameter("payment_method", order.getPaymentMethod());
		params.addParameter("elex_mobile", "true");
		// "vamount" carries the order amount, and "amount" carries the gross value.
		params.addParameter("vamount", order.getAmount());
		params.addParameter("description",  order.getDescription());
		params.addParameter("amount", order.getGross());
		params.addParameter("currency", order.getCurrency());
		params.addParameter("product_id", order.getProductId());
		params.addParameter("phone", PayCore.phone);
		params.addParameter("country", PayCore.getCountry());
		params.addParameter("custom_data", order.getCustomData());
		params.addParameter("role", PayCenter.getRoleId());
		// The server ID is added only when the zone has one.
		if (!Cutil.checkNull(Zone.getInstance().getServer_id()))
			params.addParameter("serverid", Zone.getInstance().getServer_id());
		return params;
	}

	/**
	 * 进行渠道缓存
	 */
	private static void cacheChannels(String content) {
		// Caching happens only when the loaded config enables it. Since config loads before
		// channels, appConfig is already set by the time this runs. Content read from a cache
		// that has not expired is not written back, so its expiry stays.
		if (PayCenter.appConfig != null && PayCenter.appConfig.cache()
				&& System.currentTimeMillis() > PrefsUtil.getLong("com.calrolin.android.pay",
						PayCore.getContext(), PayCenter.channelCacheTimeKey, 0L))
		{
			// Stored under fixed keys in the "com.calrolin.android.pay" preferences file. The
			// expiry is now plus 6 * 60 * 60 * 1000 = 21,600,000 ms, which is six hours.
			PrefsUtil.putString(
					"com.calrolin.android.pay",
					PayCore.getContext(), 
					PayCenter.channelCacheKey, content);
			PrefsUtil.putLong(
					"com.calrolin.android.pay", 
					PayCore.getContext(), 
					PayCenter.channelCacheTimeKey, 
					System.currentTimeMillis() + 6 * 60 * 60 * 1000);
		}
	}
	
	/**
	 * 从缓存中获取渠道信息
	 */
	private static String getCachedChannels()
	{
		if (PayCenter.appConfig != null && PayCenter.appConfig.cache())
		{
			long cacheTime = PrefsUtil.getLong(
					"com.calrolin.android.pay",
					PayCore.getContext(), 
					PayCenter.channelCacheTimeKey, 0L);
			
			// An expiry of 0 means none was written, and the stored text is still returned. Only
			// an expiry that is set and already past sends loading to the server.
			if (cacheTime == 0
					|| System.currentTimeMillis() <= cacheTime)
			{
				LogUtil.info("Get Channel from cache");
				return PrefsUtil.getString(
						"com.calrolin.android.pay", 
						PayCore.getContext(),
						PayCenter.channelCacheKey);
			}
			else
			{
				LogUtil.info("Cache is expired");
			}
		}
		else
		{
			LogUtil.info("Cache is close");
		}
		return null;
	}
	
	/**
	 * 显示Packages选择页面
	 */
	protected static void showPackages(Context context)
	{
		Intent intent = new Intent(context, PayShowPackagesActivity.class);
		context.startActivity(intent);
	}
	
	protected static void showPackagesWithFlag(Context context, int payMethod)
	{
		Intent intent = new Intent(context, PayShowPackagesActivity.class);
		// The pay method reaches PayShowPackagesActivity as the "flag" extra.
		intent.putExtra("flag", payMethod);
		context.startActivity(intent);
	}
	
	protected static Packages getPackage(String key)
	{
		// Returns null for unknown keys, and for every key before packages are loaded or when
		// packages are not shown.
		if (packages.containsKey(key))
		{
			return packages.get(key);
		}
		return null;
	}
	
	protected static List<Iaps> getIaps(String key)
	{
		// Only "twm" and "googleplay" are served, and any other store key gives null. key must not
		// be null.
		if (key.equals("twm"))
		{
			return twmIaps;
		}
		else if (key.equals("googleplay"))
		{
			return googlePlayIaps;
		}
		return null;
	}
	
	protected static void putExtra(String key, String value)
	{
		// A later put under the same key overwrites the earlier value.
		extraParams.put(key, value);
	}
	
	public static String popExtra(String key)
	{
		String value = null;
		// Reading removes the entry, so each value can be popped once. A second call or an unknown
		// key gives null.
		if (extraParams.containsKey(key))
		{
			value = extraParams.get(key);
			extraParams.remove(key);
		}
		return value;
	}
}
