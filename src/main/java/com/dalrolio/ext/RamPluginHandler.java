/*
 * Routes messages posted to this handler by their code, with an optional Bundle in obj. Code 1
 * creates a shortcut once per version, 1000 and 2100 show dialogs, 11 shows a toast, 44 starts an
 * APK update or opens a URL or restarts, and 337 starts or uses in-app purchase. Except where code
 * 44 returns early, the code and bundle then go on to the BattleAlert instance's handleInvoke.
 */
package com.dalrolio.ext;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalrolio.inapp.ElexPurchase;
import com.dalrolio.ram.BattleAlert;

import java.util.ArrayList;

public class RamPluginHandler extends Handler{
	private ArrayList<String> ps = new ArrayList<String>();
	@Override
	public final void handleMessage(Message msg) {	
		// obj is cast without a type check, so a non-Bundle obj throws here; a null obj stays
		// null, and only codes 44 and 337 test b for null.
		Bundle b = (Bundle) msg.obj;
		BattleAlert.log("HandleMessage:"+msg.what);
		if (msg.what == 1) {
			try {
				// The version name is stored under this key, so the shortcut is made only when the
				// version changes; any exception is swallowed, so dispatch still reaches
				// handleInvoke.
				String old = DeviceHelper.getValue("ram_ba_ii");
				String cur = DeviceHelper.getVersionName();
				if (!cur.equals(old)) {
					DeviceHelper.setValue("ram_ba_ii", cur);
					DeviceHelper.createShortCut();
				}
	
			} catch (Exception e) {
			}
		} else if (msg.what == 1000) {
			DeviceHelper.showDialog(b.getString("msg"),b.getString("url"),b.getString("flag"));
		} else if (msg.what == 2100) {
			String title = b.getString("msg1"); 
			String message = b.getString("msg2");
			String ok = b.getString("msg3");
			String cancel = b.getString("msg4");
			// With an "APP_EXIT" cancel label, BattleAlert may handle the exit itself; the dialog
			// is shown only when handleExit returns false.
			if(cancel.equals("APP_EXIT")){
				if(!BattleAlert.getInstance().handleExit()){
					DeviceHelper.showAlertDialog(title, message, ok, cancel);
				}
			}
			else{
				DeviceHelper.showAlertDialog(title, message, ok, cancel);
			}
		} else if (msg.what == 11) {
			Toast.makeText(
					BattleAlert.getInstance(),
					"网络连接失败，请检查您的网络。",
					Toast.LENGTH_LONG)
					.show();
		} else if (msg.what == 44) {
			if (b != null) {
				String url = b.getString("msg1");
				if(url!=null){
					url = url.trim();
					if(url.startsWith("http") && url.endsWith(".apk")){
						UpdateHelper updater = new UpdateHelper(BattleAlert.getInstance(),url);
						updater.Update();
						return;
					}
					else if(url.length()>0){
						DeviceHelper.openUrl(url);
						DeviceHelper.exitApp();
						return;
					}
				}
			}
			DeviceHelper.restart();
		} else if (msg.what == 337) {
			 // msg3 and msg4 must be base-10 integer strings such as "600" and "1", or parseInt
			 // throws out of handleMessage.
			 if(b==null || b.isEmpty()){
				 BattleAlert.log("init 337");
				 ElexPurchase.init();
			 }
			 else{					
				 BattleAlert.log("pay 337");
				 String productname = b.getString("msg1");
				 String productId = b.getString("msg2");
				 String price = b.getString("msg3");
				 String quantity = b.getString("msg4");					
				 ElexPurchase.pay(productname,Integer.parseInt(price, 10),productId,Integer.parseInt(quantity, 10));
			 }
		} 

		BattleAlert.getInstance().handleInvoke(msg.what, b);
	}
}
