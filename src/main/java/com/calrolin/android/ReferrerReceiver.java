/*
 * Handles the install-referrer broadcast. It first relays the same intent to each receiver class
 * listed in its own manifest meta-data, then URL-decodes the referrer extra and stores it in a
 * private file, which getReferrer reads back. The file is never overwritten, so only the first
 * non-empty referrer is kept. A forwarding failure is logged for that receiver and does not stop
 * the rest.
 */
package com.calrolin.android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.FileUtil;
import com.calrolin.android.utils.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ReferrerReceiver extends BroadcastReceiver {
	//需要转发的的receiver都在此接收，根据mainifest中metadata的待转发class进行转发。
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored entirely, forwarding included.
		if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			forwardToAll(context, intent);
			String referrer = intent.getStringExtra("referrer");
			if(Cutil.checkNull(referrer))
				return;
			LogUtil.verbose("referrer:"+referrer);
			try {
				// A malformed escape such as a trailing "%" makes the decoder throw
				// IllegalArgumentException; that is caught, and nothing is written.
				String f = URLDecoder.decode(referrer, "utf-8");
				if(Cutil.checkNull(f))
					return;
				File file = new File(context.getFilesDir() ,"ELEX337TRACKERFILE");
				// Writing only once means a later broadcast cannot replace the stored referrer.
				if (!file.exists()) {
					FileUtil.writeFile(file,f);
				}
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				LogUtil.error("referrer error");
			}
			
		}
	}

	public static String getReferrer(Context context) {
		File file = new File(context.getFilesDir() ,"ELEX337TRACKERFILE");
		return FileUtil.readFile(file);
	}

	protected void forwardToReceiver(Context context, Intent intent,String classname) {

		try {
			Class<?> clazz = Class.forName(classname);
			// Each target must be a BroadcastReceiver with a public no-argument constructor; a new
			// instance is made for each broadcast.
			BroadcastReceiver receiver = (BroadcastReceiver) clazz.newInstance();
			receiver.onReceive(context, intent);
		} catch (ClassNotFoundException e) {
			LogUtil.error(e.getMessage());
		} catch (Exception e) {
			LogUtil.error(e.getMessage());
		}
	}

	protected void forwardToAll(Context context, Intent intent) {
		List<String> classes = getForwardClasses(context);
				
		for (Iterator<String> iter = classes.iterator(); iter.hasNext();) {
			String classname=iter.next();
			// That one class name is removed so it is not handed the broadcast here.
			if(classname.equals("com.calrolin.android.Tracker")) {
				iter.remove();
			}
		}
		
		for(String classname:classes){
			forwardToReceiver(context,intent,classname);
		}
	}

	/**
	 * Keys are sorted as strings, so "forward.10" comes before "forward.2". Blank values are
	 * skipped and the others are trimmed. If the lookup fails, the list is empty and nothing is
	 * forwarded.
	 */
	protected static List<String> getForwardClasses(Context context) {
		List<String> classeslist = new ArrayList<String>();
		PackageManager pm = context.getPackageManager();
		if (pm != null) {
			try {
				ComponentName comp = new ComponentName(context,ReferrerReceiver.class);
				ActivityInfo ai = pm.getReceiverInfo(comp,PackageManager.GET_META_DATA);
				if (ai != null) {
					if ((ai.metaData != null) && (ai.metaData.keySet() != null)) {
						Bundle metaData = ai.metaData;
						List<String> keys = new ArrayList<String>(metaData.keySet());
						Collections.sort(keys);
						for (String key : keys) {
							if (key.startsWith("forward.")) {
								if (metaData.getString(key)!=null&&!metaData.getString(key).trim().equals("")) {
									classeslist.add(metaData.getString(key).trim());
								}
							}
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return classeslist;
	}

}
