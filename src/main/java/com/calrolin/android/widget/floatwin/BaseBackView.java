/*
 * Base for a panel window that sits beside a floating button, with both added through the same
 * WindowManager. lp is the button's layout params and viewlp the panel's own. show() and update()
 * first call the subclass's placeView() to compute viewlp's position from lp, then push viewswidth
 * and viewsheight to the window. isdestory records whether the panel is attached, so repeated
 * show() calls add it only once. The static getImage helpers build 40dp square icons.
 */
package com.calrolin.android.widget.floatwin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrolin.android.utils.Cutil;

public abstract class BaseBackView extends RelativeLayout {
	protected int viewswidth = 0;
	protected int viewsheight = 0;
	protected int subw=0;
	protected WindowManager wm = null;
	protected WindowManager.LayoutParams lp = null;
	protected WindowManager.LayoutParams viewlp = null;
	/**
	 * Starts true, so the first show() attaches the panel; destory() sets it back so a later
	 * show() adds it again.
	 */
	private boolean isdestory = true;
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public BaseBackView(Activity context, WindowManager wm, WindowManager.LayoutParams lp,int width,int height,int subw) {
		super(context);
		this.wm = wm;
		this.lp = lp;
		viewswidth = width;
		viewsheight = height;
		this.subw=subw;
		setBackgroundColor(Color.TRANSPARENT);
		// Software layers are requested only above GINGERBREAD_MR1, because setLayerType exists
		// only from Honeycomb on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		viewlp= new WindowManager.LayoutParams();
		viewlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		// The closed panel neither takes focus nor receives touches, so touches fall through to
		// whatever lies beneath it.
		viewlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		viewlp.gravity = Gravity.LEFT | Gravity.TOP;
		viewlp.format = PixelFormat.RGBA_8888;
	}
	
	protected void show(){
		if(isdestory){
			placeView();
			viewlp.width = viewswidth;
			viewlp.height = viewsheight;
			wm.addView(this, viewlp);
			isdestory=false;
		}
	}
	
	protected void destory(){
		wm.removeView(this);
		isdestory=true;
	}
	
	/**
	 * Must only be called while the panel is attached, because WindowManager.updateViewLayout
	 * rejects a view that was never added.
	 */
	protected void update(){
		placeView();
		viewlp.width = viewswidth;
		viewlp.height = viewsheight;
		wm.updateViewLayout(this, viewlp);
	}
	
	/**
	 * Only changes viewlp, so the new flags take effect at the next show() or update().
	 */
	protected void setMeClickAble(boolean enable){
		if(enable){
			viewlp.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH|WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}else{
			viewlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		}
	}
	
	protected boolean isDestory(){
		return isdestory;
	}
	
	protected abstract float[] calcuOffset(int i);
	
	protected abstract void open();
	
	protected abstract void close(boolean immediate);
	
	protected abstract void placeView();
	
	public static ImageView getImage(Activity act,int drawable) {
		Bitmap bm=BitmapFactory.decodeResource(act.getResources(), drawable);
		return getImage(act, bm);
	}
	
	public static ImageView getImage(Activity act,Bitmap bm) {
		ImageView  iv=createImage(act);
		Matrix matrix=new Matrix();
		// Scales each axis separately to 40dp. At density 2 an 80x60 bitmap gets factors 1.0 and
		// 1.333 and becomes 80x80 px, so the aspect ratio is not kept.
		matrix.postScale((float)Cutil.dip2px(act, 40)/bm.getWidth(), (float)Cutil.dip2px(act, 40)/bm.getHeight());
		iv.setImageBitmap(Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),matrix, true));
		return iv;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static ImageView createImage(Activity act){
		ImageView img=new ImageView(act);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			img.setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		return img;
	}
}
