/*
 * Edits a group's signature. The group id comes from the launching intent's "groupId" extra, and
 * the save button sends the typed text as the "groupNote" field of a JSON "info" parameter to
 * c_client/modGroupInfo. On success it shows a toast, sets the shared
 * StaticVariable.isRefreshGroup flag and closes.
 */
package com.dortazo.mihuo.activity.misearch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.utils.InitUserTitle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeGroupNoteActivity extends Activity implements View.OnClickListener
{
	private EditText et_changeGroupNote;
	private Button btn_saveGroupNote;
	private String groupId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changegroupnote);
		// getStringExtra returns null when the extra is absent, which replaces the "" default.
		groupId = getIntent().getStringExtra("groupId");
		findView();
		initView();
	}

	public void findView()
	{
		et_changeGroupNote = (EditText) findViewById(R.id.et_changeGroupNote);
		btn_saveGroupNote = (Button) findViewById(R.id.btn_saveGroupNote);
		btn_saveGroupNote.setOnClickListener(this);
	}

	public void initView()
	{
		InitUserTitle.getInstance().initTitle(ChangeGroupNoteActivity.this, "修改团签名");
		InitUserTitle.getInstance().ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_saveGroupNote:
				// The text is sent as typed; empty text is sent as well.
				String GroupNote = et_changeGroupNote.getText().toString();
				setInfoParam(groupId, "groupNote", GroupNote);
				break;
			case R.id.ll_back:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 设置参数   groupId(要修改的团id)  key(需要修改的项目)  val(值)
	 */
	public void setInfoParam(String groupid, String key, String val)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put(key, val);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("groupId", groupid));
		// The change travels as JSON text, for example {"groupNote":"hello"}, so the same call can
		// carry other keys.
		params.add(new BasicNameValuePair("info", jsonObject.toString()));
		ServerApi.request("c_client/modGroupInfo", params, null, new ServerApi.IApiMessageHandler()
		{
			@Override
			public void handleMessage(ApiMessage message, Object cbData)
			{
				if (message != null)
				{
					// On an error code or a null message nothing is shown, and the screen stays
					// open for another try.
					if (message.errCode == 0)
					{
						Toast.makeText(ChangeGroupNoteActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						StaticVariable.isRefreshGroup = true;
						finish();
					}
				}
			}
		});
	}
}
