/*
 * Rectangular panel of icon buttons that opens beside the floating button. Sizes are fixed in dp
 * and converted to pixels in the constructor. placeView() puts the panel to the right of a button
 * docked at the left edge, or to the left of one docked at the right edge, and picks the matching
 * background name. Vertically it centres the panel on the button unless that would push it off
 * screen. open() widens the panel to fit its children and lays each BtnView out with its divider
 * on the panel's side; close() hides them and clears the background.
 */
package com.calrolin.android.widget.floatwin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.ResourceUtil;
import com.calrolin.android.utils.ViewUtil;

public class RectBackView extends BaseBackView {
	
	private final static int width=200;
	private final static int height=50;
	private final static int subwidth=50;
	/**
	 * margin and bg are static, so every instance shares them, and each constructor resets them.
	 */
	private static int margin=5;
	private static String bg=null;
	
	public RectBackView(Activity context, WindowManager wm,WindowManager.LayoutParams lp) {
		super(context, wm, lp,Cutil.dip2px(context, width),Cutil.dip2px(context, height),Cutil.dip2px(context, subwidth));
		margin=Cutil.dip2px(context, 5);
		bg="mobilev2_337_float_rectwin_bgleft";
	}
	
	@Override
	protected void placeView(){
		// At density 2 (subw 100px, margin 10px), a button at x 0 puts the panel at 90,
		// overlapping the button by margin. At the right edge of a 1080px screen with a 400px
		// panel, the panel goes to 1080-400-100+10 = 590. At neither edge, viewlp.x keeps its
		// previous value.
		if(lp.x==0){
			viewlp.x = lp.x + subw;
			viewlp.x = viewlp.x -margin;
			bg="mobilev2_337_float_rectwin_bgleft";
		}else if(lp.x==wm.getDefaultDisplay().getWidth()-lp.width){
			viewlp.x = wm.getDefaultDisplay().getWidth() - viewswidth - subw;
			viewlp.x = viewlp.x + margin;
			bg="mobilev2_337_float_rectwin_bgright";
		}
		
		// With a 100px panel and an 80px button the half-difference is 10. lp.y below 10 aligns
		// the tops, lp.y past the bottom limit aligns the bottoms (lp.y-20), and otherwise the
		// panel is centred at lp.y-10.
		if(lp.y<(viewsheight-lp.height)/2){
			viewlp.y=lp.y;
		}else if(lp.y>wm.getDefaultDisplay().getHeight()- (viewsheight-lp.height)/2-lp.height){
			viewlp.y=lp.y-(viewsheight-lp.height);
		}else{
			viewlp.y = lp.y - (viewsheight-lp.height)/2;
		}
	}

	@Override
	protected void open() {
		// The flags are set before update() so the open panel becomes touchable in the same layout
		// pass.
		setMeClickAble(true);
		// For example, 3 buttons at 100px with a 10px margin give 320px. update() then re-runs
		// placeView(), so a right-edge panel moves left to fit the new width.
		viewswidth = subw * getChildCount()+margin*2;
		setBackgroundResource(ResourceUtil.getDrawableId(getContext(),bg));
		update();
		
		for (int i = 0; i < getChildCount(); i++) {
			// The cast requires every child added to the panel to be a BtnView, as getViewBtn
			// produces.
			BtnView childAt = (BtnView) getChildAt(i);
			float[] o = calcuOffset(i);
			RelativeLayout.LayoutParams childlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			childlp.leftMargin = (int) o[0];
			childlp.topMargin = (int) o[1];
			childAt.setLayoutParams(childlp);
			if(bg=="mobilev2_337_float_rectwin_bgleft"){
				childAt.setLeft();
			}else{
				childAt.setRight();
			}
			childAt.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void close(boolean immediate) {
		setMeClickAble(false);
		setBackgroundColor(Color.TRANSPARENT);
		update();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected float[] calcuOffset(int i) {

		float x;
		// Each child's left margin is subw*i minus margin when the panel sits exactly subw right
		// of the button, and plus margin otherwise. For a left-edge panel viewlp.x-lp.x is 90, not
		// 100, so child 2 gets 200+10 = 210.
		if ((viewlp.x - lp.x) == subw){
			if(bg=="mobilev2_337_float_rectwin_bgleft"){
				x = (subw * i - margin);
			}else{
				x = (subw * i - margin);
			}
		}else{
			if(bg=="mobilev2_337_float_rectwin_bgleft"){
				x = (subw * i + margin);
			}else{
				x = (subw * i + margin);
			}
		}
		return new float[] { x, 0 };
	}
	
	/**
	 * Only the first key is used, and calling it with no keys throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static View getViewBtn(Activity act,String... keys){
		return new BtnView(act, keys[0]);
	}
	
	static class BtnView extends LinearLayout{

		private Activity act;
		private String name;
		private View div;
		private LinearLayout ll;

		public BtnView(Activity act, String name) {
			super(act);
			this.act = act;
			this.name = name;
			// One pixel wider than the content so the 1px divider fits.
			this.setLayoutParams(new LayoutParams(Cutil.dip2px(act, subwidth)+1, LayoutParams.MATCH_PARENT));
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setBackgroundResource(ResourceUtil.getDrawableId(act,"mobilev2_337_float_rectwin_btnbg"));
			this.setClickable(true);
		}
		
		
		/**
		 * Removes the old views before rebuilding, so repeated opens don't stack duplicates. It
		 * looks up the drawable "mobilev2_337_float_"+name and the string "floatwindow_btn_"+name,
		 * and stacks the icon (weight 4) above the label (weight 3).
		 */
		private void init() {
			this.removeAllViews();
			ImageView btnimg=new ImageView(act);
			btnimg.setImageResource(ResourceUtil.getDrawableId(act, "mobilev2_337_float_"+this.name));
			btnimg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			btnimg.setBackgroundColor(Color.TRANSPARENT);
			
			ll=new LinearLayout(act);
			ll.setLayoutParams(new LayoutParams(Cutil.dip2px(act, subwidth), LayoutParams.MATCH_PARENT));
			ll.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,0);
			llp.gravity=Gravity.CENTER_HORIZONTAL;
			llp.weight=4;
			llp.setMargins(0, Cutil.dip2px(act, 5), 0, 0);
			btnimg.setLayoutParams(llp);
			
			TextView label=new TextView(act);
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			label.setText(ResourceUtil.getString(act, "floatwindow_btn_"+this.name));
			label.setTextColor(Color.rgb(113, 113, 113));
			label.setShadowLayer(1f, 1f, 1f, Color.rgb(229, 229, 229));
			llp=new LinearLayout.LayoutParams(Cutil.dip2px(act, subwidth),0);
			llp.weight=3;
			llp.gravity=Gravity.CENTER_HORIZONTAL;
			label.setLayoutParams(llp);
			label.setGravity(Gravity.CENTER);
			label.setPadding(0, 2, 0, 2);
			
			ll.addView(btnimg);
			ll.addView(label);
			
			div=new View(act);
			div.setLayoutParams(new LayoutParams(1, LayoutParams.MATCH_PARENT));
			div.setBackgroundDrawable(ViewUtil.getGradient().setOrientation(GradientDrawable.Orientation.TOP_BOTTOM)
					.setStartColor(Color.rgb(212, 212, 210))
					.setEndColor(Color.rgb(177, 176, 175))
					.build());
		}
		
		/**
		 * Divider goes first, then the content; setRight uses the reverse order.
		 */
		public void setLeft(){
			init();
			this.addView(div);
			this.addView(ll);
		}
		
		public void setRight(){
			init();
			this.addView(ll);
			this.addView(div);
		}
	}
	
}
