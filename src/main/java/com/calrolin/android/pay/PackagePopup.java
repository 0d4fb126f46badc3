/*
 * Shows a popup grid of purchasable packages or in-app items and reports the tapped entry to a
 * listener supplied by the caller. Each show call stores its listener and channels in static
 * fields and clears the previous selection. A tap on the grid records the item and posts a message
 * to one shared handler. That handler dismisses the popup and then calls the listener with the
 * item and the stored channels. Because this state is static, a later show call replaces the
 * listener and channels of an earlier one.
 */
package com.calrolin.android.pay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.calrolin.android.model.Channels;
import com.calrolin.android.model.Iaps;
import com.calrolin.android.model.Packages;
import com.calrolin.android.model.PackagesData;
import com.calrolin.android.utils.ResourceUtil;
import com.calrolin.android.widget.PopuView;

import java.util.List;

public class PackagePopup {

	public interface PackageSelectListener{
		public void onPackageSelected(PackagesData data,Channels channels);
	}
	public interface IapSelectListener{
		public void onIapSelected(Iaps data,Channels channels);
		public void onClose();
	}
	
	/**
	 * Written by the show methods and read later by the handler and the close callback, so they
	 * must be set before any grid tap can fire.
	 */
	private static PackageSelectListener packageListener = null;
	private static IapSelectListener iapListener = null;
	private static PackagesData selectedPackage = null;
	private static Iaps selectedIap = null;
	
	private static Channels channels = null;
	
	/**
	 * Message code 0 means a package was tapped and 1 means an in-app item was tapped. Posting the
	 * message instead of calling directly lets the listener run after the click event has
	 * returned, and the popup is dismissed before the listener runs.
	 */
	private static Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			PopuView.dismiss(0);
			if(msg.what == 0){
				packageListener.onPackageSelected(selectedPackage,channels);
			}else if(msg.what == 1){
				iapListener.onIapSelected(selectedIap,channels);
			}
		}
	};

	/**
	 * The context is cast to Activity for both the inflater and the popup builder, so a
	 * non-Activity context throws ClassCastException here. Each call inflates a fresh layout and
	 * adapter, and the popup appears only once the builder reports that creation has finished.
	 */
	public static void showPackages(final Context context,final Packages packages,final PackageSelectListener listener,Channels channelsp){
		packageListener = listener;
		channels = channelsp;
		// Clearing the selection means a stale package from an earlier popup is never reported.
		selectedPackage = null;
		
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		final View popupView = inflater.inflate(ResourceUtil.getLayoutId(context, "mobilev2_337_pay_packages"), null);
		popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));		
		final GridView grid = (GridView) popupView.findViewById(ResourceUtil.getId(context, "mobilev2_337_pay_packages_id"));
		// A transparent selector hides the default highlight when a grid cell is pressed.
		grid.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		PackagesAdapter adapter = new PackagesAdapter(context,packages.getDatas());
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The tapped item is read back from the adapter and cast, so the adapter's getItem
				// must return PackagesData objects.
				selectedPackage  = (PackagesData)parent.getItemAtPosition(position);
				handler.sendEmptyMessage(0);
			}
		});
		final PopuView.Builder builder = new PopuView.Builder((Activity) context);
		builder.setTriangleColor(Color.rgb(238, 238, 238));
		builder.create(new PopuView.OnInitFinishListener() {
			
			@Override
			public void finish(Context context) {
				builder.show(popupView);
			}
		});
	}
	
	/**
	 * Works the same way as showPackages, but with the in-app item adapter and message code 1. It
	 * also adds a close callback.
	 */
	public static void showIaps(final Context context,final List<Iaps> datas,final IapSelectListener listener,Channels channelsp){
		iapListener = listener;
		channels = channelsp;
		selectedIap = null;
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		final View popupView = inflater.inflate(ResourceUtil.getLayoutId(context, "mobilev2_337_pay_packages"), null);
		popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));		
		final GridView grid = (GridView) popupView.findViewById(ResourceUtil.getId(context, "mobilev2_337_pay_packages_id"));
		grid.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		IapsAdapter adapter = new IapsAdapter(context,datas);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				selectedIap  = (Iaps)parent.getItemAtPosition(position);
				handler.sendEmptyMessage(1);
			}
		});
		final PopuView.Builder builder = new PopuView.Builder((Activity) context);
		builder.setTriangleColor(Color.rgb(238, 238, 238));
		builder.setListener(new PopuView.OnCloseListener() {
			
			@Override
			public void close() {
				// onClose is reported only while no item has been picked. If a close arrives after
				// a tap has already set selectedIap, it does not also report a cancellation.
				if(selectedIap == null && iapListener != null){
					iapListener.onClose();
				}
			}
		});
		builder.create(new PopuView.OnInitFinishListener() {
			
			@Override
			public void finish(Context context) {
				builder.show(popupView);
			}
		});
	}

	
}
