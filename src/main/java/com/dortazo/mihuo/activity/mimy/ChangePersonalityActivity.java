/*
 * Edits the user's personal signature. The field starts with the cached note, and Save sends it
 * unchanged as the "note" key to c_client/modInfo. On success the server's echoed value replaces
 * MySelfInfo's note and the screen closes, while a server error only shows its message. An empty
 * signature is sent like any other text.
 */
package com.dortazo.mihuo.activity.mimy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.InitUserTitle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePersonalityActivity extends Activity implements View.OnClickListener {
	private EditText et_changePersonality;
	private Button btn_savePersonality;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepersonality);
		findView();
		initView();
	}

	public void findView() {
		et_changePersonality = (EditText) findViewById(R.id.et_changePersonality);
		btn_savePersonality = (Button) findViewById(R.id.btn_savePersonality);
		btn_savePersonality.setOnClickListener(this);
	}
	
	public void initView(){
		InitUserTitle.getInstance().initTitle(this, "修改个性签名");
		InitUserTitle.getInstance().ll_back.setOnClickListener(this);

		et_changePersonality.setText(MySelfInfo.getInstance().getNote());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_savePersonality:
			String persionalityName = et_changePersonality.getText().toString();
			 // The text is not checked here, so an empty signature can be saved and clears the
			 // note on the server.
			 changeUserName("note", persionalityName);
			break;
		default:
			break;
		}
	}
	
	   /**
     * 修改个性签名
     * @param key
     * @param val
     */
    public void changeUserName(final String key, final String val){
   	 JSONObject jsonObject = new JSONObject();
   	 try {
			jsonObject.put(key, val);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
   	 List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("info", jsonObject.toString()));
        ServerApi.request("c_client/modInfo", params, null, new ServerApi.IApiMessageHandler() {
			@Override
			public void handleMessage(ApiMessage message, Object cbData) {
				if(message != null){
					if (message.errCode == 0) {
						try {
							// Caches the value the server returns for the key rather than the
							// typed text.
							MySelfInfo.getInstance().setNote(message.data.getString(key));
							Toast.makeText(ChangePersonalityActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(ChangePersonalityActivity.this, message.errMessage, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
   }
}
