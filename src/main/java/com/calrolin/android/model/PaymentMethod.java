package com.calrolin.android.model;

import com.calrolin.android.utils.Cutil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payment option read from JSON; it is offered only for order amounts its gross list allows.
 */
public class PaymentMethod {
	
	private static final String KEYS_NAME = "name";
	private static final String KEYS_MESSAGE = "message";
	private static final String KEYS_GROSS = "gross";
	private static final String KEYS_INPUT = "input";
	
	private String method = null;
	private String name = null;
	private String message = null;
	private String gross = null;
	private List<ChannelInput> inputs=null;
	
	public PaymentMethod(String name){
		this.name=name;
		// inputs starts empty, so getInputs never returns null; method stays null unless set.
		inputs = new ArrayList<ChannelInput>();
	}
	
	
	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getGross() {
		return gross;
	}

	public void setGross(String gross) {
		this.gross = gross;
	}

	public List<ChannelInput> getInputs() {
		return inputs;
	}

	public String getName() {
		return name;
	}

	public void putInput(ChannelInput i){
		inputs.add(i);
	}
	
	public boolean needShow(Order o){
		if(supportGross(o.getGross()))
			return true;
		return false;
	}
	
	/**
	 * No gross list means every amount is supported; otherwise the
	 * amount must match one of the ';'-separated values.
	 */
	private boolean supportGross(String money){
		boolean res = false;
		if(Cutil.checkNull(gross))
			return true;
		// Amounts compare as floats, so "10;20.5" matches an order of "10.00". A non-numeric entry
		// or a null order amount throws and is not caught here.
		String[] grosses = gross.split(";");
		for(String s:grosses){
			if(Float.parseFloat(s)==Float.parseFloat(money))
				return true;
		}
		return res;
	}
	
	
	/**
	 * Returns null when "name" is missing or any JSON read fails. An input element that is not an
	 * object throws ClassCastException instead.
	 */
	public static PaymentMethod getByJson(JSONObject json){
		PaymentMethod m=null;
		try {
			String name = json.getString(KEYS_NAME);
			m = new PaymentMethod(name);
			// Optional keys that are absent stay null.
			if(json.has(KEYS_MESSAGE))
				m.setMessage(json.getString(KEYS_MESSAGE));
			if(json.has(KEYS_GROSS))
				m.setGross(json.getString(KEYS_GROSS));
			if(json.has(KEYS_INPUT)){
				JSONArray ji = json.getJSONArray(KEYS_INPUT);
				for(int i=0;i<ji.length();i++){
					JSONObject o=(JSONObject)ji.get(i);
					ChannelInput ci = new ChannelInput(o);
					m.putInput(ci);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}		
		return m;
	}
	
	
}
