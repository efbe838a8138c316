/*
 * Shows comment bubbles one at a time, two seconds apart, in the activity's tanmu_container, and
 * reports taps on a bubble's avatar or text to an IDanMuListenner. startDanmu bumps runId and
 * starts a CreateTanmuThread worker, which walks the list from curentIndex and posts each index to
 * MyHandler. The handler parses the comment JSON and calls showTanmu, which inflates a bubble,
 * measures it in a pre-draw listener and passes it to startAniamtion for three upward steps. The
 * worker and the callers share pause, over, running, runId and curentIndex under the DanmuShow
 * monitor; pauseDanmu and reStart halt and resume at curentIndex, and close clears everything.
 */
package com.dortazo.mihuo.smile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortazo.mihuo.R;
import com.dortazo.mihuo.cutominterface.IDanMuListenner;
import com.dortazo.mihuo.utils.ImageLoaderUtils;
import com.dortazo.mihuo.utils.JsonUtils;
import com.dortazo.mihuo.utils.SmileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DanmuShow implements View.OnTouchListener { 
	/**
	 * When false, startDanmu resets the state and shows the container but starts no worker.
	 */
	private boolean isStart = true;
	private IDanMuListenner danMuListenner;
	private RelativeLayout containerVG;
	private TanmuBean tanmuBean;
	private int validHeightSpace;
	/**
	 * Start point of the worker's loop; the worker sets it to each item it posts, and on pause it
	 * moves one past the last posted item.
	 */
	private int curentIndex = 0;
	/**
	 * Set by close, and by a worker of the current run once it reaches the end of the list; after
	 * that, reStart only makes the container visible.
	 */
	private volatile boolean over = true;
	private volatile boolean pause = true;
	// Bumped by startDanmu so that a worker from an earlier run ends without touching the state.
	private volatile int runId = 0;
	// True from the moment a worker is started until it returns.
	private volatile boolean running = false;
	/**
	 * Static, so close on any instance makes the workers and animations of every instance stop
	 * showing bubbles.
	 */
	private static volatile boolean stop = true;
	private Activity activity;
	/**
	 * One map per moving bubble, with "view" and "position" (steps taken), newest first; a map is
	 * removed after its bubble's last step.
	 */
	private List<Map<String, Object>> animationView;

	private MyHandler handler;
	/**
	 * showTanmu picks an index with (int)(Math.random()*5), which always falls in 0..4.
	 */
	private int[] bg = { R.drawable.bg1, R.drawable.bg2, R.drawable.bg3,R.drawable.bg4,R.drawable.bg5 };
	/**
	 * Height of the most recently measured bubble; startAniamtion uses it as the distance of each
	 * upward step.
	 */
	private int moveWhite = 0;

	public DanmuShow(Activity activity) {
		this.activity = activity;
		initView();
	}

	public DanmuShow(Activity activity,boolean isStart) {
		this.activity = activity;
		this.isStart = isStart;
		initView();
	}

	public int getCurentIndex() {
		return curentIndex;
	}

	/**
	 * Resumes only when not stopped and at least one item has already run. Once the worker has
	 * finished it only shows the container again, and while a worker still runs it starts no other.
	 */
	public void reStart() {
		if (stop) {

		} else {
			if (curentIndex > 0) {
				if(over){
					containerVG.setVisibility(View.VISIBLE);
				}else{
				containerVG.setVisibility(View.VISIBLE);
				// running is checked and set under the same monitor the worker holds when it
				// clears running on pause or at the end.
				synchronized (this) {
					pause = false;
					if (!running) {
						running = true;
						new Thread(new CreateTanmuThread()).start();
					}
				}
				}
			}

		}
	}

	public void setDanMuListenner(IDanMuListenner danMuListenner) {
		this.danMuListenner = danMuListenner;
	}

	public void setDanMuData(List<Map<String, String>> tamuList) {
		tanmuBean.setTamuList(tamuList);
	}

	/**
	 * Looks up tanmu_container, so the activity's content view must already be set; the Handler
	 * binds to the calling thread's looper.
	 */
	private void initView() {
		handler = new MyHandler();
		containerVG = (RelativeLayout) activity.findViewById(R.id.tanmu_container);
		containerVG.setOnTouchListener(this);
		tanmuBean = new TanmuBean();
		animationView = new ArrayList<Map<String, Object>>();
	}

	public void startDanmu() {
		
		// While any bubble is still in the container the call does nothing, so a show in progress
		// is not restarted.
		if (containerVG.getChildCount() > 0) {

		} else {
			synchronized (this) {
				// Any older worker compares its captured runId with this one and returns at its
				// next check without touching curentIndex or running.
				runId++;
				pause = false;
				over = false;
				curentIndex = 0;
			}
			containerVG.setVisibility(View.VISIBLE);
			stop = false;
			if(isStart){
				running = true;
				new Thread(new CreateTanmuThread()).start();
			}
		}

	}

	public void close() {
		// pause makes a running worker return at its next check; stop makes queued messages show
		// nothing and ending animations clear the container.
		stop = true;
		pause = true;
		over = true;
		containerVG.removeAllViews();
		containerVG.setVisibility(View.INVISIBLE);
	}

	public void pauseDanmu() {
		containerVG.setVisibility(View.INVISIBLE);
		// The worker sees pause before its next item and returns, leaving curentIndex on the first
		// item not yet posted.
		pause = true;
	}

	private void showTanmu(final String content, float textSize, int textColor, final int index) throws JSONException {

		// Inflated without a parent; its layout params are set explicitly below.
		final View view = LayoutInflater.from(activity).inflate(R.layout.danmu_item, null);
		final LinearLayout Liner_danmu_back = (LinearLayout) view.findViewById(R.id.Liner_danmu_back);
		// Kept hidden until the second pre-draw pass, after the bubble's own text has been set.
		Liner_danmu_back.setVisibility(View.INVISIBLE);
		int rand=(int) (Math.random()*5);
		Liner_danmu_back.setBackgroundResource(bg[rand]);
		ImageView imageView = (ImageView) view.findViewById(R.id.danmu_icon);
		ImageLoaderUtils.disPlay(
				JsonUtils.getJsonKeyToValue(((Map<String, String>) tanmuBean.getTamuList().get(index)).get("userInfo"),
						"icon", "").toString(),
				imageView, R.drawable.my_head, true, true);
		final TextView textView = (TextView) view.findViewById(R.id.textView_danmu);
		// For the first layout the text is the next item's comment, so the height read in
		// onPreDraw is that of the next bubble; the last item uses its own text.
		if (index+1 < tanmuBean.getcount()) {
			String commentInfo = new JSONObject(((Map<String, String>) tanmuBean.getTamuList().get(index+1)).get("commentInfo"))
					.getString("content");
			SmileUtils.textViewShowSmile(activity, textView, commentInfo);
		} else {
			SmileUtils.textViewShowSmile(activity, textView, content);
		}
		textView.setTag(textSize);
		final int bottomMargin = containerVG.getBottom() - containerVG.getPaddingBottom();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Every bubble starts in the same bottom-right spot, 20 px from the edges, and older
		// bubbles have already moved up to make room.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin = 20;
		params.bottomMargin = 20;
		view.setLayoutParams(params);

		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Removed first so this runs only on the first draw after the view is added.
				view.getViewTreeObserver().removeOnPreDrawListener(this);
				int height = view.getHeight();

					moveWhite = (int) (height);

				SmileUtils.textViewShowSmile(activity, textView, content);
				ViewTreeObserver vto2 = view.getViewTreeObserver();
				vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						Liner_danmu_back.setVisibility(View.VISIBLE);
						view.getViewTreeObserver().removeOnPreDrawListener(this);
						return true;
					}
				});

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("view", view);
				map.put("position", 0);
				// Inserted at the head with position 0, meaning no step taken yet.
				animationView.add(0, map);
				// onTouch parses this tag to report which list item was tapped.
				view.setTag(index);
				startAniamtion(view, bottomMargin, 0, map, index);

				return true;
			}
		});
		// Adding the view triggers the pre-draw pass that measures it and starts its movement.
		containerVG.addView(view);
	}

	/**
	 * 使用动画让该view移动
	 * 
	 * @param view
	 * @param bottomMargin
	 * @param startPosiontion
	 * @param map
	 * @param tanmuIndex
	 */
	private void startAniamtion(final View view, final int bottomMargin, final int startPosiontion,
			final Map<String, Object> map, final int tanmuIndex) {
		// Read afresh on each step, so a later step moves by the height of whichever bubble was
		// measured last.
		final int move = moveWhite;
		Animation anim = AnimationHelper.createTranslateAnimY(activity, startPosiontion,
				startPosiontion - Math.abs(move));
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				// On stop the view jumps above the container with a zero-length move, and all
				// bubbles are removed.
				if (stop) {
					TranslateAnimation tlAnim;
					tlAnim = new TranslateAnimation(0, 0, startPosiontion, -containerVG.getHeight());
					tlAnim.setDuration(0);
					tlAnim.setFillAfter(true);
					view.startAnimation(tlAnim);
					containerVG.removeAllViews();
				} else {
					// position starts as an Integer and is later stored as a String; toString then
					// parseInt handles both.
					int index = Integer.parseInt(map.get("position").toString());
					// Positions 0, 1 and 2 each start another step, for example with height h: 0
					// to -h, -h to -2h, -2h to -3h; the end at position 2 removes the bubble.
					if (index >= 2) {
						animationView.remove(map);
						containerVG.removeView(view);
					} else {
						index++;
						map.put("position", index + "");
						int topMargin = startPosiontion - move;

						startAniamtion(view, bottomMargin, topMargin, map, tanmuIndex);
					}

				}

			}

			public void onAnimationRepeat(Animation animation) {

			}
		});
		int index = Integer.parseInt(map.get("position").toString());
		// A one-second delay plus the one-second move makes each step take two seconds, the same
		// as the worker's sleep between items.
		anim.setStartOffset(1 * 1000);
		view.startAnimation(anim);
	}

	public static void setLayout(View view, int x, int y) {

		// Margins become (x, y, x + width, y + height) and are applied as new RelativeLayout
		// params.
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());

		margin.setMargins(x, y, x + view.getWidth(), y + view.getHeight());

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);

		view.setLayoutParams(layoutParams);

	}

	/**
	 * Hit-tests a point against where the animation currently draws the view, not against its
	 * layout box.
	 */
	private boolean containPoint(View view, float x, float y) {
		Transformation trans = new Transformation();
		try {
			Animation anim = view.getAnimation();
			if (anim == null)
				return false;
			// Fills trans with the animation's transform at the view's current drawing time.
			anim.getTransformation(view.getDrawingTime(), trans);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		Matrix matrix = trans.getMatrix();
		int left = view.getLeft();
		int top = view.getTop();
		float localX = x - left;
		float localY = y - top;
		Matrix mat = new Matrix();
		// Maps the point back through the inverse transform; for example a view moved up 100 px
		// with top 350, touched at y 300, gives local -50, then 50, then 400, inside its layout
		// rect.
		if (matrix.invert(mat)) {
			float[] pointsSrc = { localX, localY };
			float[] pointsEnd = { 0, 0 };
			mat.mapPoints(pointsEnd, pointsSrc);
			localX = pointsEnd[0] + left;
			localY = pointsEnd[1] + top;
		}

		Rect rect = new Rect();
		view.getHitRect(rect);
		return rect.contains((int) localX, (int) localY);
	}

	/**
	 * 弹幕的线程
	 * 
	 * 
	 */
	private class CreateTanmuThread implements Runnable {
		// Captured on the UI thread when the worker is created.
		private final int myRun = runId;

		public void run() {
			// Sleeps happen inside this lock, so a second worker waits here until the first
			// returns and then checks its own runId.
			synchronized (tanmuBean) {
				// Read once, so items added to the list during the run are not posted by this run.
				int N = tanmuBean.getcount();
				for (int i = curentIndex; i < N; i++) {
					synchronized (DanmuShow.this) {
						if (myRun != runId) {
							return;
						}
						// Pause ends this worker; for example, after posting item 0, a pause seen
						// at i = 1 sets curentIndex to 1, the first unshown item.
						if (pause) {
							curentIndex++;
							pause = true;
							running = false;
							return;
						} else {
							curentIndex = i;
						}
					}
					if (stop) {
					} else {
						// Message 1 carries the item's list index in arg1.
						handler.obtainMessage(1, i, 0).sendToTarget();
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				synchronized (DanmuShow.this) {
					// Only the current run marks the list finished; a superseded worker leaves
					// over and running alone.
					if (myRun == runId) {
						over = true;
						running = false;
					}
				}
			}
		}
	}

	/**
	 * 显示弹幕
	 * 
	 * 
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (stop) {
				} else {
					if (tanmuBean == null) {
					} else {
						final int index = msg.arg1;
						// Each item's "commentInfo" value is a JSON string whose "content" field
						// is the text shown.
						String text = tanmuBean.getTamuList().get(index).get("commentInfo");
						// The size is spread upward from the minimum, for example minimum 14 with
						// range 0.5 gives 14 to 21.
						float textSize = (float) (tanmuBean.getMinTextSize()
								* (1 + Math.random() * tanmuBean.getRange()));
						int textColor = tanmuBean.getColor();
						try {
							String content = new JSONObject(text).getString("content");
							showTanmu(content, textSize, textColor, index);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/***
	 * 点击弹幕头像或文本的监听
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		boolean consumed = false;
		switch (ev.getAction()) {
		// Only a press is handled; other actions return false.
		case MotionEvent.ACTION_DOWN:
			float x = ev.getX();
			float y = ev.getY();
			// The first child whose animated position contains the point is reported, and the loop
			// stops.
			for (int i = 0; i < containerVG.getChildCount(); i++) {
				if (containPoint(containerVG.getChildAt(i), x, y)) {
					consumed = true;
					Rect rect = new Rect();
					ImageView imageView = (ImageView) containerVG.getChildAt(i).findViewById(R.id.danmu_icon);
					imageView.getGlobalVisibleRect(rect);
					int position = Integer.parseInt(containerVG.getChildAt(i).getTag().toString());
					// A touch x within the horizontal span of the avatar's visible rect reports
					// type 1, otherwise type 0 for the text.
					if (rect.left <= x && rect.right >= x) {
						Log.d("seker", "点击了头像成功" + position);
						danMuListenner.danMuResponse(position, 1);
					} else {
						danMuListenner.danMuResponse(position, 0);
						Log.d("seker", "点击了文本成功" + containerVG.getChildAt(i).getTag().toString());
					}
					break;
				}
			}
			break;
		}
		return consumed;
	}

	/**
	 * 工具类
	 * 
	 * 
	 */
	public static class AnimationHelper {

		/**
		 * Builds a horizontal move from startX to endX that lasts one second, uses the tangent
		 * interpolator and stays at its end offset.
		 */
		public static Animation createTranslateAnim(Context context, int startX, int endX) {
			TranslateAnimation tlAnim;

			tlAnim = new TranslateAnimation(startX, endX, 0, 0);

			float a = Math.abs(endX - startX) * 1.0f / ScreenUtils.getScreenW(context);
			long duration = (long) (a * 4000);

			tlAnim.setDuration(1000);
			tlAnim.setInterpolator(new DecelerateAccelerateInterpolator());

			tlAnim.setFillAfter(true);
			return tlAnim;
		}
		/**
		 * Vertical counterpart used by startAniamtion; fill-after keeps the view at endY, where
		 * the next step starts.
		 */
		public static Animation createTranslateAnimY(Context context, int startY, int endY) {
			TranslateAnimation tlAnim;

			tlAnim = new TranslateAnimation(0, 0, startY, endY);

			float a = Math.abs(endY - startY) * 1.0f / ScreenUtils.getscreenH(context);
			long duration = (long) (a * 4000);

			tlAnim.setDuration(1000);
			tlAnim.setInterpolator(new DecelerateAccelerateInterpolator());

			tlAnim.setFillAfter(true);
			return tlAnim;
		}

	}
}
