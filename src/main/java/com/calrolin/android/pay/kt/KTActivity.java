/*
 * Starts a KT in-app purchase for the product code and app id taken from the intent and ends the
 * activity once the SDK answers. Each listener callback posts a message to a Handler, so the
 * PayCenter failure notice or the PayCore check, and finish(), run on the main thread.
 */
package com.calrolin.android.pay.kt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.kt.olleh.inapp.KTInAppActivity;
import com.kt.olleh.inapp.OnInAppListener;
import com.kt.olleh.inapp.net.Response;
import com.calrolin.android.model.Msg;
import com.calrolin.android.pay.PayCore;
import com.calrolin.android.pay.PayCenter;
import com.calrolin.android.utils.LogUtil;

public class KTActivity extends KTInAppActivity{

	private final int errorWhat = 1;
	private final int successWhat = 2;
	/**
	 * The listener refers to handler, which is declared later, but the callbacks only fire after
	 * construction has assigned every field.
	 */
	OnInAppListener listener = new OnInAppListener() {

		@Override
		public void OnResultPurchase(String t_id, String product_id,
				String did_id) {
			LogUtil.debug("success:"+t_id+" "+product_id+" "+did_id);
			// On a purchase, the transaction id goes to PayCore.kt before the success message is
			// posted.
			PayCore.kt.callback(t_id);
			handler.obtainMessage(successWhat).sendToTarget();
		}
		
		@Override
		public void OnError(String code, String message) {
			LogUtil.warn("KT error["+code+"]:"+message);
			// The code and text are packed into one Msg; for example, code "E01" with text "fail"
			// becomes "[E01]fail".
			handler.obtainMessage(errorWhat, new Msg(103500, "["+code+"]"+message)).sendToTarget();
		}

		@Override
		public void OnResultAPI(String api_id, Response resp) {
			LogUtil.debug("reapi"+api_id+resp.toString());
			handler.obtainMessage(successWhat).sendToTarget();
		}

		@Override
		public void OnResultOLDAPI(String api_id, String response) {
			LogUtil.debug("rediapi"+api_id+response);
			handler.obtainMessage(successWhat).sendToTarget();
		}

		@Override
		public void OnResultFileURL(String filename, String fileUrl) {
			handler.obtainMessage(successWhat).sendToTarget();		
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// init registers the listener before purchase starts, so every purchase result reaches it.
		init(listener);
		Bundle bundle = getIntent().getExtras();
		String code = bundle.getString("ktcode");
		String appid = bundle.getString("appid");
		purchase(appid, code);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
	} 

	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case errorWhat:
				PayCenter.notifyFailed((Msg)msg.obj);
				finish();
				break;		
			case successWhat:
				// Every result that is not an error, including API and file URL replies, ends here
				// with PayCore.check(5000) followed by finish.
				PayCore.check(5000);
				finish();
				break;
			}
		}
	};
}
