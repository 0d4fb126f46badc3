/*
 * Builds a list of a fixed set of currencies and reports the tapped row to a caller's listener.
 * The currency list is built on the first call and kept in a static field, so every list created
 * afterwards shares the same six entries in the same order. The nested adapter draws each row
 * showing only the currency's symbol. The click handler reads the tapped currency back through the
 * adapter, so row position and currency stay in step.
 */
package com.calrolin.android.pay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.android.model.Currency;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class CurrencyPicker {
	/**
	 * Shared by all calls. It stays null until the first createCurrencyView call fills it, and
	 * nothing here clears it afterwards.
	 */
	private static List<Currency> currencyList = null;

	public static ListView createCurrencyView(Context context,
			final OnCurrencySelectedListener listener) {
		if (currencyList == null) {
			currencyList = new ArrayList<Currency>();
			// Entries are looked up by code, and the order here is the order of rows on screen.
			currencyList.add(Currency.getByCode("CNY"));
			currencyList.add(Currency.getByCode("TWD"));
			currencyList.add(Currency.getByCode("USD"));
			currencyList.add(Currency.getByCode("BRL"));
			currencyList.add(Currency.getByCode("TRY"));
			currencyList.add(Currency.getByCode("KRW"));
		}
		ListView listView = new ListView(context);
		listView.setBackgroundResource(ResourceUtil.getDrawableId(context,
				"mobilev2_337_pay_currency_select_listbg"));
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setAdapter(new CurrencyAdapter(currencyList, context));
		listView.setDivider(new ColorDrawable(Color.rgb(33, 97, 148)));
		listView.setDividerHeight(Cutil.dip2px(context, 1));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A null listener is allowed, and the tap is then ignored.
				if (listener != null)
					listener.onCurrencySelected((Currency) parent
							.getItemAtPosition(position));
			}
		});
		return listView;
	}

	interface OnCurrencySelectedListener {
		public void onCurrencySelected(final Currency currency);
	}

	/**
	 * The item id is simply the row position.
	 */
	static class CurrencyAdapter extends BaseAdapter {
		private List<Currency> currencies = null;
		private Context context = null;

		@Override
		public Object getItem(int position) {

			return getCurrency(position);
		}

		static class CurrencyViewHolder {
			TextView symbolText;
		}

		public CurrencyAdapter(List<Currency> items, Context context) {
			this.currencies = items;
			this.context = context;
		}

		@Override
		public int getCount() {

			return currencies.size();
		}

		public Currency getCurrency(int position) {

			return currencies.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CurrencyViewHolder holder;
			// A row view is inflated and its text view found only once. The holder stored in the
			// tag is reused when the list hands back a recycled row.
			if (convertView == null) {
				holder = new CurrencyViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						ResourceUtil.getLayoutId(context,
								"mobilev2_337_currency_select_item"), null);
				holder.symbolText = (TextView) convertView.findViewById(ResourceUtil.getId(context, "mobilev2_337_currency_select_text"));
				convertView.setTag(holder);
			} else {
				holder = (CurrencyViewHolder) convertView.getTag();
			}
			Currency item = getCurrency(position);
			holder.symbolText.setText(item.getSymbol());
			return convertView;
		}
	}
}
