package com.calrolin.android.model;

import org.json.JSONObject;

/**
 * user login info
 */
public class User extends Model {
	
	@ModelMeta("uid")
	private String uid = null;
	
	@ModelMeta("loginkey")
	private String loginkey = null;
	
	@ModelMeta("username")
	private String username = null;
	
	/**
	 * Unlike the other fields, viplevel is tagged with "level" rather than its own name.
	 */
	@ModelMeta("level")
	private String viplevel = null;
	
	
	

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLoginkey() {
		return loginkey;
	}

	public void setLoginkey(String loginkey) {
		this.loginkey = loginkey;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getViplevel() {
		return viplevel;
	}

	public void setViplevel(String viplevel) {
		this.viplevel = viplevel;
	}

	

	
	public static User BuildByJsonStr(String jsonStr) {
		return (User) ModelFactory.createByJsonStr(jsonStr, User.class);
	}
	
	public static User BuildByJson(JSONObject json) {
		return (User) ModelFactory.createByJson(json, User.class);
	}

	/**
	 * Users are equal by uid alone, and a null uid never matches. A non-User argument throws
	 * ClassCastException.
	 */
	@Override
	public boolean equals(Object another){
		User o = (User)another;
		return this.uid != null && this.uid.equals(o.getUid());
	}


}
