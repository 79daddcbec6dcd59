/*
 * Callback that returns a String tag when its implementer is asked.
 */
package com.dorlavex.transitcore.interfaces;

public interface TagListener {
	public String onGetTag();
}
