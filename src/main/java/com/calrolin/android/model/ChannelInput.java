/*
 * Describes one input field of a payment channel, parsed from JSON, and decides from its condition
 * string whether that field applies to a given Order. The constructor reads each key only if it is
 * present and leaves absent ones null. supportOrder splits the condition into key,value pairs that
 * must all match the order.
 */
package com.calrolin.android.model;

import com.calrolin.android.utils.Cutil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInput {
	
	private String id = null;
	private String name = null;
	private String caption = null;
	private String placeholder = null;
	private String type = null;
	private Map<String, String> options = null;
	private String option_type = null;
	private String condition = null;
	private String value = null;
	
	/**
	 * If a JSONException occurs partway through, it is printed and the fields after the failing
	 * key stay null.
	 */
	public ChannelInput(JSONObject j) {
		try {
			if(j.has("id")) {
				this.id = j.getString("id");
			}
			if(j.has("name")) {
				this.name = j.getString("name");
			}
			if(j.has("caption")) {
				caption = j.getString("caption");
			}
			if(j.has("placeholder")) {
				placeholder = j.getString("placeholder");
			}
			if(j.has("type")) {
				type = j.getString("type");
			}
			// Options are read only for type "select"; for any other type getOptions returns null
			// even when options are present.
			if("select".equals(type) && j.has("options")) {
				this.options = new HashMap<String, String>();
				Iterator<String> its = j.getJSONObject("options").keys();
				while(its.hasNext()) {
					String key = its.next();
					options.put(key, j.getJSONObject("options").getString(key));
				}
			}
			if(j.has("option_type")) {
				option_type = j.getString("option_type");
			}
			if(j.has("condition")) {
				condition = j.getString("condition");
			}
			if(j.has("value")){
				value = j.getString("value");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCaption() {
		return caption;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public String getType() {
		return type;
	}

	public Map<String, String> getOptions() {
		return options;
	}

	public String getOption_type() {
		return option_type;
	}

	public String getValue(){
		return value;
	}
	
	/**
	 * 针对当前的订单是否支持本渠道
	 * 
	 * @param o
	 * @return
	 */
	public boolean supportOrder(Order o) {
		// A null condition means no restriction, so the result stays true. Otherwise every part
		// must match: "currency,USD;gross,4.99" passes only for a USD order whose gross parses to
		// 4.99, and the loop stops at the first mismatch.
		boolean isOrderInThisChannel = true;
		if(!Cutil.checkNull(condition)) {
			for(String co : condition.split(";")) {
				InputCondition ic = new InputCondition(co);
				if(ic.isInCondition(o)) {
					isOrderInThisChannel = true;
				} else {
					isOrderInThisChannel = false;
					break;
				}
			}
		}
		return isOrderInThisChannel;
	}

	class InputCondition {
		
		private String key = null;
		private String val = null;
		
		public InputCondition(String s) {
			// Each part must contain a comma; a part without one throws
			// ArrayIndexOutOfBoundsException when a[1] is read.
			String[] a = s.split(",");
			key = a[0];
			val = a[1];
		}
		
		public boolean isInCondition(Order o) {
			boolean isInCondition = false;
			// Gross is compared as float values, so "5" and "5.00" match; the other keys use exact
			// string equality, and an unknown key never matches.
			if(key.equals("gross")) {
				float gc = Float.parseFloat(o.getGross());
				float vc = Float.parseFloat(val);
				if(gc == vc) {
					isInCondition = true;
				}
			} else if(key.equals("currency")) {
				isInCondition = o.getCurrency().equals(val);
			} else if(key.equals("amount")) {
				isInCondition = o.getAmount().equals(val);
			} else if(key.equals("appid")) {
				isInCondition = o.getAppid().equals(val);
			}
			return isInCondition;
		}
	}
	
}
