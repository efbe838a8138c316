/*
 * Shows one group's details and lets the current user act on it: the owner can change the group
 * icon and note or dismiss the group, and a follower can leave it. onCreate reads the intent
 * extras, findView binds the views, and initView decides owner or member and starts an async fetch
 * of the group info. That fetch's callback chains a second request for the owner's nickname. A new
 * icon takes the path chooser, onActivityResult, crop, upload and then setInfoParam; the uploaded
 * URL is kept in urlPhoto, and successful changes set StaticVariable.isRefreshGroup.
 */
package com.dortazo.mihuo.activity.misearch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.net.ServerApiConfig;
import com.dortazo.framework.net.UpLoadFile;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.mimy.FeedbackActivity;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.customview.OpenMyPopuWindow;
import com.dortazo.mihuo.cutominterface.IResponseStringDate;
import com.dortazo.mihuo.model.FriendGroupInfo;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.model.OtherBaseInfo;
import com.dortazo.mihuo.utils.CloseActivityClass;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.TakePhotoHelp;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that a single onClick, switching on the view id, serves every
 * clickable view, including the title bar views registered in initView.
 */
public class GroupBaseInfoActivity extends Activity implements View.OnClickListener {

    private RelativeLayout liner_changeGroupIcon, liner_changeGroupNote;
    private MyIconView myIv_groupInfoIcon;
    private ImageView iv_groupIconArrow, iv_groupNoteArrow;
    private TextView tv_showGroupNote, tv_showGroupFoucsNum, tv_GroupOWnerName, tv_showGroupRegular;
    private Button btn_quit_group;
    /**
     * groupId starts as "", but onCreate overwrites it with the "groupid" extra, which is null if
     * the extra is missing.
     */
    private String groupId = "", groupName;
    /**
     * Both request codes are matched in onActivityResult; TAKE_PHOTO_REQUEST is also the code
     * handed to TakePhotoHelp when the chooser opens.
     */
    private final int PHOTO_REQUEST_CUT = 1;
    private final int TAKE_PHOTO_REQUEST = 2;
    /**
     * Holds only groupId, and its toString() form, for example "[42]", is sent as the groupIds
     * parameter.
     */
    private List<String> groupidList;
    /**
     * Recreated on every initView call and filled by the getGroupInfo callback.
     */
    private FriendGroupInfo friendGroupInfo;
    /**
     * urlPhoto is written by the upload callback and read later by the modGroupInfo success
     * callback. groupOwner is compared with the signed-in user's id to choose owner behaviour.
     */
    private String urlPhoto, groupOwner = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupbaseinfo);

        groupId = getIntent().getStringExtra("groupid");
        groupName = getIntent().getStringExtra("groupName");
        groupOwner = getIntent().getStringExtra("groupOwner");
        // findView must run before initView, because initView reads and changes the bound view
        // fields.
        findView();
        initView();
    }

    public void findView() {
        liner_changeGroupIcon = (RelativeLayout) findViewById(R.id.liner_changeGroupIcon);
        liner_changeGroupNote = (RelativeLayout) findViewById(R.id.liner_changeGroupNote);
        myIv_groupInfoIcon = (MyIconView) findViewById(R.id.myIv_groupInfoIcon);
        iv_groupIconArrow = (ImageView) findViewById(R.id.iv_groupIconArrow);
        iv_groupNoteArrow = (ImageView) findViewById(R.id.iv_groupNoteArrow);
        tv_showGroupNote = (TextView) findViewById(R.id.tv_showGroupNote);
        tv_showGroupFoucsNum = (TextView) findViewById(R.id.tv_showGroupFoucsNum);
        tv_GroupOWnerName = (TextView) findViewById(R.id.tv_GroupOWnerName);
        tv_showGroupRegular = (TextView) findViewById(R.id.tv_showGroupRegular);
        btn_quit_group = (Button) findViewById(R.id.btn_quit_group);
        // Only the quit button gets its listener here; the icon and note rows are made clickable
        // in initView, and only for the owner.
        btn_quit_group.setOnClickListener(this);
    }

    public void initView() {
        InitUserTitle.getInstance().initTitle(this, "团详情");
        InitUserTitle.getInstance().ll_back.setOnClickListener(this);
        InitUserTitle.getInstance().title_righticon.setImageResource(R.drawable.login_password_help);
        // The title bar belongs to the InitUserTitle singleton, so its fields are read only after
        // initTitle has been called with this activity.
        InitUserTitle.getInstance().title_righticon.setOnClickListener(this);

        // initView also runs from onResume, so the model and id list are rebuilt on every run
        // instead of growing.
        friendGroupInfo = new FriendGroupInfo();
        groupidList = new ArrayList<String>();
        groupidList.add(groupId);

        // isbHasData is checked first, so getUserId is compared only when user data is present.
        // The owner gets clickable rows and a dismiss label; anyone else gets hidden arrows and a
        // leave label.
        if (MySelfInfo.getInstance().isbHasData() && MySelfInfo.getInstance().getUserId().equals(groupOwner)) {
            liner_changeGroupIcon.setOnClickListener(this);
            liner_changeGroupNote.setOnClickListener(this);
            btn_quit_group.setText("解散“" + groupName + "”团");
        } else {
            iv_groupIconArrow.setVisibility(View.GONE);
            iv_groupNoteArrow.setVisibility(View.GONE);
            btn_quit_group.setText("退出“" + groupName + "”团");
        }

        Log.i("------------->", MySelfInfo.getInstance().getSelfGroups().contains(groupId) + "-"
                + MySelfInfo.getInstance().getFocusGroups().contains(groupId) + "-" + MySelfInfo.getInstance().isbHasData());
        // && binds tighter than ||, so the button shows when (data present and user is the owner)
        // or when the group is in the focus groups, whatever the data flag says.
        if (MySelfInfo.getInstance().isbHasData()
                && MySelfInfo.getInstance().getUserId().equals(groupOwner)
                || MySelfInfo.getInstance().getFocusGroups().contains(groupId)) {
            btn_quit_group.setVisibility(View.VISIBLE);
        } else {
            btn_quit_group.setVisibility(View.GONE);
        }

        // The request is asynchronous; the views are filled in its callback, not here.
        getGroupInfo(groupidList);
    }

    @Override
    public void onClick(View v) {
        // This one Intent is reused by whichever case starts another activity.
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.liner_changeGroupIcon:
                // The picked or captured image comes back through onActivityResult under
                // TAKE_PHOTO_REQUEST.
                TakePhotoHelp.choosePhotoWithPop(R.id.myIv_groupInfoIcon, this, 512, 1, TAKE_PHOTO_REQUEST);
                break;
            case R.id.liner_changeGroupNote:
                /**更改团简介**/
                it.setClass(this, ChangeGroupNoteActivity.class);
                it.putExtra("groupId", groupId);
                startActivity(it);
                break;
            case R.id.btn_quit_group:
                // Repeats initView's owner test. The owner confirms a dismiss, and anyone else
                // confirms leaving through CancelFocus with OPType "2".
                if (MySelfInfo.getInstance().isbHasData() && MySelfInfo.getInstance().getUserId().equals(groupOwner)) {
                    OpenMyPopuWindow.outOfGroup(this, R.id.btn_quit_group, new View.OnClickListener() {
                        public void onClick(View v) {
                            switch (v.getId()) {
                                // Only the popup's confirm button acts; clicks on its other views
                                // fall through the switch and are ignored.
                                case R.id.btn_sureCancelFocusGroup:
                                    dismissGroup(groupId);
                                    break;
                            }
                        }
                    }, "您要抛弃“" + groupName + "”团么？！");
                } else {
                    OpenMyPopuWindow.outOfGroup(this, R.id.btn_quit_group, new View.OnClickListener() {
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.btn_sureCancelFocusGroup:
                                    CancelFocus(groupId, "2");
                                    break;
                            }
                        }
                    }, "您要退出“" + groupName + "”团么？！");
                }
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.user_righticon:
                it.setClass(this, FeedbackActivity.class);
                startActivity(it);
                break;
            default:
                break;
        }
    }

    /*取消关注*/
    public void CancelFocus(final String groupId, String OPType) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("groupId", groupId));
        params.add(new BasicNameValuePair("OPType", OPType));
        ServerApi.request("c_client/focusGroupOP", params, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                if (message != null) {
                    if (message.errCode == 0) {
                        try {
                            // The id removed is the one echoed in the response data, not the
                            // groupId argument. If the response has no groupId, a JSONException
                            // skips the toast, the flag and finish.
                            MySelfInfo.getInstance().getFocusGroups().remove(message.data.getString("groupId"));
                            Toast.makeText(GroupBaseInfoActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
                            StaticVariable.isRefreshGroup = true;
                            GroupBaseInfoActivity.this.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(GroupBaseInfoActivity.this, message.errMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 解散团
     */
    public void dismissGroup(final String GroupId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("groupId", GroupId));
        ServerApi.request("c_client/dismissGroup", params, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                if (message != null) {
                    if (message.errCode == 0) {
                        MySelfInfo.getInstance().getSelfGroups().remove(GroupId);
                        Toast.makeText(GroupBaseInfoActivity.this, "闺蜜团解散成功", Toast.LENGTH_SHORT).show();
                        StaticVariable.isRefreshGroup = true;

                        CloseActivityClass.exitClient(GroupBaseInfoActivity.this);
                        GroupBaseInfoActivity.this.finish();
                    } else {
                        Toast.makeText(GroupBaseInfoActivity.this, message.errMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /*获取团的基本信息*/
    public void getGroupInfo(final List<String> groupIdsList) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("groupIds", groupIdsList.toString()));
        ServerApi.request("group/groupAllInfo", params, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                if (message != null) {
                    if (message.errCode == 0) {
                        try {
                            JSONObject allInfos = message.data.getJSONObject("allInfos");
                            JSONObject jsonObject = allInfos.getJSONObject(groupIdsList.get(0));
                            friendGroupInfo.loadData(jsonObject);

                            // The owner lookup uses the owner id from the server response, not the
                            // groupOwner intent extra.
                            getOtherBaseifo(friendGroupInfo.groupOwner);

                            tv_showGroupNote.setText(friendGroupInfo.groupNote);
                            tv_showGroupFoucsNum.setText(friendGroupInfo.groupFocus);
                            ImageLoader.getInstance().displayImage(friendGroupInfo.groupIcon, myIv_groupInfoIcon);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /*获取他人的基本信息*/
    public void getOtherBaseifo(final String userIds) {
        final List<String> otherIdList = new ArrayList<String>();
        otherIdList.add(userIds);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userIds", otherIdList.toString()));
        ServerApi.request("common/getOtherBaseInfo", params, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                if (message != null) {
                    if (message.errCode == 0) {
                        try {
                            JSONObject baseInfos = message.data.getJSONObject("baseInfos");
                            JSONObject userId = baseInfos.getJSONObject(otherIdList.get(0));

                            OtherBaseInfo otherBaseInfo = new OtherBaseInfo();
                            otherBaseInfo.loadData(userId);
                            tv_GroupOWnerName.setText(otherBaseInfo.nickName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because onCreate already called initView, a fresh start runs it twice and sends two info
        // requests. On a later resume, for example after ChangeGroupNoteActivity, it refetches the
        // note and re-evaluates ownership and button visibility.
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case PHOTO_REQUEST_CUT:
                if (resultCode == RESULT_OK) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        TakePhotoHelp.startPhotoZoomCir(this, 512, 1, uri);
                    } else {
                        //没有返回 Uri 时上传本地临时图片
                        final String url = "/sdcard/蜜活/me/temp.jpg";
                        // The upload result arrives as a raw response string, and data.url is
                        // parsed out of it.
                        UpLoadFile upLoadFile = new UpLoadFile(url, "1");
                        upLoadFile.setResponseStringDate(new IResponseStringDate() {
                            @Override
                            public void getStringResponse(String info) {
                                if (info != null) {
                                    Log.d("--->info", info);
                                    try {
                                        JSONObject jObject = new JSONObject(info);
                                        JSONObject jObject2 = jObject.getJSONObject("data");
                                        // urlPhoto must be set before setInfoParam runs, because
                                        // that method's success callback displays urlPhoto rather
                                        // than the value it was passed.
                                        urlPhoto = jObject2.get("url").toString();
                                        setInfoParam(groupId, "groupIcon", urlPhoto);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        // The upload starts only after the callback is attached, so the response
                        // cannot arrive before there is a listener for it.
                        upLoadFile.execute(ServerApiConfig.UPLOAD);
                    }
                }
                break;
            case TAKE_PHOTO_REQUEST:
                if (resultCode == RESULT_OK) {
                    TakePhotoHelp.startPhotoZoomCir(this, 512, 1, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds {key: val} as JSON and posts it with the group id to c_client/modGroupInfo. On
     * success it always reloads urlPhoto into the icon view and sets the refresh flag, which
     * matches its only caller here, which passes "groupIcon".
     */
    public void setInfoParam(String groupid, String key, String val) {
        JSONObject jsonObject = new JSONObject();
        try {
            // If put throws, the exception is printed and the request still goes out with an empty
            // info object.
            jsonObject.put(key, val);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("groupId", groupid));
        params.add(new BasicNameValuePair("info", jsonObject.toString()));
        ServerApi.request("c_client/modGroupInfo", params, null, new ServerApi.IApiMessageHandler() {
            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                if (message != null) {
                    if (message.errCode == 0) {
                        ImageLoader.getInstance().displayImage(urlPhoto, myIv_groupInfoIcon);

                        StaticVariable.isRefreshGroup = true;
                    }
                }
            }
        });
    }
}
