/*
 * Sends form-encoded HTTP POST requests on a background AsyncTask through one static
 * DefaultHttpClient and delivers the parsed reply on the UI thread. init must store a Context
 * first, because doPost uses it for the network check and the error toast. Each call packs the
 * request, the caller's cbData and its handler into a RequestSession. The task reads status and
 * body into a ServerResponse, and onPostExecute turns a 200 body into an ApiMessage. The shared
 * client's cookie store carries the PHPSESSID cookie across calls, and mSessionID keeps its first
 * value for logging.
 */
package com.dortazo.framework.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dortazo.framework.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * a proxy Class to send request of http.
 *
 */

public class HttpProxy {

	private static final String TAG = "HttpProxy";
	
	/**
	 * When the request throws, status stays -1 and content stays null, which sends onPostExecute
	 * down the non-200 branch.
	 */
	private class ServerResponse {
		public int status = -1;
		public String content = null; 
	}
	
	private class RequestSession {
		public HttpPost httppost = null;
		public Object cbData = null;
		public IHttpResponseHandler handler = null;
	}
	/**
	 * message is null with no network, a non-200 status, a failed request or a body that isn't
	 * valid JSON.
	 */
	public interface IHttpResponseHandler {
		public void handleResponse(ApiMessage message, Object cbData);
	}
	
	/**
	 * Shared by every request, so its timeout parameters and cookies apply to all of them.
	 */
	private static HttpClient mHttpClient = new DefaultHttpClient();
	private static String mSessionID;
	private static Context mContext;
	
	/**
	 * When true, each request step is logged, including the handler and cbData of its session.
	 */
	private static boolean setDubug = false;
	
	
	public static void setSetDubug(boolean setDubug) {
		HttpProxy.setDubug = setDubug;
	}
	
	/**
	 * initialize HttpProxy.
	 * @param context
	 */
	public static void init(Context context) {
		mContext = context;
	}
	
	
	/**
	 * Scans the shared client's cookies and returns the first PHPSESSID value, or null when the
	 * store or the cookie is absent.
	 */
	public static String getSessionID()
	{
		CookieStore cookieStore = ((AbstractHttpClient)mHttpClient).getCookieStore();
		if(cookieStore != null){
			List<Cookie> cookies = cookieStore.getCookies();
			for(int i=0; i<cookies.size(); i++){
				if("PHPSESSID".equals(cookies.get(i).getName())){
					return cookies.get(i).getValue();
				}
			}
		}
		return null;
	}
	
	public static synchronized void doPost(String URLString, List<NameValuePair> params,
	        Object cbData, IHttpResponseHandler handler) {
		// With no network the handler is called at once on the caller's thread with a null
		// message, and no task starts.
		if (!Utils.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
			handler.handleResponse(null, cbData);
			return;
		}
		
		try {
	        HttpPost httppost = new HttpPost(URLString);

	        if (params != null) {
	        	// Parameters are sent as a UTF-8 url-encoded form body. With null params the POST
	        	// has no body.
	        	httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
	        }
	        if (mSessionID != null && setDubug) {
	        	Log.v(TAG, "set session: " + mSessionID);
	        }

	        // RequestSession is an inner, non-static class, so a throwaway HttpProxy instance is
	        // needed to create it.
	        final RequestSession session = (new HttpProxy()).new RequestSession();
	        session.httppost = httppost;
	        session.cbData = cbData;
	        session.handler = handler;
	        
	        if (setDubug) {
		        Log.v(TAG, String.format("do post, start acynctask, proxy handler: %s, logic handler: %s"
		        		, session.handler.toString(), session.cbData.toString()));
	        }
	        
	        new AsyncTask<RequestSession, Void, ServerResponse>() {
	        				
				private RequestSession mSession;

	        	@Override
	        	protected ServerResponse doInBackground(RequestSession... params) {
	        		mSession = params[0];
	        		if (setDubug) {
		        		Log.v(TAG, String.format("do in background, proxy handler: %s, logic handler: %s",
		        				mSession.handler.toString(), mSession.cbData.toString()));
	        		}

	        		ServerResponse response = (new HttpProxy()).new ServerResponse();
	        		
	        		try {
	        			// Both timeouts are 10000 ms, set on the shared client's parameters before
	        			// every execute.
	        			mHttpClient.getParams().setParameter(
	        		                CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
	        			mHttpClient.getParams().setParameter(
	        		                CoreConnectionPNames.SO_TIMEOUT, 10000);
	                	HttpResponse httpRes = mHttpClient.execute(mSession.httppost);

	                	response.status = httpRes.getStatusLine().getStatusCode();
		  	        	response.content = EntityUtils.toString(httpRes.getEntity());

	                } catch (ClientProtocolException e) {
	                        e.printStackTrace();
	                } catch (IOException e) {
	                        e.printStackTrace();
	                }
	                return response;
	        	}
	        	
	        	@Override
	        	protected void onPostExecute(ServerResponse response) {
	        		if (setDubug) {
		        		Log.v(TAG, String.format("on http response, proxy handler: %s, logic handler: %s",
		        				mSession.handler.toString(), mSession.cbData.toString()));
	        		}
	        		
	        		ApiMessage message = null;
	        		try {
	        			switch (response.status) {
	        			case HttpStatus.SC_OK:
	        				if (setDubug) {
		        				Log.e(TAG,"----200200200200200200200" );
		        				Log.e(TAG,"----returnContent=" +response.content );
	        				}

	        				// The session id is captured only from the first 200 response that
	        				// carries a PHPSESSID cookie. Later responses don't update it.
	        				if (mSessionID ==null)
	        				{
	        					mSessionID = getSessionID();
	        					if (setDubug) {
	        						Log.v(TAG, "get session: " + mSessionID);
	        					}
	        				}
	        				
		        			// The body must be a JSON object with "err", "errMsg" and "data". If a
		        			// field fails after the ApiMessage is created, the handler still gets
		        			// it with default fields left, for example errCode -1 when "err" is
		        			// missing.
		        			JSONObject contentObject = new JSONObject(response.content);
		        			message = new ApiMessage();
		        			message.errCode = contentObject.getInt("err");
		        			message.errMessage = contentObject.getString("errMsg");
		        			message.data = contentObject.getJSONObject("data");
		        			
		        			
	        				break;
	        			default:
	        				if (setDubug) {
	        					Log.e(TAG,"SERVER ERROR!!" );
	        				}
	        				break;
	        			}
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}
	        		
	        		// The handler runs for every completed task, whatever the status.
	        		mSession.handler.handleResponse(message, mSession.cbData);
	        	}
	        	
	        }.execute(session);
			
		} catch (UnsupportedEncodingException e1) {
			// On an encoding failure the trace is printed and the handler is not called.
			e1.printStackTrace();
		}
	}
}
