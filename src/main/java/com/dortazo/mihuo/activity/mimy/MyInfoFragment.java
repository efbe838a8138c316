/*
 * Builds the "my" menu as a seven-row list from parallel arrays and routes each row click either
 * to another screen or to a settings popup. The adapter receives the arrays, so a row's icon,
 * title, level, arrow and toggle all come from the same index. chooseLevelIcon writes the user's
 * level icon into the first slot of level; it runs before the adapter is built and again in
 * onResume, followed by notifyDataSetChanged so the list redraws. The lock row chooses the
 * password screen's mode from whether a coded lock is stored.
 */
package com.dortazo.mihuo.activity.mimy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.MyInfoAdapter;
import com.dortazo.mihuo.customview.OpenMyPopuWindow;
import com.dortazo.mihuo.message.MessageCenterActivity;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.LevelUtil;
import com.dortazo.mihuo.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyInfoFragment extends Fragment {

    View view;

    private MyInfoAdapter adapter;
    private ListView listView_myInfo;

    /**
     * Each of these arrays has seven entries, and index i is list row i. Their order must match
     * the positions in the click switch below, or a row will open the wrong screen.
     */
    private int[] iconarray = new int[]{R.drawable.my_huoyue, R.drawable.my_guanxi, R.drawable.my_shouchang, R.drawable.my_fabu, R.drawable.my_xiaoxi, R.drawable.my_lock, R.drawable.my_shezhi};
    private String[] title = new String[]{"我最活跃", "我的关系", "我的收藏", "我的发布", "消息中心", "锁住蜜活", "设置"};

    /**
     * Every slot starts with the same icon. Only index 0 is ever replaced, by chooseLevelIcon.
     */
    private int[] level = new int[]{R.drawable.my_dengji, R.drawable.my_dengji, R.drawable.my_dengji, R.drawable.my_dengji, R.drawable.my_dengji, R.drawable.my_dengji, R.drawable.my_dengji};
    private int[] iconArrow = new int[]{R.drawable.arrow03, R.drawable.arrow03, R.drawable.arrow03, R.drawable.arrow03, R.drawable.arrow03, R.drawable.arrow03, R.drawable.arrow03};
    private int[] iconChoose = new int[]{R.drawable.my_btn01_open, R.drawable.my_btn01_open, R.drawable.my_btn01_open, R.drawable.my_btn01_open, R.drawable.my_btn01_open, R.drawable.my_btn01_open, R.drawable.my_btn01_open};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_myinfo, container,false);
        listView_myInfo = (ListView) view.findViewById(R.id.listView_myInfo);
        // Runs before the adapter is created so that the first build already shows the real level
        // icon instead of the placeholder.
        chooseLevelIcon();
        adapter = new MyInfoAdapter(getActivity(), iconarray, title, level, iconArrow, iconChoose);
        listView_myInfo.setAdapter(adapter);
        listView_myInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position is the row index, so case 0 is the first entry of title and
                // iconarray.
                switch (position) {
                    case 0://我最活跃
                        intent.setClass(getActivity(), MyTaskActivity.class);
                        startActivity(intent);
                        break;
                    case 1://我的关系
                        intent.setClass(getActivity(), MyRelationActivity.class);
                        startActivity(intent);
                        break;
                    case 2://我的收藏
                        intent.setClass(getActivity(), MyCollectionActivity.class);
                        startActivity(intent);
                        break;
                    case 3://我的发布
                        intent.setClass(getActivity(), MyPublishActivity.class);
                        startActivity(intent);
                        break;
                    case 4://消息中心
                        intent.setClass(getActivity(), MessageCenterActivity.class);
                        startActivity(intent);
                        break;
                    case 5://锁住蜜活
                        intent.setClass(getActivity(), ChageHaimiPassWordActivity.class);
                        // A non-empty stored lock opens the password screen in "loading" mode with
                        // lock=true. An empty one opens it in "set" mode so a new lock can be
                        // created. getCodedLock must not return null here, or equals would throw.
                        if (!MySelfInfo.getInstance().getCodedLock().equals("")) {//加锁
                            intent.putExtra("type", "loading");
                            intent.putExtra("lock", true);
                        } else {
                            intent.putExtra("type", "set");
                        }
                        startActivity(intent);
                        break;
                    case 6://设置

                        // The popup is tied to the list's view id. Its single listener handles all
                        // entries and branches on the id of the clicked view.
                        OpenMyPopuWindow.openSetView(getActivity(), R.id.listView_myInfo, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                switch (v.getId()) {
                                    case R.id.textView_clear_cache://清除缓存
                                        // Both calls go to the image loader's disk cache.
                                        // Memory-cached images are left as they are.
                                        ImageLoader.getInstance().clearDiskCache();
                                        ImageLoader.getInstance().clearDiscCache();
                                        // The popup is closed before the toast, so the
                                        // confirmation is not shown behind it.
                                        OpenMyPopuWindow.dismiss();
                                        ToastUtil.toastShortShow(getActivity(), "清除完成");
                                        break;
                                    case R.id.textView_about://关于海蜜

                                        // The popup is closed before the next screen starts, so it
                                        // is not still open when the user comes back.
                                        OpenMyPopuWindow.dismiss();
                                        intent.setClass(getActivity(), AboutHaiMiActivity.class);
                                        startActivity(intent);
                                        break;
                                    case R.id.textView_feedback://意见反馈

                                        OpenMyPopuWindow.dismiss();
                                        intent.setClass(getActivity(), FeedbackActivity.class);
                                        startActivity(intent);
                                        break;
                                }
                            }
                        });
                        break;

                }
            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The level may change while another screen is in front, so the first row's icon is
        // recomputed on every resume and the list is redrawn.
        chooseLevelIcon();
        adapter.notifyDataSetChanged();
    }

    public void chooseLevelIcon() {
        String levels = MySelfInfo.getInstance().getLv();
        // The level string is parsed as an index into LevelUtil.levels. For example, "3" gives
        // levels[3]. Text that is not a number throws NumberFormatException, and a number outside
        // the array throws ArrayIndexOutOfBoundsException.
        level[0] = LevelUtil.levels[Integer.valueOf(levels)];
    }
}
