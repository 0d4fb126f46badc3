package com.zenvono.pay.entity;

/**
 * One notice from uc/announcement; closeApp == 1 makes it mandatory.
 */
public class Announcement {

	public int    id;
	public String content;
	public int    alwaysShow;
	public int    closeApp;

	/**
	 * The fields are public and filled after construction; until then ints are 0 and content is
	 * null.
	 */
	public Announcement() {
	}
}
