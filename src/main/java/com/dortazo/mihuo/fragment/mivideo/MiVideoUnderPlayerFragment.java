/*
 * Shows one video's details under its player: title, times, play count, description, comment count
 * and a paged strip of hosts and guests. onCreateView copies the video from the fragment arguments
 * into both the instance field and the static field, inflates the layout and passes it to
 * initView. initView binds the views, wires the comment tabs to the listener from setOnclick and
 * fills the text. Hosts and guests come from one server request per non-empty group. Each reply
 * appends to a shared list, which is cut into pages of three for the pager once it holds every
 * expected entry.
 */
package com.dortazo.mihuo.fragment.mivideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.mivideo.WeiBoActivity;
import com.dortazo.mihuo.adapter.HostGuestAdapter;
import com.dortazo.mihuo.model.GuestHostInfo;
import com.dortazo.mihuo.model.VideoAllInfo;
import com.dortazo.mihuo.smile.CommentFragment;
import com.dortazo.mihuo.utils.ImageLoaderUtils;
import com.dortazo.mihuo.widgets.ImageCountView;
import com.dortazo.mihuo.widgets.MyIconView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only constructor takes the video, which the ValidFragment lint check flags. The video is
 * kept in the fields below, not in fragment arguments.
 */
@SuppressLint("ValidFragment")
public class MiVideoUnderPlayerFragment extends HeadFragment implements
    ViewPager.OnPageChangeListener {
  /**
   * Static, so updateCommentCount uses the video of the fragment whose view was created most
   * recently.
   */
  private static VideoAllInfo info;
  /**
   * The video passed to this instance's constructor.
   */
  private VideoAllInfo videoInfo;
  private FragmentManager manager;
  private TextView detail_video_title, detail_publishtime, detail_updatetime;
  /**
   * Public and static, so it refers to the play-count view from whichever instance ran initView
   * most recently; it stays null until then.
   */
  public static TextView detail_playtimes;
  private ViewPager underplayer_guest_host;
  private LinearLayout detail_down;
  private ImageCountView underplayer_guest_host_count;
  private HostGuestAdapter hgAdapter;
  private TextView detail_video_desc;
  /**
   * Static so updateCommentCount can reach it without an instance; it is null until initView first
   * runs, which is what that method checks.
   */
  private static TextView detail_video_comment_count;
  private TextView detail_video_comment_newest;
  private TextView detail_video_comment_hotest;
  private TextView detail_video_comment_activest;
  private FrameLayout detail_video_comment_content;
  private CommentFragment commentFragment;
  private DisplayImageOptions options;
  private Activity activity;
  private View fragLayout;

  /**
   * Pages of at most three entries each; the adapter is constructed with this list in initView,
   * and getGHAdapterData appends to it before notifyDataSetChanged is called.
   */
  private List<List<GuestHostInfo>> listGH = new ArrayList<List<GuestHostInfo>>();
  /**
   * Total hosts plus guests expected across both replies; the reply callback compares the
   * collected list size against it to know when every entry has arrived.
   */
  int ghCount = 0;
  /**
   * Flat list of parsed entries from both replies, in the order the replies and their keys are
   * processed.
   */
  private List<GuestHostInfo> list = new ArrayList<GuestHostInfo>();

  /**
   * The framework re-creates fragments through a public no-argument constructor, and onCreateView
   * then reads the video from the arguments restored with the fragment.
   */
  public MiVideoUnderPlayerFragment() {
  }

  public MiVideoUnderPlayerFragment(VideoAllInfo info) {
    MiVideoUnderPlayerFragment.info = info;
    this.videoInfo = info;
    // kept in the arguments too, so that a fragment the system re-creates has it
    Bundle args = new Bundle();
    args.putSerializable("info", info);
    setArguments(args);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    activity = getActivity();
    // Requires arguments holding "info": an instance made with the no-argument constructor and
    // never given arguments makes getArguments() return null, and this line throws.
    videoInfo = (VideoAllInfo) getArguments().getSerializable("info");
    // Keeps the static field on this fragment's video, because setVideoInfo and updateCommentCount
    // both read the static field rather than videoInfo.
    info = videoInfo;
    ImageLoaderUtils.getInstance().setOptions(options, R.drawable.my_head);
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    fragLayout = inflater.inflate(R.layout.frag_underplayer, container, false);
    initView(fragLayout);
    return fragLayout;
  }

  private void initView(View fragLayout) {
    detail_down = (LinearLayout)fragLayout.findViewById(R.id.detail_down);
    detail_video_title = (TextView)fragLayout.findViewById(R.id.detail_video_title);
    detail_publishtime = (TextView)fragLayout.findViewById(R.id.detail_publishtime);
    detail_updatetime = (TextView)fragLayout.findViewById(R.id.detail_updatetime);
    detail_playtimes = (TextView)fragLayout.findViewById(R.id.detail_playtimes);
    underplayer_guest_host = (ViewPager)fragLayout.findViewById(R.id.underplayer_guest_host);
    underplayer_guest_host_count =
        (ImageCountView)fragLayout.findViewById(R.id.underplayer_guest_host_count);
    // The adapter starts over an empty listGH; pages only appear after both server replies are in
    // and getGHAdapterData has filled the list.
    hgAdapter = new HostGuestAdapter(listGH, activity);
    underplayer_guest_host.setAdapter(hgAdapter);
    // The fragment listens to page changes itself so onPageSelected can move the indicator dot.
    underplayer_guest_host.setOnPageChangeListener(this);
    detail_video_desc = (TextView)fragLayout.findViewById(R.id.detail_video_desc);
    detail_video_comment_count = (TextView)fragLayout.findViewById(R.id.detail_video_comment_count);
    detail_video_comment_newest = (TextView)fragLayout.findViewById(R.id.detail_video_comment_newest);
    detail_video_comment_hotest = (TextView)fragLayout.findViewById(R.id.detail_video_comment_hotest);
    detail_video_comment_activest = (TextView)fragLayout.findViewById(R.id.detail_video_comment_activest);
    detail_video_comment_content = (FrameLayout)fragLayout.findViewById(R.id.detail_video_comment_content);
    // Uses whatever listener setOnclick stored before this point, so setOnclick must be called
    // before the view is created; if it was not, the tabs get a null listener.
    detail_video_comment_newest.setOnClickListener(onclick);
    detail_video_comment_hotest.setOnClickListener(onclick);
    detail_video_comment_activest.setOnClickListener(onclick);
    setVideoInfo();
  }

  /**
   * Fills each text view only when its field is non-empty, so a null or empty field leaves the
   * layout's default text in place.
   */
  private void setVideoInfo() {
    if (!TextUtils.isEmpty(info.getVideoName())) {
      detail_video_title.setText(info.getVideoName());
    }
    if (!TextUtils.isEmpty(info.getVideoPublishTime())) {
      // The publish time gets a trailing label and the update time a leading label; the other
      // fields are shown unchanged.
      detail_publishtime.setText(info.getVideoPublishTime() + "发表");
    }
    if (!TextUtils.isEmpty(info.getVideoUpdateTime())) {
      detail_updatetime.setText("更新： " + info.getVideoUpdateTime());
    }
    if (!TextUtils.isEmpty(info.getVideoPlays())) {
      detail_playtimes.setText(info.getVideoPlays());
    }
    if (!TextUtils.isEmpty(info.getVideoDesc())) {
      detail_video_desc.setText(info.getVideoDesc());
    }
    if (!TextUtils.isEmpty(info.getVideoComments())) {
      detail_video_comment_count.setText(info.getVideoComments());
    }
    // Both host and guest lists must be non-null; when both are empty the pager and its indicator
    // are hidden and no request is sent.
    if (info.getVideoHosts().size() > 0 || info.getVideoGuests().size() > 0) {
      createHostAndGuests(info);
    } else {
      underplayer_guest_host.setVisibility(View.GONE);
      underplayer_guest_host_count.setVisibility(View.GONE);
    }
  }

  /**
   * Static so it can be called without an instance. It does nothing until a view exists. It adds one
   * to the stored count, stores it and shows it, e.g. "12" shows 13. A null or non-numeric count throws
   * NumberFormatException.
   */
  public static void updateCommentCount() {
    if (detail_video_comment_count != null) {
      int count = Integer.valueOf(info.getVideoComments()) + 1;
      // Writing the new value back into the video means the next call counts up from it, and a
      // later setVideoInfo on the same video shows it.
      info.setVideoComments(String.valueOf(count));
      detail_video_comment_count.setText(count + "");
    }
  }

  /**
   * ghCount must be set before any request is sent, because every reply is checked against it.
   * Example: 2 hosts and 3 guests give ghCount 5 and two requests.
   */
  private void createHostAndGuests(VideoAllInfo info) {
    ghCount = info.getVideoHosts().size() + info.getVideoGuests().size();
    underplayer_guest_host.setVisibility(View.VISIBLE);
    underplayer_guest_host_count.setVisibility(View.VISIBLE);
    Log.d("TAG", "ghCount=" + ghCount);
    // Only non-empty groups get a request, so with hosts only the single hosts reply is enough to
    // reach ghCount.
    if (info.getVideoHosts().size() > 0) {
      addHostOrGuest(info, 1);
    }
    if (info.getVideoGuests().size() > 0) {
      addHostOrGuest(info, 2);
    }


  }

  /**
   * Type 1 handles hosts and type 2 handles guests. The group's ids are joined with commas, and
   * the reply's entries are looked up by those same ids, marked with the type and appended to the
   * shared list.
   */
  private void addHostOrGuest(final VideoAllInfo info, final int type) {
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    String str = "";
    if (type == 1) {
      for (int i = 0; i < info.getVideoHosts().size(); i++) {
        // The last id gets no trailing comma, so ids 7 and 9 give "7,9".
        if (i == info.getVideoHosts().size() - 1) {
          str = str + info.getVideoHosts().get(i);
        } else {
          str = str + info.getVideoHosts().get(i);
          str = str + "" + ",";
        }
      }
    } else if (type == 2) {
      for (int i = 0; i < info.getVideoGuests().size(); i++) {
        if (i == info.getVideoGuests().size() - 1) {
          str = str + info.getVideoGuests().get(i);
        } else {
          str = str + info.getVideoGuests().get(i);
          str = str + "" + ",";
        }
      }
    }
    // The ids go unquoted inside brackets; with 7 and 9 the parameter is "[7,9]".
    params.add(new BasicNameValuePair("guestHostIds", "[" + str + "]"));
    ServerApi.request("guestHost/guestHostInfo", params, null, new ServerApi.IApiMessageHandler() {
      @Override
      public void handleMessage(ApiMessage message, Object cbData) {
        try {
          // A null message adds nothing, so the list never reaches ghCount and no pages are built.
          if (message != null) {
            JSONObject job = message.data.getJSONObject("guestHostInfo");
            Log.d("TAG", "--------------" + job.toString());
            // Loops once per key in the reply but reads each entry by the id at the same position
            // in the group, so the reply is expected to hold exactly one object per requested id.
            for (int i = 0; i < job.length(); i++) {
              GuestHostInfo ginfo = new GuestHostInfo();
              if (type == 1) {
                ginfo.setGuestOrHost("1");
                ginfo.parseData(job.getJSONObject(info.getVideoHosts().get(i)));
              } else if (type == 2) {
                ginfo.setGuestOrHost("2");
                ginfo.parseData(job.getJSONObject(info.getVideoGuests().get(i)));
              }
              list.add(ginfo);
              Log.d("TAG", "list.size()=" + list.size());
              // Checked after every single entry, so pages are built by whichever reply completes
              // the set. With ghCount 5, a reply of 2 hosts leaves the size at 2, and a reply of 3
              // guests reaches 5 and builds the pages.
              if (list.size() == ghCount) {
                getGHAdapterData(list);
                hgAdapter.notifyDataSetChanged();
              }
            }
          }
        } catch (JSONException e) {
          // On a parse error the remaining entries of that reply are skipped, but entries already
          // appended stay in the list.
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Page count is size divided by three, rounded up. With 7 entries it is 2 full pages plus 1 for
   * the remainder, so 3 pages. No pages hides both pager and indicator, one page hides only the
   * indicator, and more pages show the indicator with one dot per page and the first selected.
   */
  private void getGHAdapterData(List<GuestHostInfo> list) {
    int size = list.size();
    int adapterSize = size / 3;
    if (size % 3 != 0) {
      adapterSize++;
    }
    Log.d("TAG", "adapterSize=" + adapterSize);
    if (adapterSize == 0) {
      underplayer_guest_host.setVisibility(View.GONE);
      underplayer_guest_host_count.setVisibility(View.GONE);
    } else if (adapterSize == 1){
      underplayer_guest_host.setVisibility(View.VISIBLE);
      underplayer_guest_host_count.setVisibility(View.GONE);
    } else {
      underplayer_guest_host.setVisibility(View.VISIBLE);
      underplayer_guest_host_count.setVisibility(View.VISIBLE);
      underplayer_guest_host_count.setImageResourse(R.drawable.icon_pagepoint_round_pressed,
          R.drawable.icon_pagepoint_round);
      underplayer_guest_host_count.setCountNum(adapterSize);
      underplayer_guest_host_count.setSelectOrder(0);
    }
    // Full pages are taken in order while at least three entries remain. The last partial page
    // takes the final one or two entries: with 7 entries, page 2 holds entry 6, and with 8 entries
    // it holds entries 6 and 7.
    for (int i = 0; i < adapterSize; i++) {
      if (size - i * 3 >= 3) {
        List<GuestHostInfo> listOneItem = new ArrayList<GuestHostInfo>();
        for (int j = 0; j < 3; j++) {
          listOneItem.add(list.get(i * 3 + j));
        }
        // Appends without clearing listGH first; the equality test in the reply callback means
        // this runs once per completed set.
        listGH.add(listOneItem);
      } else {
        List<GuestHostInfo> listOneItem = new ArrayList<GuestHostInfo>();
        if (size % 3 == 0) {
          return;
        } else if (size % 3 == 1) {
          listOneItem.add(list.get(list.size() - 1));
        } else if (size % 3 == 2) {
          listOneItem.add(list.get(list.size() - 1 - 1));
          listOneItem.add(list.get(list.size() - 1));
        }
        listGH.add(listOneItem);
      }
    }
  }

  private void addView(final GuestHostInfo ginfo, int type) {
    View view =
        LayoutInflater.from(activity).inflate(R.layout.detail_hostsandguests, null);
    // 获取当前Activity所在的窗体
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    int screenWidth = dm.widthPixels;
    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(screenWidth / 3,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    view.setLayoutParams(param);
    MyIconView host_guest_icon = (MyIconView)view.findViewById(R.id.host_guest_icon);
    TextView host_guest_type = (TextView)view.findViewById(R.id.host_guest_type);
    TextView host_guest_count = (TextView)view.findViewById(R.id.host_guest_count);
    if (!TextUtils.isEmpty(ginfo.getHeadIcon())) {
      ImageLoader.getInstance().displayImage(ginfo.getHeadIcon(), host_guest_icon, options);
    }
    if (!TextUtils.isEmpty(ginfo.getName())) {
      host_guest_type.setText(ginfo.getName());
    }
    host_guest_count.setText(ginfo.getFansNum());
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(activity, WeiBoActivity.class);
        intent.putExtra("weibourl", ginfo.getLinkUrl());
        startActivity(intent);
      }
    });

    View viewline = new View(activity);
    LinearLayout.LayoutParams paramline = new LinearLayout.LayoutParams(1,
        LinearLayout.LayoutParams.MATCH_PARENT);
    viewline.setLayoutParams(paramline);
    viewline.setBackgroundColor(Color.rgb(227, 227, 227));
  }

  private void setCommentInfo() {
    commentFragment = new CommentFragment();
    Bundle bundle = new Bundle();
    bundle.putString("type", "1");
    bundle.putString("matchId", info.getVideoId());
    bundle.putString("rankType", "1");
    commentFragment.setArguments(bundle);
    manager = getActivity().getSupportFragmentManager();
    manager.beginTransaction().replace(R.id.detail_video_comment_content, commentFragment).commit();
    detail_video_comment_newest.setBackgroundColor(Color.rgb(255, 255, 255));
    detail_video_comment_newest.setTextColor(Color.rgb(239, 39, 72));
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    // The indicator is only visible when there are two or more pages, so with a single page or no
    // data the selection is not tracked.
    if (underplayer_guest_host_count != null
        && underplayer_guest_host_count.getVisibility() == View.VISIBLE) {
      underplayer_guest_host_count.setSelectOrder(position);
    }
  }

  @Override
  public void resetColor() {
    detail_video_comment_newest.setTextColor(Color.rgb(102, 102, 102));
    detail_video_comment_hotest.setTextColor(Color.rgb(102, 102, 102));
    detail_video_comment_activest.setTextColor(Color.rgb(102, 102, 102));
    detail_video_comment_newest.setBackgroundColor(Color.rgb(230, 230, 230));
    detail_video_comment_hotest.setBackgroundColor(Color.rgb(230, 230, 230));
    detail_video_comment_activest.setBackgroundColor(Color.rgb(230, 230, 230));
  }
}
