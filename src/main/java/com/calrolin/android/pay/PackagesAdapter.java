/*
 * Binds purchase packages to rows showing quantity, description and price. getView fills a holder
 * once for each inflated row and then formats each package. The amount gets a bonus suffix when
 * the free count is positive, and the price is shown with the currency appended.
 */
package com.calrolin.android.pay;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrolin.android.model.PackagesData;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.ResourceUtil;

import java.util.List;

class PackagesAdapter extends BaseAdapter {

	private Context context = null;
	private List<PackagesData> packages = null;
	
	public PackagesAdapter(Context context,List<PackagesData> packages) {
		this.context = context;
		this.packages = packages;
	}

	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public Object getItem(int position) {
		return packages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "mobilev2_337_pay_packages_item"), null);
			holder.amountView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "mobilev2_337_pay_packages_item_amount"));
			holder.descView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "mobilev2_337_pay_packages_item_des"));
			holder.grossView = (TextView) convertView.findViewById(ResourceUtil.getId(context, "mobilev2_337_pay_packages_item_gross"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PackagesData data = (PackagesData) getItem(position);

		String amount = data.getAmount();// 数量
		// parseInt is reached only when checkNull returns false. For amount 100 and free 20 the
		// text becomes 100(+20), and free 0 leaves it as 100. A free value that is not an integer
		// makes parseInt throw NumberFormatException.
		if(!Cutil.checkNull(data.getFree()) && Integer.parseInt(data.getFree()) > 0){
			amount = amount + "(+" +data.getFree() + ")";
		}
		String des = data.getDes();// 描述
		String gross = data.getGross();// 价格

		SpannableString span = new SpannableString(gross);
		String currency = data.getCurrency();

		holder.amountView.setText(amount);
		holder.descView.setText(des);
		// Joining the span with a string uses its toString, so price and currency appear with no
		// space between them, for example 6.99USD.
		holder.grossView.setText(span + currency);
		return convertView;
	}

	static class ViewHolder {
		TextView amountView;
		TextView descView;
		TextView grossView;
	}
}
