/*
 * Feeds a list of select entries into a list widget, showing each entry's value as plain text with
 * no selection state. It inflates the same row layout as the select adapter but never changes the
 * row background.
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
 * combox下拉list数据项，根据selectdata查看
 */
public class InputValueAdapter extends BaseAdapter {

	private List<InputSelectData> items = null;
	private Context context = null;

	static class InputValueViewHolder {

		TextView textView;
	}

	public InputValueAdapter(List<InputSelectData> items, Context context) {

		this.items = items;
		this.context = context;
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

	/**
	 * Ids follow the row position, not the entry itself.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InputValueViewHolder holder;
		// A new row is inflated only when no recycled view is passed in. Otherwise the holder
		// saved in the tag avoids repeating the findViewById lookup.
		if (convertView == null) {
			holder = new InputValueViewHolder();
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "mobilev2_337_payinput_select_bg"), null);
			holder.textView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "mobilev2_337_payinput_select_text"));
			convertView.setTag(holder);
		} else {
			holder = (InputValueViewHolder) convertView.getTag();
		}
		holder.textView.setText(items.get(position).getValue());
		return convertView;
	}
}
