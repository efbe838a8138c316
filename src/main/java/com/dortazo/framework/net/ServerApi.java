/*
 * Gives the UI layer login and generic request calls that post to ServerApiConfig.SERVER_URL plus
 * a function path through HttpProxy. Each call wraps the caller's handler and cbData in a
 * LogicSession, which goes to HttpProxy as its own cbData. The proxy callback unwraps it and
 * forwards the ApiMessage, possibly null, to the caller. init must run first so HttpProxy has a
 * Context.
 */
package com.dortazo.framework.net;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * implement of interface provided to UI layer.
 *
 */
public class ServerApi {

	public interface IApiMessageHandler {
		public void handleMessage(ApiMessage message, Object cbData);
	}

	private class LogicSession {
		IApiMessageHandler handler = null;
		Object cbData = null;
	}

	/**
	 * Set from a successful login reply and, being static, kept across calls.
	 */
	private static String mToken = null;

	private static final String TAG = "ServerApi";
	
	/**
	 * initialize the ServerApi.
	 * should be called before anything else.
	 * @param context
	 */
	public static void init(Context context)
	{
		HttpProxy.init(context);
	}
	
	/**
	 * login API.
	 * @param account user account.
	 * @param password user password.
	 * @param handler logic handler
	 */
	public static void login(String account, String password, IApiMessageHandler handler)
	{
		Log.e("-------ApiNetwork--URL", ServerApiConfig.SERVER_URL + ServerApiConfig.LOGIN);
		Log.e("-------ApiNetwork--login", "account: " + account);
		try {
			// Credentials travel as a JSON string in the "info" form field, next to fixed platform
			// and client values of "1".
			JSONObject info = new JSONObject();
			info.put("accountId", account);
			info.put("password", password);
			
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("platform", "1"));
			params.add(new BasicNameValuePair("client", "1"));
			params.add(new BasicNameValuePair("info", info.toString()));
			
			LogicSession reqSession = (new ServerApi()).new LogicSession();
		    // login carries no cbData of its own, so the caller's handler always receives null as
		    // cbData.
		    reqSession.cbData = null;
		    reqSession.handler = handler;
		    
			HttpProxy.doPost(ServerApiConfig.SERVER_URL + ServerApiConfig.LOGIN, params, reqSession, 
					new HttpProxy.IHttpResponseHandler() {
						
						@Override
						public void handleResponse(ApiMessage message, Object cbData) {
							LogicSession reqSession = (LogicSession)cbData;
							if(message!=null)
							{
								// The token is stored only when err is 0 and data contains
								// "token". A failed login leaves any earlier token in place.
								if (message.errCode == 0)
								{
									// logged in, keep the token.
									if (message.data.has("token")) {
										try {
											mToken = message.data.getString("token");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									
								}
							}
					        // The caller is told in every case, including a null message for
					        // network or parse failures.
					        reqSession.handler.handleMessage(message, reqSession.cbData);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * generic request API
	 * @param function API function name.
	 * @param params param name & value pairs.
	 * @param cbData callback state data.
	 * @param handler logic handler.
	 */
	public static void request(String function, List<NameValuePair> params, Object cbData, IApiMessageHandler handler)
	{
		Log.e("-------ApiNetwork--URL", ServerApiConfig.SERVER_URL);
		Log.e("-------ApiNetwork--function", function);

		// handler must not be null, since its toString is logged before the request is built.
		Log.v("", String.format("logic handler: %s", handler.toString()));
		
		try {
	    	LogicSession reqSession = (new ServerApi()).new LogicSession();
	        reqSession.cbData = cbData;
	        reqSession.handler = handler;

			// function is appended to SERVER_URL as it stands, so ServerApiConfig.LOGIN gives
			// SERVER_URL + "account/login".
			HttpProxy.doPost(ServerApiConfig.SERVER_URL + function, params, reqSession, 
					new HttpProxy.IHttpResponseHandler() {
						
						@Override
						public void handleResponse(ApiMessage message, Object cbData) {
							LogicSession reqSession = (LogicSession)cbData;
							
							// Only unwraps the session. No reply fields are read or stored.
							reqSession.handler.handleMessage(message, reqSession.cbData);
						}
					});
		} catch (Exception e) {
			// Any exception thrown while setting up the post is printed, and the handler is not
			// called.
			e.printStackTrace();
		}
	}
}
