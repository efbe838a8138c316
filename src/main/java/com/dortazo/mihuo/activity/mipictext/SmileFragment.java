/*
 * Shows a sticker picker. A bottom strip lists one entry per package found in SmileUtils.smileMap,
 * and the pager above shows the chosen package split into grid pages. initSmilePackageData builds
 * the strip, selects its first entry and stores that entry's key in smile_key. resetSmilePackage
 * reads smile_key to build the pages. A tap on a grid cell goes to the static small or big
 * listener, chosen by the cell's "type". The cancel button calls the static hide listener, so
 * these must be set before the user taps. The listeners are static and shared by every instance of
 * the fragment.
 */
package com.dortazo.mihuo.activity.mipictext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortazo.framework.db.DatabaseManager;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.adapter.BottomSmileAdapter;
import com.dortazo.mihuo.adapter.ExpressionPagerAdapter;
import com.dortazo.mihuo.adapter.SmileAdapter;
import com.dortazo.mihuo.customview.FixGridView;
import com.dortazo.mihuo.customview.HorizontalListView;
import com.dortazo.mihuo.dao.DownInfoDao;
import com.dortazo.mihuo.smile.SmileHouseActivity;
import com.dortazo.mihuo.utils.SmileUtils;
import com.dortazo.mihuo.widgets.ImageCountView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表情界面
 */
