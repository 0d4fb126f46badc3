/*
 * Downloads an APK from a URL on a background thread, shows progress in a dialog and in an ongoing
 * status bar notification, and hands the finished file to NotifyManager for install before the app
 * exits. Update must run first. It resolves layout and view IDs by reflection from the host
 * package's R classes, builds the dialog and notification, and only then starts downloadApkThread.
 * The thread sets progress and infoStr and posts DOWNLOAD to mHandler, which copies both into the
 * views. The static cancelUpdate flag, set by the dialog's cancel button, is polled by the thread
 * to stop. Errors other than the recognised timeouts open the URL externally instead.
 */
package com.dalrolio.ext;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dalrolio.ext.notify.MyIntentService;
import com.dalrolio.ext.notify.NotifyManager;
import com.dalrolio.ram.BattleAlert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class UpdateHelper {
    /*下载进度消息*/
    private static final int DOWNLOAD = 1;
    /*状态栏通知ID*/
    private static final int notifyID = 20140403;
    /**
     * Static, so every UpdateHelper shares it; the constructor and Update reset it to false, which
     * clears a cancel left by an earlier instance.
     */
    public static boolean cancelUpdate = false;
    
    /**
     * A percentage from 0 to 100, written by the download thread and read in mHandler together
     * with infoStr.
     */
    private int progress = 0;
    private Context mContext = null;
    private String infoStr;
    private String url = "";
    private ProgressBar mProgress = null;
    private TextView DownloadInfo = null;
    private android.app.Dialog mDownloadDialog = null;
    private NotificationManager mNotificationManager = null;
    private Notification mNotification = null;
    private RemoteViews mRemoteViews = null;
    /**
     * Resource IDs resolved by reflection in Update; each stays 0 until then.
     */
    private int id_app_download_notification = 0;
    private int id_softupdate_progress = 0;
    private int id_update_progress = 0;
    private int id_downloadInfoContent = 0;
    private int id_update_notification_progresstext = 0;
    private int id_update_notification_progressbar = 0;
    public UpdateHelper(Context ctx,String url){
        mContext = ctx;
        this.url = url;
        cancelUpdate = false;
    }
    
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	// Nothing is updated once cancelled. The notification and dialog updates are in
        	// separate try blocks, so a failure in one still lets the other run.
        	if (msg.what == DOWNLOAD) {
            	if(!cancelUpdate){
            		try{
            			if(mRemoteViews != null){
            				mRemoteViews.setTextViewText(id_update_notification_progresstext, "更新进度: "+ progress + "%");
            				mRemoteViews.setProgressBar(id_update_notification_progressbar, 100, progress, false);
            				mNotificationManager.notify(notifyID, mNotification);
            			}
            			
            		}catch(Exception e){
            			
            		}
            		try{
            			mProgress.setProgress(progress);
            			DownloadInfo.setText(infoStr);
            		}catch(Exception e){
            			
            		}
            	}
            }
        	
        }
    };
    
    private class downloadApkThread extends Thread {
        public void run() {
        	// Each pass is one attempt. Every path returns or reaches the break at the bottom,
        	// except the timeout branch in the catch, which continues to try again.
        	while(true){
	        	Log.d("debug", "try.Download.Thread");
	            InputStream is=null;
	            FileOutputStream fos=null;
	        	try {
	            	boolean store = Environment.getExternalStorageState()
							.equals(Environment.MEDIA_MOUNTED);
	            	// With no mounted external storage there is nowhere to save the file, so the
	            	// notification is removed and the URL is opened externally.
	            	if(!store){
	            		mNotificationManager.cancel(notifyID);
	            		DeviceHelper.openUrl(url);
						return;
	            	}
	            	
	                URL url = new URL(UpdateHelper.this.url);
	                
	                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	                if(null == conn){
	                	mNotificationManager.cancel(notifyID);
	                	DeviceHelper.openUrl(UpdateHelper.this.url);
						return;
	                }
	                // setFollowRedirects sets a static default for connections made later;
	                // setInstanceFollowRedirects applies to this connection.
	                HttpURLConnection.setFollowRedirects(true);
	                conn.setReadTimeout(60000);
	                conn.setRequestMethod("GET");
                	conn.setDoInput(true);
	                conn.setInstanceFollowRedirects(true);
	                conn.connect();  
	                int length = conn.getContentLength();
	                 
                	// A status other than 200, or a length of zero or less such as the -1 for an
                	// unknown size, is handled as a failure, since the progress maths needs a
                	// positive total.
                	if(conn.getResponseCode() != HttpURLConnection.HTTP_OK || length <= 0){
                		mNotificationManager.cancel(notifyID);
                		DeviceHelper.openUrl(UpdateHelper.this.url);	                       	                		
                		conn.disconnect();
                		return;
                	}                  
                	is = conn.getInputStream();
                	 
                	//创建保存路径
                	String sdCard = Environment.getExternalStorageDirectory().toString();	                	
                	String dir = sdCard + "/" + "download";
	                File dirPath = new File(dir);
	                
	                if(!dirPath.exists())
	                {
	                	dirPath.mkdir();
	                }
	                // The file name is fixed, so every download writes to the same path in the
	                // download folder of external storage.
	                File file = new File(dir,  "BattleAlert" + ".apk");
	                if(file.exists()){
	                	file.deleteOnExit();
	                }
	                
	                fos = new FileOutputStream(file);
	                int count = 0;
	                byte buf[] = new byte[4096];
	                //更新进度
	                int tempProgress = 0;	                
	                // Each pass reads up to 4096 bytes. A read of 0 or less counts as the end: the
	                // streams close, the dialog is dismissed, an install notification carries the
	                // file path, the progress notification is removed and the app exits.
	                do{   
	                	if(cancelUpdate){                		
	                		break;
	                	}	                		
	                	int numread = is.read(buf);
	                	count += numread;
	                	if(numread <= 0){	                        
	                		//下载完成通知安装
	                		fos.close();
	                		is.close();
	                		Log.d("debug", "Download.finish");
	                		 //此处开始安装
	                		mDownloadDialog.dismiss();
	                		NotifyManager.sendNotify(BattleAlert.getInstance(), 1, "install", "apk", file.toString(), 1);
	                		conn.disconnect();
	                		mNotificationManager.cancel(notifyID);
	                		DeviceHelper.exitApp();
	                		return;
	                	}
	                	
	                	// cancelUpdate is checked before each read, after it and after formatting.
	                	// A cancel stops the loop without further writes, and the streams,
	                	// connection and notification are then closed below.
	                	if(cancelUpdate){
	                		break;	
	                	}
	                	if(!cancelUpdate){
	                		fos.write(buf,0,numread);
	                		// Worked example: count 1,572,864 of length 3,145,728 gives progress
	                		// 50 and infoStr "50%, 1.50 MB / 3.00 MB". Sizes are in units of 2^20
	                		// bytes, with two decimals in English number format.
	                		progress = (int) (((float) count / length) * 100);   
	                		
	                		double totalMb = length/Math.pow(2, 20);
	                		double downloadedMb = count/Math.pow(2, 20);
	                		String totalText = String.format(java.util.Locale.ENGLISH,"%.2f ",totalMb);
	                		String downloadedText = String.format(java.util.Locale.ENGLISH,"%.2f ",downloadedMb);
	                		
	                		infoStr = progress+"%, "+downloadedText+"MB / "+totalText+"MB";
	                		if(cancelUpdate){
	                			break;
	                		}
	                		
	                		// A message is posted only when the whole percentage rises, so the
	                		// view updates number about 100 at most, however many buffers arrive.
	                		if(progress > tempProgress)
                			{
	                			Log.d("debug", infoStr);
	                			tempProgress = progress;
	                			//更新进度
	                			mHandler.sendEmptyMessage(DOWNLOAD);
                			}
	                	}
	                }while(true);
	                 
                	fos.close();
                	is.close();
                	conn.disconnect();
	                 
	                mNotificationManager.cancel(notifyID);
	        	}catch(Exception e)
	            {
	        		try{
	            		if(fos != null) fos.close();
	            		is.close();
	            	}catch(Exception ex){	                		
	            	}
	        		
	                // String.valueOf turns a null message into "null", so the indexOf checks below
	                // cannot throw.
	                String msg = String.valueOf(e.getMessage());
	                
	                boolean timeout = false;
	                
	                // Only these two texts, found at an index above 0, count as retryable. The
	                // thread sleeps 3 seconds, dismisses the dialog and stops if cancelled in the
	                // meantime, and otherwise starts a new attempt.
	                if(msg.indexOf("Connection timed out") > 0){
	                	timeout = true;
                	}
	                else if(msg.indexOf("No address associated with hostname") > 0){
	                	timeout = true;
                	}
	                
	                if(timeout){
	                	// wait before the next try, so an unreachable host is not retried in a tight loop
	                	android.os.SystemClock.sleep(3000);
	                	if(cancelUpdate){
	                		Log.d("debug", "DownloadDialog.dismiss");
	                		mDownloadDialog.dismiss();		                		
	                	}
		                if(cancelUpdate)
		                {
		                	break;
		                }
		                
		                continue;
	                }
	                
	                // Any other error removes the notification and opens the URL externally, and
	                // the loop then ends.
	                mNotificationManager.cancel(notifyID);
	                Log.d("debug", "Error:" + e.getMessage());
	                DeviceHelper.openUrl(UpdateHelper.this.url);	                
	            }
	        	break;
        	}
        }
    }
 
    /**显示软件下载对话框*/
    public void Update(){
    	cancelUpdate = false;
    	android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // IDs are read from the host package's R$layout and R$id, so these resource names must
        // exist in that app; if any lookup fails, the error is logged and the app exits before any
        // UI is shown.
        try{    
            String package_name = BattleAlert.getInstance().getApplicationInfo().packageName;
            
            Class<?> R_layout = Class.forName(package_name+".R$layout");
                    
    		id_softupdate_progress = (Integer)R_layout.getField("softupdate_progress").get(R_layout);
    		id_app_download_notification = (Integer)R_layout.getField("app_download_notification").get(R_layout);
            
            Class<?> R_id = Class.forName(package_name+".R$id");
                                  
            //根据id获取控件
            id_update_progress = (Integer)R_id.getField("update_progress").get(R_id);;
            id_downloadInfoContent = (Integer)R_id.getField("downloadInfoContent").get(R_id);
            
            id_update_notification_progresstext = (Integer)R_id.getField("update_notification_progresstext").get(R_id);
            id_update_notification_progressbar = (Integer)R_id.getField("update_notification_progressbar").get(R_id);
            
         }catch(Exception ex){
        	 Log.e("debug", "Error:" +ex.getMessage() );
        	 DeviceHelper.exitApp();
        	 return;
         }

        View v = inflater.inflate(id_softupdate_progress, null);
        
        //根据id获取控件
        mProgress = (ProgressBar)v.findViewById(id_update_progress);
        DownloadInfo = (TextView)v.findViewById(id_downloadInfoContent);  
        
        builder.setView(v);
        // The positive button only sends the app to the home screen, so the download and
        // notification keep running; the negative one sets cancelUpdate, removes the notification
        // and exits.
        builder.setPositiveButton("后台更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeviceHelper.backToHome();
			}
		});
        builder.setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelUpdate = true;
				NotificationManager manager = (NotificationManager)
						mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(notifyID);
				cancelUpdate = true;
				DeviceHelper.exitApp();
			}
		});
        
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
    	
    	//创建状态栏通知
    	String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager)mContext.getSystemService(ns);
		int icon = mContext.getApplicationInfo().icon;
		CharSequence tickerText = null;
		long when = System.currentTimeMillis();
		// The notification is ongoing and can't be cleared, and tapping it starts MyIntentService
		// with the extra msg=downloadAPK. FLAG_CANCEL_CURRENT replaces an earlier PendingIntent
		// that has the same request code.
		mNotification = new Notification(icon, tickerText, when);
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;
		mNotification.number = 0;
		
		Intent intent = new Intent();
		
		intent.putExtra("msg", "downloadAPK");
		intent.setClassName(mContext, MyIntentService.class.getName());
		
		PendingIntent contentIntent = PendingIntent.getService(
				mContext, notifyID,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
    	mNotification.contentIntent = contentIntent;
    	
    	// The custom notification view starts at 1% until the first DOWNLOAD message updates it.
    	mRemoteViews = new RemoteViews(mContext.getPackageName(), id_app_download_notification);
    	mRemoteViews.setTextViewText(id_update_notification_progresstext, "更新进度: 1%");
    	mRemoteViews.setProgressBar(id_update_notification_progressbar, 100, 1, false);
    	mNotification.contentView = mRemoteViews;
    	mNotificationManager.notify(notifyID, mNotification);
        
        // The thread starts only after the dialog, mNotificationManager and the notification
        // exist, because it uses all three.
        downloadApkThread thread = new downloadApkThread();
        thread.start();
    }
    
}
