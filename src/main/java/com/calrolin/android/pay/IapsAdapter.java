/*
 * Binds a list of in-app purchase packages to list rows. Each row shows a package's amount, its
 * item text, and its gross price followed by its currency. The adapter reads the list it is given
 * directly, so changes to that list show up on the next redraw. Rows are recycled through a view
 * holder kept in the row's tag.
 */
package com.calrolin.android.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrolin.android.model.Iaps;
import com.calrolin.android.utils.ResourceUtil;

import java.util.List;

class IapsAdapter extends BaseAdapter {

	/**
	 * Must be non-null, because getCount calls size() on it with no check.
	 */
	private List<Iaps> items = null;
	private Context context;

	/**
	 * Caches the three row views so that recycled rows skip the findViewById lookups.
	 */
	static class IapsViewHolder {

		TextView amountText;
		TextView grossText;
		TextView descText;
	}

	public IapsAdapter(Context ctx, List<Iaps> list) {

		this.context = ctx;
		this.items = list;
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is just the row position, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		IapsViewHolder holder;
		if (convertView == null) {
			holder = new IapsViewHolder();
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "mobilev2_337_pay_packages_item"), null);
			holder.amountText = (TextView) convertView.findViewById(ResourceUtil.getId(context, "mobilev2_337_pay_packages_item_amount"));
			holder.descText = (TextView) convertView.findViewById(ResourceUtil.getId(context, "mobilev2_337_pay_packages_item_des"));
			holder.grossText = (TextView) convertView.findViewById(ResourceUtil.getId(context, "mobilev2_337_pay_packages_item_gross"));
			// The holder stored here is what the else branch reads back when Android passes this
			// row in again as convertView.
			convertView.setTag(holder);
		} else {
			holder = (IapsViewHolder) convertView.getTag();
		}
		Iaps product = (Iaps) getItem(position);
		String amountText = product.getAmount();
		String desText = product.getItem();
		String grossText = product.getGross();
		String currency = product.getCurrency();
		holder.amountText.setText(amountText);
		holder.descText.setText(desText);
		// No separator is added, so a gross of "4.99" with currency "USD" shows as "4.99USD".
		holder.grossText.setText(grossText + currency);
		return convertView;
	}
}
