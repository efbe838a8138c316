/*
 * Lets the user pick one of four values for the profile field "maritalStatus" and saves it on the
 * server. onCreate binds the four row layouts and the title's back control to onClick, then
 * refresh shows one marker image for the value MySelfInfo already holds. A row click calls
 * changeMaritalStatus, which posts the value to "c_client/modInfo". On success the callback stores
 * the value the server sends back in MySelfInfo, redraws and closes the screen. findView must run
 * before initView, because refresh uses the image fields that findView sets.
 */
package com.dortazo.mihuo.activity.mimy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ChangemaritalStatusActivity extends Activity implements View.OnClickListener{

	/**
	 * Marker images, one per row; each branch of refresh makes exactly one of them visible and
	 * hides the other three.
	 */
	private ImageView iv_left,iv_gril,iv_alredyMarry,iv_lesbian;
	private LinearLayout liner_left,Liner_gril ,Liner_alredyMarry,liner_lesbian;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changemaritalstatus);
		findView();
		initView();

	}

	/**
	 * Each row layout is bound to this activity's onClick, which tells the rows apart by these
	 * same view ids.
	 */
	public void findView(){
		Liner_gril=(LinearLayout) findViewById(R.id.Liner_gril);
		Liner_gril.setOnClickListener(this);
		Liner_alredyMarry=(LinearLayout) findViewById(R.id.Liner_alredyMarry);
		Liner_alredyMarry.setOnClickListener(this);
		liner_lesbian=(LinearLayout) findViewById(R.id.liner_lesbian);
		liner_lesbian.setOnClickListener(this);
		liner_left=(LinearLayout) findViewById(R.id.liner_left);
		liner_left.setOnClickListener(this);
		
		iv_gril=(ImageView) findViewById(R.id.iv_gril);
		iv_alredyMarry=(ImageView) findViewById(R.id.iv_alredyMarry);
		iv_lesbian=(ImageView) findViewById(R.id.iv_lesbian);
		iv_left=(ImageView) findViewById(R.id.iv_left);
	}
	
	public void initView(){
		InitUserTitle.getInstance().initTitle(this, "修改状态");
		// The back control belongs to the shared title layout; onClick handles its id R.id.ll_back
		// by closing the screen.
		InitUserTitle.getInstance().ll_back.setOnClickListener(this);
		refresh();
		
	}
	@Override
	public void onClick(View v) {
		
		// Each row sends a fixed code, "0" to "3", under the same key; a click on any other id
		// does nothing.
		switch(v.getId())
		{
		case R.id.Liner_gril:
			changeMaritalStatus("maritalStatus","0");
			
			break;
		case R.id.Liner_alredyMarry:
			changeMaritalStatus("maritalStatus","1");
			
			break;
		case R.id.liner_lesbian:
			changeMaritalStatus("maritalStatus","2");
			
			break;
		case R.id.liner_left:
			changeMaritalStatus("maritalStatus","3");
			
			break;
		case R.id.ll_back:
			finish();
			
			break;

		}
	
	}
	
	
	/**
	 * key is final because the callback reads it again to take the saved value out of the reply.
	 */
	public void changeMaritalStatus(final String key,String val){
		JSONObject jsonObject=new JSONObject();
		try {
			// If put throws, the error is only printed and the request still goes out with an
			// empty object.
			jsonObject.put(key, val);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The change travels as one form field holding JSON, e.g. info={"maritalStatus":"1"}.
        params.add(new BasicNameValuePair("info",jsonObject.toString()));

        byte[] postData = null;
        ServerApi.request("c_client/modInfo", params, postData, new ServerApi.IApiMessageHandler() {

            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                // A null reply is ignored, so the screen stays open with no message.
                if (message==null){
                    return ;
                }
                if (message.errCode==0){
                	try {
						// The stored value comes from the reply's data, not from val; if the reply
						// has no such key, getString throws, nothing is stored and the screen
						// stays open.
						MySelfInfo.getInstance().setMaritalStatus(message.data.getString(key));
						Toast.makeText(ChangemaritalStatusActivity.this, "修改成功", 0).show();
						refresh();
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}

    				
                }
                else {
                	// On a nonzero errCode the server's text is shown and the profile stays as it
                	// was.
                	Toast.makeText(ChangemaritalStatusActivity.this, message.errMessage, 0).show();

                }

            }
        });
	}
	
	/**
	 * Any value other than "0", "1" or "2", such as "3" or an unexpected string, shows the fourth
	 * image. getMaritalStatus must not return null, because equals is called on its result.
	 */
	public void refresh(){
		if(MySelfInfo.getInstance().getMaritalStatus().equals("0")){
			iv_gril.setVisibility(View.VISIBLE);
			iv_alredyMarry.setVisibility(View.INVISIBLE);
			iv_lesbian.setVisibility(View.INVISIBLE);
			iv_left.setVisibility(View.INVISIBLE);
		}else if(MySelfInfo.getInstance().getMaritalStatus().equals("1")){
			iv_gril.setVisibility(View.INVISIBLE);
			iv_alredyMarry.setVisibility(View.VISIBLE);
			iv_lesbian.setVisibility(View.INVISIBLE);
			iv_left.setVisibility(View.INVISIBLE);
		}else if(MySelfInfo.getInstance().getMaritalStatus().equals("2")){
			iv_gril.setVisibility(View.INVISIBLE);
			iv_alredyMarry.setVisibility(View.INVISIBLE);
			iv_lesbian.setVisibility(View.VISIBLE);
			iv_left.setVisibility(View.INVISIBLE);
		}else{
			iv_gril.setVisibility(View.INVISIBLE);
			iv_alredyMarry.setVisibility(View.INVISIBLE);
			iv_lesbian.setVisibility(View.INVISIBLE);
			iv_left.setVisibility(View.VISIBLE);
		}
	}

}