public class SmileFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * 表情布局
     */
    private View fragLayout;
    /**
     * 表情容器
     */
    private RelativeLayout smile_container;
    /**
     * 表情选择
     */
    private ViewPager frag_smile_viewpager;
    /**
     * Page indicator under the pager: resetSmilePackage sets its dot count, and onPageSelected
     * moves the selected dot.
     */
    private ImageCountView frag_smile_image_count;
    /**
     * 表情包选择集合
     */
    private HorizontalListView frag_smile_package_list;
    /**
     * 表情包adapter
     */
    private BottomSmileAdapter bottomSmileAdapter;
    /**
     * 表情包详情数据集合
     */
    private List<Map<String, String>> bottomSmileList;
    /**
     * 当前选择的表情包key
     */
    private String smile_key;
    /**
     * 更多
     */
    private TextView frag_smile_more;
    private TextView smile_cancle;
    /**
     * Captured in onCreateView; it is used as the context for the adapters and page views and to
     * start the sticker store.
     */
    private Activity activity;
    /**
     * Local database access used to check which sticker packages have rows stored under their
     * package name.
     */
    private DownInfoDao downInfoDao;

    /**
     * 页面显示表情集合
     */
    private List<View> liViews;
    /**
     * The current package's list taken straight from SmileUtils.smileMap, so values put into its
     * maps also change the shared map entries.
     */
    private List<Map<String, String>> smileList;
    /**
     * Static, so a listener set once serves every SmileFragment until clearListeners is called.
     */
    private static SmallSmileSelectListener smallListener;
    private static BigSmileSelectListener bigListener;
    private static HideSmileListener hideSmileListener;

    /**
     * Stickers per page: 14 small ones in 7 columns, or 8 big ones in 4 columns, which gives two
     * rows either way.
     */
    private final int SMALL_SMILECOUNT = 14;
    private final int BIG_SMILECOUNT = 8;

    public interface SmallSmileSelectListener {
        public void onSmallSmileSelectListener(List<Map<String, String>> list, int pos);
    }

    public interface BigSmileSelectListener {
        public void onBigSmileSelectListener(List<Map<String, String>> list, int pos);
    }

    public interface HideSmileListener {
        public void onHideSmileListener();
    }

    public static void setHideSmileListener(HideSmileListener hideSmileListener) {
        SmileFragment.hideSmileListener = hideSmileListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragLayout = inflater.inflate(R.layout.frag_smile, container, false);
        // Looks up the DAO registered under "down_db"; it must be set before initView, because
        // initView builds the strip and the strip queries it.
        downInfoDao = (DownInfoDao) DatabaseManager.getDAO("down_db");
        activity = getActivity();
        // initView needs fragLayout and activity already assigned, so it runs last.
        initView();
        return fragLayout;
    }

    private void initView() {
        smile_container = (RelativeLayout) fragLayout.findViewById(R.id.smile_container);
        frag_smile_viewpager = (ViewPager) fragLayout.findViewById(R.id.frag_smile_viewpager);
        frag_smile_image_count = (ImageCountView) fragLayout.findViewById(R.id.frag_smile_image_count);
        frag_smile_package_list = (HorizontalListView) fragLayout.findViewById(R.id.frag_smile_package_list);
        frag_smile_more = (TextView) fragLayout.findViewById(R.id.frag_smile_more);
        smile_cancle = (TextView) fragLayout.findViewById(R.id.smile_cancle);
        frag_smile_more.setOnClickListener(this);
        smile_cancle.setOnClickListener(this);
        // Created once here; each rebuild clears and refills this same list.
        bottomSmileList = new ArrayList<>();
        initSmilePackageData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the strip and pages on every resume, so packages added in the store appear
        // after returning. It also runs right after the first onCreateView, so the first display
        // is built twice.
        initSmilePackageData();
    }

    private void initSmilePackageData() {
        bottomSmileList.clear();
        // Takes only item 0 of each package as its strip entry, tagged unselected and linked to
        // its map key; packages with no items add nothing. The put calls write into the shared map
        // entry itself.
        for (String smilekey : SmileUtils.smileMap.keySet()) {
            List<Map<String, String>> smileTemp = SmileUtils.smileMap.get(smilekey);
            for (int i = 0; i < smileTemp.size(); i++) {
                if (i == 0) {
                    bottomSmileList.add(smileTemp.get(0));
                    bottomSmileList.get(bottomSmileList.size() - 1).put("selected", "false");
                    bottomSmileList.get(bottomSmileList.size() - 1).put("link", smilekey);
                    break;
                }
            }
        }
        // Moves the first "small" entry to the front. For example, [big A, small B, big C] becomes
        // [small B, big A, big C].
        for (int i = 0; i < bottomSmileList.size(); i++) {
            if (bottomSmileList.get(i).get("type").equals("small")) {
                Map<String, String> tempMap = bottomSmileList.get(i);
                bottomSmileList.remove(i);
                bottomSmileList.add(0, tempMap);
                break;
            }
        }
        // Walks backwards so removals don't shift unvisited indexes, and stops above 0, so the
        // front entry is never checked. Any other entry whose package has no database rows is
        // dropped.
        for (int i = bottomSmileList.size() - 1; i > 0; i--) {
            String packageName = bottomSmileList.get(i).get("package");
            List<Map<String, Object>> listSmile = downInfoDao.searchExpressionPackage(packageName);
            if (listSmile.size() == 0) {
                bottomSmileList.remove(i);
            }
        }
        // Each rebuild resets the selection to the front entry; if the strip is empty, smile_key
        // keeps its previous value.
        if (bottomSmileList.size() > 0) {
            bottomSmileList.get(0).put("selected", "true");
            smile_key = bottomSmileList.get(0).get("link");
        }
        bottomSmileAdapter = new BottomSmileAdapter(bottomSmileList, activity, R.layout.item_bottom_face);
        frag_smile_package_list.setAdapter(bottomSmileAdapter);
        // A tap on the entry already selected does nothing; any other tap moves the single "true"
        // flag to it and rebuilds the pages for its key.
        frag_smile_package_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String isselected = bottomSmileList.get(position).get("selected");
                if (isselected.equals("false")) {
                    // 初始化此时所有被选中状态。
                    for (int i = 0; i < bottomSmileList.size(); i++) {
                        bottomSmileList.get(i).put("selected", "false");
                    }
                    bottomSmileList.get(position).put("selected", "true");
                    bottomSmileAdapter.notifyDataSetChanged();
                    smile_key = bottomSmileList.get(position).get("link");
                    // 重置表情
                    resetSmilePackage();
                }
            }
        });

        resetSmilePackage();
    }

    private void resetSmilePackage() {
        // A new list on each call, so the pager adapter built on the previous call keeps its own
        // list.
        liViews = new ArrayList<View>();
        liViews.clear();
        smileList = SmileUtils.smileMap.get(smile_key);
        // An empty package returns early and leaves the pager showing its previous pages.
        if (!(smileList.size() > 0)) {
            return;
        }
        // For a big package, copies the expressionSmall and expressionBig values of the first
        // database row into every item as small_type and big_type; if there are no rows, the items
        // are left unchanged.
        if (smileList.get(0).get("type").equals("big")) {

            String packageName = smileList.get(0).get("package");
            List<Map<String, Object>> listSmile = downInfoDao.searchExpressionPackage(packageName);
            if (listSmile.size() != 0) {
                for (int i = 0; i < smileList.size(); i++) {
                    smileList.get(i).put("small_type", listSmile.get(0).get("expressionSmall").toString());
                    smileList.get(i).put("big_type", listSmile.get(0).get("expressionBig").toString());
                }
            }

        }
        int curr = 0;
        int smileCount;
        if (smileList.get(0).get("type").equals("small")) {
            smileCount = SMALL_SMILECOUNT;
        } else {
            smileCount = BIG_SMILECOUNT;
        }
        // Ceiling division. For example, 30 small items give 30/14 = 2 with a remainder of 2, so 3
        // pages of 14, 14 and 2. 16 big items give exactly 2 pages. A count of 0 needs an empty
        // list, which has already returned.
        int count = smileList.size() / smileCount;
        if (smileList.size() % smileCount == 0) {
            if (count == 0) {
                return;
            }
        } else {
            count++;
        }
        for (int i = 0; i < count; i++) {
            liViews.add(getGridChildView(activity, i, smileCount));
        }
        frag_smile_viewpager.setAdapter(new ExpressionPagerAdapter(liViews));
        frag_smile_viewpager.setOnPageChangeListener(this);
        frag_smile_image_count.setImageResourse(R.drawable.biaoqing_btn_fenye, R.drawable.biaoqing_btn_unfenye);
        frag_smile_image_count.setCountNum(count);
        // curr is always 0 here, so the indicator restarts on its first dot after every rebuild.
        frag_smile_image_count.setSelectOrder(curr);

    }

    /**
     * 获取表情的gridview的子view
     *
     * @param i 页码
     * @return 该页的表情视图
     */
    public View getGridChildView(Context context, int i, int smileCount) {

        // Builds page i from smileList items i*smileCount up to (i+1)*smileCount, or up to the
        // list end for the last page. For example, page 2 of 30 small items covers items 28 and
        // 29.
        View view = LayoutInflater.from(context).inflate(R.layout.expression_gridview, null);
        FixGridView gv = (FixGridView) view.findViewById(R.id.fixGridView_smile);
        if (smileCount == SMALL_SMILECOUNT) {
            gv.setNumColumns(7);
        } else {
            gv.setNumColumns(4);
        }
        // The slice is copied into its own list, so the click handler's position indexes this page
        // rather than the whole package.
        final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        if ((i + 1) * smileCount > smileList.size()) {
            List<Map<String, String>> list2 = smileList.subList(i * smileCount, smileList.size());
            list.addAll(list2);
        } else {

            List<Map<String, String>> list2 = smileList.subList(i * smileCount, ((i + 1) * smileCount));
            list.addAll(list2);
        }
        SmileAdapter adapter = new SmileAdapter(list, context, R.layout.item_smile);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item's own type picks the listener, and the listener gets the page
                // list with the position inside that page.
                if (list.get(position).get("type").equals("small")) {
                    smallListener.onSmallSmileSelectListener(list, position);
                } else {
                    bigListener.onBigSmileSelectListener(list, position);
                }
            }
        });
        return view;
    }

    public static void setOnSmallSmileSelectListener(SmallSmileSelectListener smallListener) {
        SmileFragment.smallListener = smallListener;
    }

    public static void setOnBigSmileSelectListener(BigSmileSelectListener bigListener) {
        SmileFragment.bigListener = bigListener;
    }

    /** Drops the three listeners, so that an editor that has closed is no longer held by them. */
    public static void clearListeners() {
        hideSmileListener = null;
        smallListener = null;
        bigListener = null;
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator dot in step with the page swiped to.
        frag_smile_image_count.setSelectOrder(position);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.frag_smile_more:
                // 表情商店.
                Intent intent = new Intent(activity, SmileHouseActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.smile_cancle:
                hideSmileListener.onHideSmileListener();
                break;
        }

    }
}
