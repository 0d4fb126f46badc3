package com.calrolin.android.model;

import com.calrolin.android.ticket.SupportCore;
import com.calrolin.android.utils.Cutil;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketItem {

	private int id;
	private String subject;
	private String description;
	private int status;
	private String ticket_type;
	private String role_info;


	/**
	 * Returns null if any of the five keys is missing or has the wrong type. role_info is not read
	 * here and must be set separately.
	 */
	public static TicketItem getFromJsonObject(JSONObject object) {
		TicketItem item = new TicketItem();
		try {
			item.setId(object.getInt("id"));
			item.setStatus(object.getInt("status"));
			item.setSubject(object.getString("subject"));
			item.setTicket_type((String) SupportCore.typeMap.get(object.getString("ticket_type")));// 转化成可读形式
			item.setDescription(object.getString("description"));
		} catch (JSONException e) {
			e.printStackTrace();
			item = null;
		}
		return item;

	}

	public boolean isEffective() {
		return !Cutil.checkNull(id, subject, description, status, ticket_type);
	}

	/**
	 * Fields are joined with '|' and a trailing '|', and ticket type is left out. Example: id 7,
	 * no role, description "d", status 1, subject "s" gives "7|null|d|1|s|".
	 */
	public String toString() {
		String res = this.getId() + "|";
		res += this.getRole_info() + "|";
		res += this.getDescription() + "|";
		res += this.getStatus() + "|";
		res += this.getSubject() + "|";
		return res;
	}

	public boolean isGameOwner(String role_info) {
		if (Cutil.checkNull(getRole_info(), role_info))
			return false;
		// This is an exact, case-sensitive string match.
		return getRole_info().equals(role_info);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTicket_type() {
		return ticket_type;
	}

	public void setTicket_type(String ticket_type) {
		this.ticket_type = ticket_type;
	}

	public String getRole_info() {
		return role_info;
	}

	public void setRole_info(String role_info) {
		this.role_info = role_info;
	}

}
