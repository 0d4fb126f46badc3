/*
 * Base for payment channels: it keeps the current order's fields as string attributes and turns
 * them into server request parameters (createOrderParams) or an Order object (dispatchOrder).
 * Finished orders reach PayCenter through orderHandler. A busy flag, set by beginAsyncOperation
 * and cleared by endAsyncOperation, lets one operation run at a time. canOrder starts an operation
 * or reports a failure, and finishPay or clear must be called to release it. Subclasses supply the
 * channel descriptor, the order flow and the show/init checks.
 */
package com.calrolin.android.pay.sub;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.Order;
import com.calrolin.android.model.Params;
import com.calrolin.android.pay.PayCore;
import com.calrolin.android.pay.PayCenter;
import com.calrolin.android.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseChannel {

	/**
	 * 属性变量
	 */
	private Map<String, String> attributes = null;

	/**
	 * 事件标示
	 */
	String asyncOperation = ""; // Tracks the current async operation

	// 基类构造
	public BaseChannel() {
		attributes = new HashMap<String, String>();
	}

	/**
	 * Keys used by the setters and setOrder are vamount, gross, currency, description, productId
	 * and customData; createOrderParams and dispatchOrder read the same keys back.
	 */
	public void setAttribute(String name, String val) {
		if (attributes == null) {
			attributes = new HashMap<String, String>();
		}
		attributes.put(name, val);
	}

	/**
	 * Returns null for an unknown key; a key stored with a null value also yields null.
	 */
	public String getAttribute(String name) {
		String val = null;
		if (attributes == null) {
			attributes = new HashMap<String, String>();
		} else if (attributes.containsKey(name)) {
			val = attributes.get(name);
		}
		return val;
	}

	public boolean hasAttribute(String name) {
		if (attributes == null) {
			return false;
		}
		return attributes.containsKey(name);
	}

	/**
	 * 魔石量
	 * 
	 * @param vamount
	 */
	public void setVamount(String vamount) {
		// The "" + concatenation here and in the other setters turns a null argument into the text
		// "null", whereas setOrder stores the Order's values unchanged.
		setAttribute("vamount", "" + vamount);
	}

	/**
	 * 真实货币价格
	 * 
	 * @param gross
	 */
	public void setGross(String gross) {
		setAttribute("gross", "" + gross);
	}

	/**
	 * 币种
	 * 
	 * @param currency
	 */
	public void setCurrency(String currency) {
		setAttribute("currency", "" + currency);
	}

	/**
	 * 描述
	 * 
	 * @param description
	 */
	public void setDescription(String description) {
		setAttribute("description", "" + description);
	}

	/**
	 * 产品id
	 * 
	 * @param productid
	 */
	public void setProductId(String productid) {
		setAttribute("productId", "" + productid);
	}

	/**
	 * 订单奖励场景id
	 * @param customData
	 */
	public void setCustomData(String customData) {
		setAttribute("customData", "" + customData);
	}
	
	/**
	 * 设置订单配置信息
	 * 
	 * @param order
	 */
	public void setOrder(Order order) {
		// The Order's amount goes under "vamount" and its gross under "gross", the keys
		// dispatchOrder reads back, so these six fields survive a setOrder then dispatchOrder
		// round trip.
		setAttribute("vamount", order.getAmount());
		setAttribute("gross", order.getGross());
		setAttribute("description", order.getDescription());
		setAttribute("currency", order.getCurrency());
		setAttribute("productId", order.getProductId());
		setAttribute("customData", order.getCustomData());
	}

	/**
	 * 订单开始监听
	 */
	protected Handler orderHandler = new Handler() {
		// Built with no Looper argument, the handler runs on the thread that created the channel,
		// so PayCenter.notifyPayFinish is called there even when dispatchOrder runs elsewhere;
		// what = 1 is posted by dispatchOrder.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PayCenter.notifyPayFinish((Order) msg.obj);
				break;
			}
		}
	};

	/**
	 * If true, then there is an async operation in progress.
	 */
	boolean busy = false;

	/**
	 * 方法来标记正在进行的异步操作的开始。
	 * 
	 * @param op
	 *            标识此异步操作的字符串。
	 * @return 的 true 如果操作成功开始。 false 如果异步操作已被经营
	 */
	protected boolean beginAsyncOperation(String op) {
		// A second call before endAsyncOperation logs both names and returns false without
		// replacing asyncOperation; begin("a") then begin("b") keeps "a" as the current operation.
		boolean result = true;
		if (busy) {
			LogUtil.error("Can't start async operation (" + op
					+ ") because another async operation(" + asyncOperation
					+ ") is in progress.");
			result = false;
		} else {
			asyncOperation = op;
			busy = true;
			LogUtil.verbose("Starting async operation: " + op);
		}
		return result;
	}

	/**
	 * 方法来标记一个异步操作结束。
	 */
	protected void endAsyncOperation() {
		LogUtil.verbose("Ending async operation: " + asyncOperation);
		asyncOperation = "";
		busy = false;
	}

	/**
	 * When busy, PayCenter gets a failure with code 103900 and text built from op, e.g. "tstore
	 * busy" for op "tstore".
	 */
	protected boolean canOrder(String op) {
		if (beginAsyncOperation(op))
			return true;
		PayCenter.notifyFailed(new Msg(103900, op + " busy"));
		return false;
	}

	protected void finishPay() {
		endAsyncOperation();
	}

	protected void markPaid() {
		dispatchOrder();
	}

	protected void onPurchaseComplete() {
		dispatchOrder();
	}

	/**
	 * Cleans up internal data.
	 */
	public void clear() {
		// Releases the busy flag so a new operation can begin.
		endAsyncOperation();

	}

	/**
	 * 展示用户界面
	 * 
	 * @return 是否显示
	 */
	public abstract boolean needShow();

	/**
	 * 渠道
	 */
	public abstract Channels getChannels();

	/**
	 * 订单
	 * 
	 * @param activity
	 */
	public abstract void order(final Activity activity);

	/**
	 * 是否初始化
	 */
	public abstract boolean isInit();

	/**
	 * 创建订单
	 */
	public Params createOrderParams() {
		// channel and payment_method both take the channel id from getChannels(); "amount" carries
		// the gross price while "vamount" carries the virtual amount.
		Params params = new Params();
		params.addParameter("app_key", PayCenter.getAppKey());
		params.addParameter("uid", PayCenter.getUid());
		params.addParameter("channel", getChannels().getChannel());
		params.addParameter("payment_method", getChannels().getChannel());
		params.addParameter("elex_mobile", "true");
		params.addParameter("vamount", getAttribute("vamount"));
		params.addParameter("description", getAttribute("description"));
		params.addParameter("amount", getAttribute("gross"));
		params.addParameter("currency", getAttribute("currency"));
		params.addParameter("phone", PayCore.phone);
		params.addParameter("country", PayCore.getCountry());
		params.addParameter("custom_data", getAttribute("customData"));
		params.addParameter("role", PayCenter.getRoleId());
		params.addParameter("product_id", getAttribute("productId"));
		return params;
	}

	/**
	 * 通知订单完成
	 */
	protected void dispatchOrder() {
		// 放入处理队列
		Order order = new Order();
		order.setAmount(getAttribute("vamount"));
		order.setGross(getAttribute("gross"));
		order.setDescription(getAttribute("description"));
		order.setChannel(getChannels().getChannel());
		order.setProductId(getAttribute("productId"));
		order.setCustomData(getAttribute("customData"));
		order.setCurrency(getAttribute("currency"));
		// Posting with what = 1 hands the Order to orderHandler, so PayCenter hears of it
		// asynchronously on the handler's thread rather than inside this call.
		Message msg = orderHandler.obtainMessage(1, order);
		msg.sendToTarget();
	}
}
