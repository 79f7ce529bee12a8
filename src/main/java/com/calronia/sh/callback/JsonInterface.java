/*
 * Contract for turning a JSONObject into a string and for parsing one.
 */
package com.calronia.sh.callback;

import org.json.JSONObject;

public interface JsonInterface {

	public String pageJsonData(JSONObject data);
	
	public void parseJsonData(JSONObject data);
	
}
