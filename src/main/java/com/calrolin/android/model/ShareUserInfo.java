package com.calrolin.android.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An installed app's icon, label and the User read from its share file. Callers keep an entry only
 * when all three are set.
 */
public class ShareUserInfo {
	private Drawable icon;
	private String name;
	private User user;
	/**
	 * Both statics are replaced on every getAppInfo call, and generalAppInfo reads context, so
	 * getAppInfo must run first.
	 */
	private static Context context;
	private static PackageManager manage;

	public static ShareUserInfo getAppInfo(Context context, String pgname) {
		ShareUserInfo.context = context;
		manage = context.getPackageManager();
		ShareUserInfo appinfo = generalAppInfo(manage, pgname);
		// Returns null unless icon, name and user are all present.
		return appinfo.isEffective() ? appinfo : null;
	}
	

	/**
	 * Skips this app's own package. Entries whose user equals one already kept are dropped, so the
	 * first package wins. A null or empty list gives an empty list.
	 */
	public static List<ShareUserInfo> getAppInfo(Context context,List<String> pgnames) {
		ShareUserInfo.context = context;
		List<ShareUserInfo> li = new ArrayList<ShareUserInfo>();
		if(pgnames==null||pgnames.isEmpty())
			return li;
		manage = context.getPackageManager();
		ShareUserInfo current_au = new ShareUserInfo();
		for(String pn:pgnames){	
			if(pn.equals(context.getPackageName()))
				continue;
			ShareUserInfo au = generalAppInfo(manage, pn);
			if(au.isEffective()&&li.contains(au)==false&&current_au.equals(au)==false){
				current_au=au;
				li.add(au);
			}
		}
		return li;
	}
	
	/**
	 * Compares by user only. An entry without a user is equal to nothing, not even itself. A
	 * non-ShareUserInfo argument throws ClassCastException.
	 */
	@Override
	public boolean equals(Object another) {
		User o1 = this.getUser();
		User o2 = ((ShareUserInfo) another).getUser();
		if(o1==null||o2==null)
			return false;
		return o1.equals(o2);
	}

	
	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEffective() {
		return !(Cutil.checkNull(icon) || Cutil.checkNull(name) || Cutil
				.checkNull(user));
	}

	/**
	 * get share data from the given app
	 * 
	 * @param manage
	 * @param pgname
	 * @return
	 */
	private static ShareUserInfo generalAppInfo(PackageManager manage,
			String pgname) {
		// Never returns null. On failure the fields may be only partly set, so callers test
		// isEffective.
		ShareUserInfo au = new ShareUserInfo();
		if (manage == null)
			return au;
		try {
			ApplicationInfo info = manage.getApplicationInfo(pgname, 0);
			au.setIcon(info.loadIcon(manage));
			au.setName(info.loadLabel(manage).toString());
			// get share file data
			Context ctx = context.createPackageContext(pgname,
					Context.CONTEXT_IGNORE_SECURITY);
			// Reads the share file from the other package's own files directory through its
			// package context.
			FileInputStream fis = ctx.openFileInput("web337sharedata");
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	        byte[] buffer = new byte[1024]; 
	        int len = -1;
	        while((len=fis.read(buffer)) != -1){
	            outStream.write(buffer, 0, len);
	        }
	        outStream.close();
	        fis.close();
	        // Decoded with the platform default charset.
	        String ss = outStream.toString();
	        
	        // Empty content leaves user null and makes the entry ineffective.
	        if(!Cutil.checkNull(ss)){
		        User user = User.BuildByJsonStr(ss);
		        au.setUser(user);	        	
	        }
	        
			return au;
		}  catch (PackageManager.NameNotFoundException e) {
			// The package is gone, so its per-package file under this fixed path is deleted.
			String path ="/mobile337/packages/"+pgname;
        	File f = new File(path);
        	if(f.exists())
        		f.delete();
            LogUtil.error(pgname+" has removed");
            return au;
        } catch (FileNotFoundException e) {
        	LogUtil.error("Share File not exist:"+pgname);
        	return au;
		} catch (IOException e) {
			LogUtil.error("Read share file error:"+pgname);
			return au;
		}

		
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
