/*
 * Wraps Apache HttpClient for form POSTs, plain POST and GET text fetches, image streams and
 * multipart file upload, building a fresh DefaultHttpClient per call. The static cookieStore is
 * the shared session: postData captures it from its first successful response that sets cookies,
 * while loadTextFromURL and uploadFileIsOk send only its PHPSESSID cookie, so a cookie-setting
 * postData must come first for them to carry a session. The text methods report outcome through
 * WebHelperResponse flags and ErrMsg instead of throwing, whereas uploadFileIsOk lets exceptions
 * propagate. getJsonKeyToValue reads one key from a JSON response body.
 */
package com.dortazo.mihuo.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientHelper {
	/**
	 * Null until postData captures a store; a store whose text form is "[]" is treated as holding
	 * no cookies.
	 */
	public static CookieStore cookieStore;

	public static CookieStore getCookieStore() {
		return cookieStore;
	}

	/*******************
	 * Post提交到Web方法，参数以键值对形式传递
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static WebHelperResponse postData(String url,
			List<NameValuePair> params) {
		WebHelperResponse m_response = new WebHelperResponse();
		m_response.IsOk = false;
		m_response.IsError = false;
		HttpPost httpRequest = new HttpPost(url);
		try {
			// UTF-8 form encoding; an unsupported-encoding failure is an IOException and ends in
			// the IOException catch below.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		
			// Both the connection and socket timeouts are 5000 ms.
			defaultHttpClient.getParams().setParameter("http.connection.timeout", 5000);  
			defaultHttpClient.getParams().setParameter("http.socket.timeout", 5000);
			// Attaching the shared store makes this client both send its cookies and write
			// response cookies back into that same object.
			if (cookieStore != null) {
				String b = cookieStore.toString();
				if (!b.equals("[]"))
					defaultHttpClient.setCookieStore(cookieStore);
			}
			HttpResponse httpResponse = defaultHttpClient
					.execute(httpRequest);
			int responsestatuscode = httpResponse.getStatusLine()
					.getStatusCode();
			if (responsestatuscode == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				// Captured only while no store exists; once attached above, the store already
				// receives new cookies in place, so no reassignment is needed.
				if (cookieStore == null) {
					String b = defaultHttpClient.getCookieStore().toString();
					if (!b.equals("[]"))
						cookieStore = defaultHttpClient.getCookieStore();
				}
				m_response.IsError = false;
				m_response.IsOk = true;
				m_response.ResponseText = result;

			} else {
				if (responsestatuscode == HttpStatus.SC_NOT_FOUND) {
					m_response.IsError = true;
					m_response.IsOk = false;
					Log.d("HttpError", "404:page not found.");
					m_response.ErrMsg = "不存在此服务,请检查服务器地址配置";
				} else {
					m_response.IsError = true;
					m_response.IsOk = false;
					Log.d("HttpError", "error,responsestatuscode:"
							+ responsestatuscode);
					m_response.ErrMsg = "服务出错";
				}

			}
		}catch (SocketTimeoutException e) {
			Log.d("HttpError", "ClientProtocolException:" + e.toString());
			m_response.IsError = true;
			m_response.IsOk = false;
			m_response.ErrMsg = "连接错误:未能连接到服务器!";
		}catch (IOException e) {
			Log.d("HttpError", "ClientProtocolException:" + e.toString());
			m_response.IsError = true;
			m_response.IsOk = false;
			m_response.ErrMsg = "错误:服务器未能提供服务!";
		}
		return m_response;

	}

	/**
	 * Pairs key[i] with values[i] for each index of values, so key must be at least as long as
	 * values or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public static WebHelperResponse getPostJSONMsg(String webUrl, String[] key,
			String[] values) {
		List<NameValuePair> tempList = new ArrayList<NameValuePair>();
		for (int i = 0; i < values.length; i++) {
			tempList.add(new BasicNameValuePair(key[i], values[i]));
		}
		WebHelperResponse response = postData(webUrl, tempList);
		return response;
	}

	/*******************
	 * 获取url对应的网页，POST方式
	 * 
	 */
	public static WebHelperResponse loadTextFromURL(String url) {
		// Sends a POST with no body, authenticating only through the PHPSESSID header; UTF-8 is
		// the fallback charset when the response declares none.
		WebHelperResponse m_response = new WebHelperResponse();
		m_response.IsOk = false;
		m_response.IsError = false;

		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.connection.timeout", 5000);  
		httpClient.getParams().setParameter("http.socket.timeout", 5000);
		HttpPost requestPost = new HttpPost(url);
		if (cookieStore != null) {
			String b = cookieStore.toString();
			if (!b.equals("[]")) {
				List<Cookie> cookies = cookieStore.getCookies();
				String mSESSIONID;
				// Only the first PHPSESSID cookie is sent, and any other stored cookies are left
				// out.
				for (int i = 0; i < cookies.size(); i++) {
					if ("PHPSESSID".equals(cookies.get(i).getName())) {
						mSESSIONID = cookies.get(i).getValue();
						requestPost.setHeader("Cookie", "PHPSESSID="
								+ mSESSIONID);
						break;
					}
				}
			}
		}

		try {
			HttpResponse httpResponse = httpClient.execute(requestPost);
			int responsestatuscode = httpResponse.getStatusLine()
					.getStatusCode();
			if (responsestatuscode == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity(),
						"utf-8");
				m_response.IsError = false;
				m_response.IsOk = true;
				m_response.ResponseText = result;
			} else {
				if (responsestatuscode == HttpStatus.SC_NOT_FOUND) {
					m_response.IsError = true;
					m_response.IsOk = false;
					m_response.ErrMsg = "不存在此服务,请检查服务器地址配置";
				} else {
					m_response.IsError = true;
					m_response.IsOk = false;
					Log.d("HttpError", "error,responsestatuscode:"
							+ responsestatuscode);
					m_response.ErrMsg = "服务出错";
				}
			}
		} catch (SocketTimeoutException e) {
			m_response.IsError = true;
			m_response.IsOk = false;
			m_response.ErrMsg = "连接错误:未能连接到服务器!";
		} catch (IOException e) {
			m_response.IsError = true;
			m_response.IsOk = false;
			m_response.ErrMsg = "错误:服务器未能提供服务!";
		}
		return m_response;
	}

	/**
	 * 获取网络图片
	 * 
	 * @param url
	 * @return
	 */
	public static InputStream loadImageFromURL(String url) {
		InputStream inputStream = null;
		if (url.startsWith("http://")) {
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout", 5000);  
			httpClient.getParams().setParameter("http.socket.timeout", 5000);
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					// The stream reads the live response body, so the caller must consume and
					// close it; null is returned on a non-200 status or any exception.
					inputStream = entity.getContent();
				} else {
					Log.d("cb", "Http status code: "
							+ httpResponse.getStatusLine().getStatusCode());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return inputStream;
	}

	/**
	 * 上传文件
	 * 
	 * @param uploadUrl
	 *            上传地址
	 * @param srcPath
	 *            本地文件路径
	 */
	public static String uploadFileIsOk(String uploadUrl, String srcPath) throws Exception {
		// No timeouts are set here, unlike the other requests, and the file goes in a multipart
		// part named "file"; returns the body text on 200 with an entity, otherwise null.
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(uploadUrl);
		if (cookieStore != null) {
			String b = cookieStore.toString();
			if (!b.equals("[]")) {
				List<Cookie> cookies = cookieStore.getCookies();
				String mSESSIONID;
				for (int i = 0; i < cookies.size(); i++) {
					if ("PHPSESSID".equals(cookies.get(i).getName())) {
						mSESSIONID = cookies.get(i).getValue();
						httppost.setHeader("Cookie", "PHPSESSID="
								+ mSESSIONID);
						break;
					}
				}
			}
		}

		MultipartEntity entity = new MultipartEntity();
		File file = new File(srcPath);
		FileBody fileBody = new FileBody(file);
		entity.addPart("file", fileBody);
		httppost.setEntity(entity);
		HttpResponse response = httpclient.execute(httppost);
		if(response.getStatusLine().getStatusCode() == 200) {
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				return EntityUtils.toString(resEntity);
			}
		}
		return null;
	}
	/*******************
	 * 获取url对应的网页，GET方式
	 * 
	 */
	public static WebHelperResponse loadTextFromURLWithGet(String url) {
		// Sends no cookies at all, unlike the POST fetch above.
		WebHelperResponse m_response = new WebHelperResponse();
		m_response.IsOk = false;
		m_response.IsError = false;

		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.connection.timeout", 5000);  
		httpClient.getParams().setParameter("http.socket.timeout", 5000);
		HttpGet requestPost = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpClient.execute(requestPost);
			int responsestatuscode = httpResponse.getStatusLine()
					.getStatusCode();
			if (responsestatuscode == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity(),
						"utf-8");
				m_response.IsError = false;
				m_response.IsOk = true;
				m_response.ResponseText = result;
			} else {
				if (responsestatuscode == HttpStatus.SC_NOT_FOUND) {
					m_response.IsError = true;
					m_response.IsOk = false;
					m_response.ErrMsg = "不存在此服务,请检查服务器地址配置";
				} else {
					m_response.IsError = true;
					m_response.IsOk = false;
					Log.d("HttpError", "error,responsestatuscode:"
							+ responsestatuscode);
					m_response.ErrMsg = "服务出错";
				}
			}
		} catch (SocketTimeoutException e) {
			m_response.IsError = true;
			m_response.IsOk = false;
			m_response.ErrMsg = "连接错误:未能连接到服务器!";
		} catch (IOException e) {
			m_response.IsError = true;
			m_response.IsOk = false;
			m_response.ErrMsg = "错误:服务器未能提供服务!";
		}
		return m_response;
	}
	/**
	 * The default is returned only when the string is not a valid JSON object; a missing or
	 * JSON-null key yields "" instead, so {"a":1} gives "1" for key "a" and "" for key "b".
	 */
	public static Object getJsonKeyToValue(String josnString,String key,Object defaultValues){
		try {
			JSONObject object = new JSONObject(josnString);
			defaultValues = saveGetJsonObjValueByKey(object,key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultValues;
	}
    public static String saveGetJsonObjValueByKey(JSONObject object,String key) throws JSONException{
    	return object.isNull(key)?"":object.get(key).toString();
    }
}
