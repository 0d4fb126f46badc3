package com.calrolin.android.model;

import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台控制的渠道
 *
 */
public class Channels {

	private final static String CHANNEL_KEYS_NAME = "name";
	private final static String CHANNEL_KEYS_PAYMETHODS = "payment_method";
	private final static String CHANNEL_KEYS_LOGO = "img";

	private final static String CHANNEL_KEYS_INFO = "info";
	private final static String CHANNEL_KEYS_TYPE = "type";
	private final static String CHANNEL_TYPE_SELF = "self";
	private final static String CHANNEL_TYPE_SUB = "sub";
	private final static String CHANNEL_KEYS_CURRENCY = "currency";


	private final static String CHANNEL_KEYS_CHANNEL = "channel";

	private final static String CHANNEL_KEYS_MOBILE = "mobile";
	
	/**
	 * name of this channel,will show to user
	 */
	private String name = null;

	/**
	 * logo's url address
	 */
	private String logo = null;

	/**
	 * information of this channel
	 */
	private String info = null;

	/**
	 * type of this channel,self or sub
	 */
	private String type = null;

	/**
	 * currency of this channel for this channel has value of currency,NULL if
	 * this channel support all currency we know
	 */
	private String currency = null;

	/**
	 * channel identifier
	 */
	private String channel = null;

	/**
	 * payment methods of this channel
	 */
	private List<PaymentMethod> methods = null;

	/**
	 * for sdk,check if this is self pay or iap pay
	 */
	private boolean selfPay = false;
	
	private boolean proxy = false;
	
	/**
	 * mobile
	 */
	private boolean mobile = false;

	/**
	 * priority
	 */
	private int priority = 0;

	/**
	 * Channels
	 *
	 * @param name
	 *            本渠道的名字
	 * @param logo
	 *            图片的 url
	 * @param info
	 *            渠道信息
	 * @param type
	 *            渠道类型
	 * @param channel
	 *            渠道标识
	 */
	public Channels(String name, String logo, String info, String type,
			String channel) {
		super();
		this.name = name;
		this.logo = logo;
		this.info = info;
		this.type = type;
		this.channel = channel;
		methods = new ArrayList<PaymentMethod>();
	}

	/**
	 * 通过json文件增加 payment_method
	 *
	 * @param j
	 *            JSONObject
	 * @return Channels
	 */
	public static Channels getByJson(JSONObject j) {

		Channels channels = null;
		try {
			String n = j.getString(CHANNEL_KEYS_NAME);
			String i = j.getString(CHANNEL_KEYS_LOGO);
			String f = j.getString(CHANNEL_KEYS_INFO);
			String c = j.getString(CHANNEL_KEYS_TYPE);
			String h = j.getString(CHANNEL_KEYS_CHANNEL);

			LogUtil.verbose("Create channels:" + n);

			channels = new Channels(n, i, f, c, h);

			if (j.has(CHANNEL_KEYS_CURRENCY)) {
				channels.setCurrency(j.getString(CHANNEL_KEYS_CURRENCY));
			}

			// Only the string "true" turns mobile on; a JSON boolean true does not equal that
			// string.
			if(j.has(CHANNEL_KEYS_MOBILE)&&j.get(CHANNEL_KEYS_MOBILE).equals("true")){
				channels.setMobile(true);
			}

			if (j.has("priority")) {
				// Priority must be an integer value or parsing of the whole channel fails.
				channels.setPriority(j.getInt("priority"));
			}

			// Payment methods are read only for "sub" channels; self channels keep an empty list.
			if (channels.isSub() && j.has(CHANNEL_KEYS_PAYMETHODS)) {
				JSONObject ps = j.getJSONObject(CHANNEL_KEYS_PAYMETHODS);
				Iterator<String> iterator = ps.keys();
				while (iterator.hasNext()) {
					String eachMethodName = iterator.next();
					PaymentMethod method = PaymentMethod.getByJson(ps
							.getJSONObject(eachMethodName));

					if (method != null) {
						// The method's key in the payment_method object becomes its method name.
						method.setMethod(eachMethodName);

						channels.addPaymentMethod(method);
						LogUtil.verbose("Channel " + channels.getName()
								+ " add payment method:" + method.getName());
					}
				}
			}

			LogUtil.verbose("Finish Create Channel:" + channels.getName());

		} catch (JSONException e) {
			// Any missing required key among name, img, info, type and channel drops the whole
			// channel.
			channels = null;
		}

		return channels;
	}

	/**
	 * 设置此渠道支持的 currency
	 *
	 * @param currency
	 *            currency 可能为 null
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * 增加支付方式
	 *
	 * @param p
	 */
	public void addPaymentMethod(PaymentMethod p) {
		methods.add(p);
	}

	/**
	 * Currency is checked first, so even a self channel is hidden for a currency it does not
	 * support.
	 */
	public boolean needShow(Order o) {
		// self type is always show
		if (!supportCurrency(o.getCurrency())) {
			return false;
		} else if (isSelf()) {
			return true;
		} else {
			// sub type has many pm we should see each
			if (isSub()) {
				// A sub channel shows if at least one of its methods applies to the order.
				for (PaymentMethod method : methods) {
					if (method.needShow(o)) {
						return true;
					}
				}
			} else {
				return false;
			}
		}

		return false;
	}

	public boolean supportCurrency(String currency) {
		// A null currency on the channel means every currency is accepted.
		if (Cutil.checkNull(this.currency) || this.currency.equals(currency)) {
			return true;
		}

		return false;
	}

	/**
	 * get the type of this channel is self
	 * 
	 * @return true if type equals self channel type
	 */
	public boolean isSelf() {
		// Throws if the type was null in the constructor.
		return type.equals(CHANNEL_TYPE_SELF);
	}

	/**
	 * get the type of this channel is sub
	 * 
	 * @return true if type equals sub channel type
	 */
	public boolean isSub() {
		return type.equals(CHANNEL_TYPE_SUB);
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getInfo() {
		return info;
	}

	public String getCurrency() {
		return currency;
	}

	public String getChannel() {
		return channel;
	}

	public boolean isSelfPay() {
		return selfPay;
	}

	public void setSelfPay(boolean selfPay) {
		this.selfPay = selfPay;
	}

	public List<PaymentMethod> getMethods() {
		return methods;
	}

	public boolean isProxy() {
		return proxy;
	}

	public void setProxy(boolean proxy) {
		this.proxy = proxy;
	}

	public boolean isMobile() {
		return mobile;
	}

	public void setMobile(boolean mobile) {
		this.mobile = mobile;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
