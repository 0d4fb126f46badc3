/*
 * Supplies the rows of a payment channel list, each showing a channel's logo and info text. Each
 * row view is inflated once and then recycled, with its child views kept in a ChannelViewHolder
 * stored as the row's tag. Logos come from the shared BitmapCache, either at once or later through
 * a callback, with a loading drawable shown until then. The layout, view ids and drawable are
 * looked up by name at run time through ResourceUtil.
 */
package com.calrolin.android.pay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolin.android.model.Channels;
import com.calrolin.android.utils.BitmapCache;
import com.calrolin.android.utils.ResourceUtil;

import java.util.List;

public class ChannelListAdapter extends BaseAdapter {
	private List<Channels> channels;
	private Context context;
	/**
	 * Set once in the constructor from the BitmapCache singleton, so every row shares one cache.
	 */
	BitmapCache imageLoader = null;

	@Override
	public Object getItem(int position) {
		return getChannel(position);
	}

	/**
	 * The list is kept by reference, so getCount and getChannel read its current contents and need
	 * it to be non-null.
	 */
	public ChannelListAdapter(Context context, List<Channels> channels) {
		this.channels = channels;
		this.context = context;
		this.imageLoader = BitmapCache.getInstance();
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	public Channels getChannel(int i) {
		return channels.get(i);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChannelViewHolder holder;
		// Only a fresh row pays for inflation and the findViewById lookups; a recycled row gets
		// its holder back from the tag.
		if (convertView == null) {
			holder = new ChannelViewHolder();
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,
					"mobilev2_337_pay_channels_item"), null);

			holder.logoView = (ImageView) convertView.findViewById(ResourceUtil.getIdentifier(context, "id",
					"mobilev2_337_pay_channels_item_image"));

			holder.nameView = (TextView) convertView.findViewById(ResourceUtil.getIdentifier(context, "id",
					"mobilev2_337_pay_channels_item_text"));
			holder.payView = (TextView) convertView.findViewById(ResourceUtil.getIdentifier(context, "id",
					"mobilev2_337_pay_channels_item_pay"));
			convertView.setTag(holder);
		} else {
			holder = (ChannelViewHolder) convertView.getTag();
		}

		Channels channel = this.getChannel(position);
		String logoUrl = channel.getLogo();
		String memo = channel.getInfo();

		// logoView is null when the layout has no such id, and then the logo step is skipped;
		// nameView has no such check.
		if (holder.logoView != null) {
			holder.logoView.setTag(logoUrl);
			// A recycled row has a new tag, so a bitmap requested for an earlier position is
			// not written into it.
			Bitmap imageBitmap = imageLoader.loadBitmap(logoUrl, new BitmapCache.BitmapCallback() {
				@Override
				public void onLoaded(Bitmap bitmap, String url) {
					if (url.equals(holder.logoView.getTag()))
						holder.logoView.setImageBitmap(bitmap);
				}
			});

			// A null result means the bitmap is not cached yet, so the placeholder stays until
			// onLoaded replaces it.
			if (imageBitmap == null) {
				holder.logoView.setImageResource(ResourceUtil.getIdentifier(context, "drawable", "elex_loading_default"));
			} else {
				holder.logoView.setImageBitmap(imageBitmap);
			}
		}

		holder.nameView.setText(memo);
		return convertView;
	}

	static class ChannelViewHolder {
		ImageView logoView;
		TextView nameView;
		TextView payView;
	}
}
