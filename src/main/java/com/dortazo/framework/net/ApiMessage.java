package com.dortazo.framework.net;

import org.json.JSONObject;

/**
 * the message from Server
 *
 */
public class ApiMessage {

	public int errCode = -1;
	public String errMessage = "";
	public JSONObject data = null;
}
