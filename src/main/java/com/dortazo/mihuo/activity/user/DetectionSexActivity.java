/*
 * Voice check screen: the user may play a video, or hold the confirm button to record a voice clip
 * that is turned into an mp3, uploaded, and its returned URL registered with the server under the
 * device id. A long press starts recording and a one-second counter. Release uploads if the
 * counter passed 1 and discards otherwise, and reaching voiceLimit uploads on its own. isLongClick
 * limits the touch handling to the release that follows a long press. util is set to null while an
 * upload runs and rebuilt if the upload fails. A success dialog leads on to MiYuActivity.
 */
package com.dortazo.mihuo.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dortazo.framework.net.ApiMessage;
import com.dortazo.framework.net.ServerApi;
import com.dortazo.framework.net.ServerApiConfig;
import com.dortazo.framework.net.UpLoadFile;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.cutominterface.IResponseStringDate;
import com.dortazo.mihuo.utils.AudioRecorder2Mp3Util;
import com.dortazo.mihuo.widgets.MeenoVideoView;
import com.dortazo.mihuo.widgets.MyDialogToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DetectionSexActivity extends Activity implements View.OnClickListener,
		MediaRecorder.OnErrorListener {

	// 定义变量
	private AnimationDrawable anim;
	private ImageView iv_voiceComfirmation, video_icon, video_play,
			image_recordVoice;
	private MeenoVideoView video_adverise;
	private View view_hide;
	private MediaRecorder mediaRecorder;
	private Uri uri;
	private LinearLayout liner_recordVoice, liner_Animation;
	/**
	 * Seconds counted by judgeTime for the current press; reset to 0 on each press and written
	 * from the Timer thread.
	 */
	private int time;
	private Timer timer;
	/**
	 * True from the long press until release or the auto-stop at voiceLimit.
	 */
	private boolean isLongClick = false;
	/**
	 * Records to record.raw and converts it to record.mp3; null while an upload is in progress.
	 */
	private AudioRecorder2Mp3Util util = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detection_sex);

		initView();
		setOnLongClick();
	}

	private void initView() {
		// 获取控件
		iv_voiceComfirmation = (ImageView) findViewById(R.id.iv_voiceComfirmation);
		iv_voiceComfirmation.setOnClickListener(this);
		video_adverise = (MeenoVideoView) findViewById(R.id.video_adverise);
		video_icon = (ImageView) findViewById(R.id.video_icon);
		video_play = (ImageView) findViewById(R.id.video_play);
		video_play.setOnClickListener(this);
		view_hide = findViewById(R.id.view_hide);
		liner_recordVoice = (LinearLayout) findViewById(R.id.liner_recordVoice);
		liner_Animation = (LinearLayout) findViewById(R.id.liner_Animation);
		image_recordVoice = (ImageView) findViewById(R.id.image_recordVoice);
		anim = (AnimationDrawable) image_recordVoice.getBackground();

		// The directory must exist before util or record() write into it.
		File file = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/蜜活/me/");
		if (!file.exists()) {
			file.mkdirs();
		}
		util = new AudioRecorder2Mp3Util(this, "/sdcard/蜜活/me/record.raw",
				"/sdcard/蜜活/me/record.mp3");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the play button is handled here; presses on the confirm button go through the
		// long-click and touch listeners.
		case R.id.video_play:
			video_icon.setVisibility(View.GONE);
			video_play.setVisibility(View.GONE);
			video_adverise.setVisibility(View.VISIBLE);
			playVideo();
			break;

		}
	}

	public void playVideo() {
		video_adverise.setVideoPath(StaticVariable.homePageVideo);
		video_adverise.requestFocus();
		video_adverise.start();
	}

	/**
	 * MediaRecorder setters must run in this order (source, format, encoder, file) before prepare
	 * and start, or they throw IllegalStateException. Failures here are only printed.
	 */
	public void record() {
		mediaRecorder = new MediaRecorder();
		mediaRecorder.reset();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder
				.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		mediaRecorder.setOutputFile("/sdcard/蜜活/me/record.raw");
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setOnLongClick() {
		iv_voiceComfirmation.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Set before the counter starts, so the touch listener will act on the coming
				// release.
				isLongClick = true;
				judgeTime();
				util.startRecording();
				liner_recordVoice.setVisibility(View.GONE);
				liner_Animation.setVisibility(View.VISIBLE);
				anim.start();
				// Returning true consumes the long press, so no plain click follows it.
				return true;
			}
		});

		iv_voiceComfirmation.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touches before a long press fires are ignored, so a short tap neither records
				// nor uploads.
				if (isLongClick) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						// 处理手指离开屏幕的动作
						liner_recordVoice.setVisibility(View.VISIBLE);
						liner_Animation.setVisibility(View.GONE);
						// time > 1 needs at least two ticks. For example, a release after 1.5 s
						// leaves time at 1, so the clip is stopped and the short-voice toast is
						// shown.
						if (time > 1) {
							isLongClick = false;
							// upload() runs off the UI thread, so its stop-and-convert step does
							// not run there.
							new Thread(new Runnable() {
								@Override
								public void run() {
									upload();
								}
							}).start();
						} else {
							isLongClick = false;
							util.stopRecordingAndConvertFile();
							Toast.makeText(DetectionSexActivity.this,
									"您的语音过短，请重新验证", 1000).show();
						}
						// Stops the counter so it cannot reach voiceLimit later and start a second
						// upload.
						if (timer != null) {
							timer.cancel();
						}
						break;
					}
				}
				// Returning false leaves the events to the view, which still needs them to detect
				// the long press.
				return false;
			}
		});

	}

	public void upload() {
		// Blocks a new recording while util is null during the upload.
		iv_voiceComfirmation.setLongClickable(false);
		util.stopRecordingAndConvertFile();
		util.cleanFile(1);
		util.close();
		util = null;
		UpLoadFile upLoadFile = new UpLoadFile("/sdcard/蜜活/me/record.mp3", "2");
		upLoadFile.setResponseStringDate(new IResponseStringDate() {
			@Override
			public void getStringResponse(String info) {
				// A null reply or one without data.url falls through to the retry path below; a
				// parsed URL returns early.
				if (info != null) {
					try {
						JSONObject jb = new JSONObject(info);
						JSONObject urlData = jb.getJSONObject("data");
						String url = urlData.get("url").toString();

						upLoadVoice(StaticVariable.DEVICE_ID, url);
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// the upload failed: the user may record again
				util = new AudioRecorder2Mp3Util(DetectionSexActivity.this, "/sdcard/蜜活/me/record.raw",
						"/sdcard/蜜活/me/record.mp3");
				iv_voiceComfirmation.setLongClickable(true);
				Toast.makeText(DetectionSexActivity.this, "上传失败，请重新验证", 1000).show();
			}

		});
		upLoadFile.execute(new String[] { ServerApiConfig.UPLOAD });
	}

	public void upLoadVoice(String deviceId, String voiceUrl) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceId", deviceId));
		params.add(new BasicNameValuePair("voiceUrl", voiceUrl));

		ServerApi.request("voice/addVoice", params, null,
				new ServerApi.IApiMessageHandler() {
					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						// Only errCode 0 shows the dialog; other results show nothing.
						if (message != null && message.errCode == 0) {
							MyDialogToast.showToastVioce(
									DetectionSexActivity.this,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											MyDialogToast.dissmissDialog();
											Intent intent = new Intent(
													DetectionSexActivity.this,
													MiYuActivity.class);
											startActivity(intent);
											finish();
										}
									});
						}

					}
				});

	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {

	}

	/**
	 * Uses a new Timer on each press with time reset, and ticks once a second starting one second
	 * in.
	 */
	public void judgeTime() {
		timer = new Timer();
		time = 0;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				time++;
				// Stop and upload automatically once the voice length limit is exceeded
				if (time > Integer.valueOf(StaticVariable.voiceLimit)) {
					// The UI changes are posted to the UI thread. Clearing isLongClick stops the
					// later finger release from starting a second upload.
					liner_recordVoice.post(new Runnable() {

						@Override
						public void run() {
							liner_recordVoice.setVisibility(View.VISIBLE);
							liner_Animation.setVisibility(View.GONE);
							isLongClick = false;
							timer.cancel();

							new Thread(new Runnable() {
								@Override
								public void run() {
									upload();
								}
							}).start();

						}
					});
				}

			}
		}, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the counter so no tick fires after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

}
