/*
 * Offers payment from a PC as a selectable channel. order shows a full-screen popup that tells the
 * user their uid and shows a link to the web payment page. Tapping the link opens that page with
 * the app's package name as source, adding the login key when the user is logged in, and then
 * closes the popup. The channel is available only when the PayCenter config exists and allows PC
 * payment.
 */
package com.calrolin.android.pay.sub;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.android.Settings;
import com.calrolin.android.model.Channels;
import com.calrolin.android.pay.PayCenter;
import com.calrolin.android.user.UserCore;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.ResourceUtil;

public class PC extends BaseChannel {

	@Override
	public void order(final Activity activity) {
        PopupWindow popupWindow;
        RelativeLayout relativeLayout;
        // Inflated with no parent; the view becomes the popup's content.
        relativeLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "mobilev2_337_act_payfrompc"), null);
        // The final true makes the popup focusable, so the key listener below can receive key
        // events.
        popupWindow = new PopupWindow(relativeLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        TextView pay_from_pc_id_notice = (TextView) relativeLayout.findViewById(ResourceUtil.getId(activity, "mobilev2_337_pay_from_pc_id_notice"));
        if(pay_from_pc_id_notice != null){
        	// The string resource is used as a format pattern, filled with the user's uid.
        	pay_from_pc_id_notice.setText(String.format(activity.getString(ResourceUtil.getIdentifier(activity, "string", "pay_from_pc_id")), PayCenter.getUid()));
        }
        // Any key event on any key dismisses the popup and is consumed.
        relativeLayout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				popupWindow.dismiss();
				return true;
			}
		});
        TextView textView = (TextView) relativeLayout.findViewById(ResourceUtil.getId(activity, "mobilev2_337_paybypc"));
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        textView.setTextColor(Color.BLUE);
        textView.setText("http://web.paysdk.example/pay/mobile_game");
        textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://web.paysdk.example/pay/mobile_game?source="+activity.getPackageName();
				// Passes the login key only when the user is logged in, and null otherwise.
				Cutil.redirectTo337(activity,url, UserCore.isLogin()?UserCore.getLoginUser().getLoginkey():null);
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
                }
			}
		});
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(relativeLayout, Gravity.CENTER, 0,0);
	}

	@Override
	public boolean isInit() {
		// A null config gives false rather than an exception.
		return PayCenter.getConfig() != null && PayCenter.getConfig().canPayByPC();
	}
	
	@Override
	public boolean needShow() {
		return isInit();
	}
	
	@Override
	public Channels getChannels() {
		Channels c = new Channels(
				ResourceUtil.getString(Settings.getContext(),"pay_from_pc_title"),
				"http://img.paysdk.example/payment/pay/mobile/v2/pc2.png",
				ResourceUtil.getString(Settings.getContext(),"pay_from_pc_text"),
				"self",
				"pc_channel");
		c.setSelfPay(true);
		c.setProxy(true);
		c.setPriority(99);
		return c;
	}

}
