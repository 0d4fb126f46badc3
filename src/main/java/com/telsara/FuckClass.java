/*
 * Contract for objects that can render themselves as a JSON string.
 */
package com.telsara;

public interface FuckClass {
	public String toJSONString();
}
