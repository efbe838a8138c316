/*
 * Shows the user's task page: avatar, nickname, level badge, a ranking from the server, and a grid
 * of tasks read from the local task txt file. Each grid cell combines a task row (id, type, name,
 * score per completion, required times) with the user's progress from
 * MySelfInfo.getTaskProgressList(). That progress is a JSON object keyed by task id, and each
 * value is a JSON string holding nowProgress. The adapter reads listForTaskContent directly, so
 * showData replaces the list before it creates the adapter. Daily tasks (type "2") count progress
 * only when the last sign-in was today, while one-time tasks (type "1") show progress as stored.
 */
package com.dortazo.mihuo.activity.mimy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.DownLoadTXTName;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.DateUtil;
import com.dortazo.mihuo.utils.InitUserTitle;
import com.dortazo.mihuo.utils.LevelUtil;
import com.dortazo.mihuo.utils.OpenLocalConfig;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTaskActivity extends Activity implements View.OnClickListener{

    private MyIconView task_user_icon;
    private TextView task_user_name;
    private TextView task_user_rank;
    private ImageView iv_task_user_grade;
    private GridView  task_user_content;
    /**
     * Starts empty so getCount is safe, but showData replaces it with the rows parsed from the
     * task file.
     */
    private List<Map<String,String>>    listForTaskContent=new ArrayList<Map<String,String>>();
    private TaskContentAdapter  taskContentAdapter;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        // my_head is shown while loading, for an empty URL and on failure. Images are cached in
        // memory and on disk, and RGB_565 uses two bytes per pixel instead of the four of
        // ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.my_head)
                .showImageForEmptyUri(R.drawable.my_head)
                .showImageOnFail(R.drawable.my_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // initView must run first because showData writes into the views that initView looks up.
        initView();
        showData();
    }
    private void initView(){
        InitUserTitle.getInstance().initTitle(MyTaskActivity.this, "任务");
        InitUserTitle.getInstance().ll_back.setOnClickListener(this);

        task_user_icon=(MyIconView)findViewById(R.id.task_user_icon);
        task_user_name=(TextView)findViewById(R.id.task_user_name);
        iv_task_user_grade=(ImageView)findViewById(R.id.iv_task_user_grade);
        task_user_rank=(TextView)findViewById(R.id.task_user_rank);
        task_user_content=(GridView)findViewById(R.id.task_user_content);
        // Sends the ranking request, which completes asynchronously and fills task_user_rank from
        // the callback.
        getRanking();

    }
    private void showData(){
        ImageLoader.getInstance().displayImage(MySelfInfo.getInstance().getSmallIcon(), task_user_icon,
                options);
        task_user_name.setText(MySelfInfo.getInstance().getNickName());
        int resourceId = LevelUtil.getLevelBackgroundResource(MySelfInfo.getInstance().getLv());
        iv_task_user_grade.setImageResource(resourceId);

        //txt文件中的字段名
        String[]  tempStr={"taskid", "tasktype", "taskname", "taskoncescore","times","state"};
        // Field names in the order expected by OpenLocalConfig for each task row.
        listForTaskContent =OpenLocalConfig.openLocalTxt(this, DownLoadTXTName.TASK, tempStr);
        // When the file yields no rows, no adapter is set and the grid stays empty.
        if(listForTaskContent.size()!=0){
            taskContentAdapter =new TaskContentAdapter();
            task_user_content.setAdapter(taskContentAdapter);

        }

    }
    public void getRanking() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", MySelfInfo.getInstance().getUserId()));
        ServerApi.request("common/getRanking", params, null, new ServerApi.IApiMessageHandler() {

            @Override
            public void handleMessage(ApiMessage message, Object cbData) {
                if (message != null) {
                    if (message.errCode == 0) {
                        try {
                            String ranking = message.data.getString("ranking");
                            // A ranking of "0" is shown as "排名：无" (no rank). A failing errCode
                            // shows the server's message as a toast, and a null message is
                            // ignored.
                            if(ranking.equals("0")){
                                task_user_rank.setText("排名：无");
                            }else{
                                task_user_rank.setText("排名："+ranking);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(MyTaskActivity.this,
                                message.errMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                this.finish();
                break;
        }
    }

    /**
     * Serves one grid cell per task row. The count and items come straight from
     * listForTaskContent, and the position is used as the id.
     */
    class TaskContentAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return listForTaskContent.size();
        }

        @Override
        public Object getItem(int postion) {
            return listForTaskContent.get(postion);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position,View view, ViewGroup parent) {
            ViewHolder holder;
            // Uses the view holder pattern. A new cell caches its four child views in its tag, and
            // a recycled cell reuses them. The type 1, type 2 and no-progress branches below set
            // color, tick visibility and text, so a reused cell does not keep an earlier task's
            // state.
            if(view ==null){
                holder =new ViewHolder();
                view=LayoutInflater.from(MyTaskActivity.this).inflate(R.layout.item_task_gridview, null);
                holder.tvTop=(TextView)view.findViewById(R.id.task_name);
                holder.tvCenter=(TextView)view.findViewById(R.id.task_allscore);
                holder.tvBottom=(TextView)view.findViewById(R.id.task_is_success);
                holder.successIMG=(ImageView)view.findViewById(R.id.task_success_img);
                view.setTag(holder);
            }else{
                holder =(ViewHolder)view.getTag();
            }

            holder.tvTop.setText(listForTaskContent.get(position).get("taskname"));
            String taskoncescoreStr=listForTaskContent.get(position).get("taskoncescore");
            // taskoncescore and times must be integer strings, or Integer.valueOf throws
            // NumberFormatException and the cell fails to draw.
            int taskoncescore=Integer.valueOf(taskoncescoreStr);
            String timesStr=listForTaskContent.get(position).get("times");
            int times=Integer.valueOf(timesStr);
            // The cell shows the per-completion score as read, so "10" is displayed as "10点".
            int  allScore=taskoncescore;
            holder.tvCenter.setText(allScore+"点");

            JSONObject job= MySelfInfo.getInstance().getTaskProgressList();
            String content="";
            if(job!=null){
                try {
                    // A task id with no entry makes getString throw. The exception is caught,
                    // content stays "", and the row shows 0/times.
                    content= job.getString(listForTaskContent.get(position).get("taskid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(!("".equals(content))){
                try {
                    JSONObject joba=new JSONObject(content);
                    String tasktype=listForTaskContent.get(position).get("tasktype");
                    // The stored value is itself JSON text. Its nowProgress must be an integer
                    // string.
                    String nowPro=joba.getString("nowProgress");
                    int pro=Integer.valueOf(nowPro);

                    if("2".equals(tasktype)){    //   1   一次性任务    2 每日任务
                        // Daily progress counts only if the last sign-in falls on today's date.
                        // Both times go through the same formatter, and the sign-in time is in
                        // seconds, hence the /1000. When no sign-in time is stored, the row shows
                        // 0/times.
                        if(!MySelfInfo.getInstance().getLastSignInTime().equals("")){
                            long timeSign =Long.valueOf(MySelfInfo.getInstance().getLastSignInTime());
                            String lastSigntime=DateUtil.getDateToStrings(timeSign);
                            String today=DateUtil.getDateToStrings(System.currentTimeMillis()/1000);
                            Log.i("---->",lastSigntime+"------"+today);
                            if(lastSigntime.equals(today)){
                                // Progress is capped at the required count. With pro 5 and times
                                // 3, the row reads "3/3" in the completed color and the tick image
                                // is shown.
                                if(pro>=times){
                                    pro=times;
                                    holder.tvBottom.setTextColor(0xffef2748);
                                    holder.successIMG.setVisibility(View.VISIBLE);
                                }else{
                                    holder.tvBottom.setTextColor(0xff000000);
                                    holder.successIMG.setVisibility(View.GONE);
                                }
                                holder.tvBottom.setText(pro+"/"+times);
                            }else{
                                holder.tvBottom.setTextColor(0xff000000);
                                holder.successIMG.setVisibility(View.GONE);
                                holder.tvBottom.setText("0/"+times);
                            }

                        }else{
                            holder.tvBottom.setTextColor(0xff000000);
                            holder.successIMG.setVisibility(View.GONE);
                            holder.tvBottom.setText("0/"+times);
                        }
                    }else if("1".equals(tasktype)){
                        // One-time tasks skip the sign-in date check and use the same cap and
                        // styling as daily tasks done today.
                        if(pro>=times){
                            pro=times;
                            holder.tvBottom.setTextColor(0xffef2748);
                            holder.successIMG.setVisibility(View.VISIBLE);
                        }else{
                            holder.tvBottom.setTextColor(0xff000000);
                            holder.successIMG.setVisibility(View.GONE);
                        }
                        holder.tvBottom.setText(pro+"/"+times);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // With no progress entry, the row reads "0/"+times in opaque black, and the tick
                // image is hidden.
                holder.tvBottom.setTextColor(0xff000000);
                holder.successIMG.setVisibility(View.GONE);
                holder.tvBottom.setText("0/"+times);
            }
            return view;
        }
        /**
         * Caches the name, score and progress TextViews and the tick image for one cell.
         */
        class ViewHolder{TextView tvTop,tvCenter,tvBottom;ImageView successIMG;}
    }
}
