/*
 * Runs a three-step picker for province, city and area and saves the combined name to the user's
 * profile. All three lists sit on one screen and only one is visible at a time. The field sign
 * records the current step, so the back control can walk back one step. Province and city clicks
 * filter the static tables in StaticChooseCity into listCity and listArea, and the adapters hold
 * those lists by reference. An area click joins the three chosen names and passes them to
 * changeCityInfo, which posts them to "c_client/modInfo".
 */
package com.dortazo.mihuo.activity.mimy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.ChooseAreaAdapter;
import com.dortazo.mihuo.adapter.ChooseCityAdapter;
import com.dortazo.mihuo.adapter.ChooseProvinceAdapter;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.StaticChooseCity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityActivity extends Activity implements View.OnClickListener{
	private ListView listView_chooseProvince,listView_chooseCity,listView_chooseArea;
	/**
	 * Step marker read by onClick: "" means the province list is showing, "city" the city list and
	 * "area" the area list.
	 */
	private String sign = "";
	private ChooseProvinceAdapter chooseProvinceAdapter;
	private ChooseCityAdapter chooseCityAdapter;
	private ChooseAreaAdapter chooseAreaAdapter;
	/**
	 * listCity and listArea are cleared and refilled in place and never reassigned, because the
	 * adapters were given these same list objects.
	 */
	private List<Map<String, String>> listCity;
	private List<Map<String, String>> listArea;
	
	/**
	 * The name picked at each step is kept until the area click joins all three.
	 */
	private String provinceName;
	private String cityName;
	private String areaName;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosecity);
		findView();
		initView();

	}


	public void findView(){
		listView_chooseProvince=(ListView) findViewById(R.id.listView_chooseProvince);
		listView_chooseCity=(ListView) findViewById(R.id.listView_chooseCity);
		listView_chooseArea=(ListView) findViewById(R.id.listView_chooseArea);
	}
	
	public void initView(){
		InitUserTitle.getInstance().initTitle(this, "选择地区");
		InitUserTitle.getInstance().ll_back.setOnClickListener(this);
		listCity=new ArrayList<Map<String,String>>();
		listArea=new ArrayList<Map<String,String>>();
		
		// readCityInfo runs only when StaticChooseCity.isRead is true; otherwise the static lists
		// are used as they stand.
		if(StaticChooseCity.isRead){
			StaticChooseCity.readCityInfo(this);
		}
		// The province adapter gets StaticChooseCity.provinceList itself, while the city and area
		// adapters get this screen's own filtered lists.
		chooseProvinceAdapter=new ChooseProvinceAdapter(ChooseCityActivity.this, StaticChooseCity.provinceList);
		listView_chooseProvince.setAdapter(chooseProvinceAdapter);
		
		chooseCityAdapter=new ChooseCityAdapter(ChooseCityActivity.this, listCity);
		listView_chooseCity.setAdapter(chooseCityAdapter);
		
		chooseAreaAdapter=new ChooseAreaAdapter(ChooseCityActivity.this, listArea);
		listView_chooseArea.setAdapter(chooseAreaAdapter);
		
		//省的监听
		listView_chooseProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cleared first, so cities from a province chosen earlier do not remain in the
				// list.
				listCity.clear();
				chooseProvinceAdapter.setIndex(position);
				chooseProvinceAdapter.notifyDataSetChanged();
				for (int i = 0; i < StaticChooseCity.cityList.size(); i++) {
					// Linear scan: a city is kept when its "provinceId" equals the chosen
					// province's "Id". For example, a province with Id "5" keeps every city entry
					// whose provinceId is "5".
					if(StaticChooseCity.provinceList.get(position).get("Id").equals(StaticChooseCity.cityList.get(i).get("provinceId"))){
						listCity.add(StaticChooseCity.cityList.get(i));
					}
				}
				InitUserTitle.getInstance().initTitle(ChooseCityActivity.this, "选择城市");
				sign = "city";
				listView_chooseProvince.setVisibility(View.GONE);
				listView_chooseCity.setVisibility(View.VISIBLE);
				listView_chooseArea.setVisibility(View.GONE);
				provinceName=StaticChooseCity.provinceList.get(position).get("provinceName");
				chooseCityAdapter.notifyDataSetChanged();
				
			}
		});
		
		
		//市的监听
		listView_chooseCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				chooseCityAdapter.setIndex(position);
				chooseCityAdapter.notifyDataSetChanged();
				listArea.clear();
				for (int i = 0; i < StaticChooseCity.areaList.size(); i++) {
					// position indexes the filtered listCity, not StaticChooseCity.cityList; areas
					// are matched on "cityId" on both sides.
					if(listCity.get(position).get("cityId").equals(StaticChooseCity.areaList.get(i).get("cityId"))){
						listArea.add(StaticChooseCity.areaList.get(i));
					}
				}
				InitUserTitle.getInstance().initTitle(ChooseCityActivity.this, "选择区域");
				sign = "area";
				listView_chooseProvince.setVisibility(View.GONE);
				listView_chooseCity.setVisibility(View.GONE);
				listView_chooseArea.setVisibility(View.VISIBLE);
				cityName=listCity.get(position).get("cityName");
				chooseAreaAdapter.notifyDataSetChanged();
				
			}
		});
		
		
		//区的监听
		listView_chooseArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				areaName=listArea.get(position).get("areaName");
				// The names are joined with no separator, e.g. "A" + "B" + "C" gives "ABC", and
				// sent under the key "cityInfo".
				changeCityInfo("cityInfo",provinceName+cityName+areaName);
				
			}
		});


	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_back:
			// Back undoes one step at a time: area goes to city, city goes to province, and
			// province closes the screen. listCity and listArea keep their old rows until the next
			// click refills them.
			if (sign.equals("")) {
				finish();
			} else if (sign.equals("city")) {
				sign = "";
				InitUserTitle.getInstance().initTitle(this, "选择地区");
				listView_chooseProvince.setVisibility(View.VISIBLE);
				listView_chooseCity.setVisibility(View.GONE);
				listView_chooseArea.setVisibility(View.GONE);
			} else if (sign.equals("area")) {
				sign = "city";
				InitUserTitle.getInstance().initTitle(this, "选择城市");
				listView_chooseProvince.setVisibility(View.GONE);
				listView_chooseCity.setVisibility(View.VISIBLE);
				listView_chooseArea.setVisibility(View.GONE);
			}
			break;
		
		
		}
		
	}



	/**
	 * Builds the same request as the other profile edits; key is final so the callback can read
	 * the saved value back from the reply.
	 */
	public void changeCityInfo(final String key,String val){
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put(key, val);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("info",jsonObject.toString()));

        byte[] postData = null;
        ServerApi.request("c_client/modInfo", params, postData, new ServerApi.IApiMessageHandler() {

            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                if (message==null){
                    return ;
                }
                if (message.errCode==0){
                	try {
						// Stores the value the server returns under key; if the reply has no such
						// key, the exception is printed and the screen stays open.
						MySelfInfo.getInstance().setCityInfo(message.data.getString(key));
						Toast.makeText(ChooseCityActivity.this, "修改成功", 0).show();
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}

    				
                }
                else {
                	// On a nonzero errCode the server's text is shown and the picker stays on the
                	// area list.
                	Toast.makeText(ChooseCityActivity.this, message.errMessage, 0).show();

                }

            }
        });
	}


}
