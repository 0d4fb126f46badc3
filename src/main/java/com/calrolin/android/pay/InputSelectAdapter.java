/*
 * Feeds a list of select entries into a list widget and highlights one row with a different
 * background. setSelected records the position and invalidates the data set so the widget rebinds
 * its rows, and getView compares each row against that position. Rows reuse a holder kept in the
 * view tag.
 */
package com.calrolin.android.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrolin.android.model.InputSelectData;
import com.calrolin.android.utils.ResourceUtil;

import java.util.List;

/**
 * 相同选项combox下拉适配器
 * 
 */
public class InputSelectAdapter extends BaseAdapter {

	private List<InputSelectData> items = null;
	private Context context = null;
	/**
	 * Starts at 0, so the first row shows as selected before any call to setSelected. A position
	 * outside the list highlights no row.
	 */
	private int selectedPosition = 0;

	static class InputSelectViewHolder {

		TextView textView;
	}

	public InputSelectAdapter(List<InputSelectData> items, Context context) {

		this.items = items;
		this.context = context;
	}

	public void setSelected(int position) {

		selectedPosition = position;
		this.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return getSelectData(position);
	}

	public InputSelectData getSelectData(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		InputSelectViewHolder holder;
		if (convertView == null) {
			holder = new InputSelectViewHolder();
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "mobilev2_337_payinput_select_bg"), null);
			holder.textView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "mobilev2_337_payinput_select_text"));
			convertView.setTag(holder);
		} else {
			holder = (InputSelectViewHolder) convertView.getTag();
		}
		// The off background is set first because a recycled row may still carry the on background
		// from the position it showed before.
		holder.textView.setBackgroundResource(ResourceUtil.getDrawableId(context, "mobilev2_337_pay_methodinput_select_off"));
		if (position == selectedPosition) {
			holder.textView.setBackgroundResource(ResourceUtil.getDrawableId(context, "mobilev2_337_pay_methodinput_select_on"));
		}
		holder.textView.setText(items.get(position).getValue());
		return convertView;
	}
}
