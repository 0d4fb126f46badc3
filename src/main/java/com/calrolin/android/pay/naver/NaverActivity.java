/*
 * Runs one Naver in-app payment for the product code, app id, key and order id taken from the
 * intent, priced from the gross attribute of PayCore.naver. The SDK callbacks post an error,
 * complete or cancel message to a Handler. That Handler reports to PayCenter or starts
 * PayCore.check, then finishes the activity on the main thread. The three info callbacks only log.
 */
package com.calrolin.android.pay.naver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.calrolin.android.model.Msg;
import com.calrolin.android.pay.PayCore;
import com.calrolin.android.pay.PayCenter;
import com.calrolin.android.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NaverActivity extends NIAPActivity{

	private final int errorWhat = 1;
	private final int completeWhat = 2;
	private final int cancelWhat = 3;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Bundle bundle = getIntent().getExtras();
		String productCode = bundle.getString("code");
		String appid = bundle.getString("appid");
		String appkey = bundle.getString("appkey");
		String orderId = bundle.getString("orderid");
        initialize(appid, appkey);
        // gross must be a whole-number string: "1000" becomes 1000, while "0.99" makes parseInt
        // throw.
        requestPayment(productCode, Integer.parseInt(PayCore.naver.getAttribute("gross")), orderId);
    }

    @Override
    public void onError(NIAPResult resultObj){
         // When the result is null, this default Msg is reported unchanged.
         Msg msg = new Msg();
         if (resultObj != null) {
        	 String code;
        	 String message = "알 수 없는 오류가 발생하였습니다.";
			try {
				JSONObject jresult = new JSONObject(resultObj.getResult());
				code = jresult.getString("code");
				message = jresult.getString("message");
			} catch (Exception e) {
				// If the result is not JSON or lacks a field, code becomes ERS999 and message
				// keeps its default text.
				code = "ERS999";
			}
			LogUtil.warn("Naver Error:["+code+"]"+message);
			msg = new Msg(103300, message);
         }
         handler.obtainMessage(errorWhat, msg).sendToTarget();
    }

    @Override
    public void onPaymentCanceled(NIAPResult resultObj){
    	handler.obtainMessage(cancelWhat).sendToTarget();
    }

    @Override
    public void onPaymentCompleted(NIAPResult resultObj){
    	if (resultObj!=null) {
			try {
				// The signature is read from the extra value and checked by PayCore.naver against
				// the raw result string.
				JSONObject jResult = new JSONObject(resultObj.getExtraValue());
		        String signature = jResult.getString("signature");
				PayCore.naver.verifyData(resultObj.getResult(), signature);
			} catch (JSONException e){
			}
    	}
		// The completion message is posted even when the extra value fails to parse, so the
		// PayCore check still runs.
		handler.obtainMessage(completeWhat).sendToTarget();
    }

    @Override
    public void onReceivedPaymentSeq(NIAPResult resultObj){
    	LogUtil.info("Naver:["+resultObj.getRequestType().getDesc()+"]"+resultObj.getResult());
    }

    @Override
    public void onReceivedProductInfos(NIAPResult resultObj){
		LogUtil.info("Naver:["+resultObj.getRequestType().getDesc()+"]"+resultObj.getResult());
    }

    @Override
    public void onReceivedReceipt(NIAPResult resultObj){
		LogUtil.info("Naver:["+resultObj.getRequestType().getDesc()+"]"+resultObj.getResult());
    }
    
    private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case errorWhat:
				PayCenter.notifyFailed((Msg)msg.obj);
				finish();
				break;		
			case completeWhat:
				PayCore.check(5000);
				finish();
				break;
			case cancelWhat:
				PayCenter.notifyCancel();
				finish();
				break;
			}
		}
	};
}
