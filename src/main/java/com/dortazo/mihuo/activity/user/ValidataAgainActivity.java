/*
 * Records a voice sample while the user holds a button, then uploads it and registers its URL with
 * the server. A long press starts the recorder and a one-second timer. The take ends when the
 * finger is lifted, or when the timer passes StaticVariable.voiceLimit seconds. A take longer than
 * one tick goes to upload on a background thread. upload converts the recording to MP3, posts the
 * file, reads the returned URL and passes it with the device id to upLoadVoice; shorter takes are
 * thrown away. The isLongClick flag is shared by the touch handler, the timer callback and
 * onDestroy so that only one of them finishes a given take.
 */
package com.dortazo.mihuo.activity.user;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.cutominterface.IResponseStringDate;
import com.dortazo.mihuo.utils.AudioRecorder2Mp3Util;
import com.dortazo.mihuo.widgets.MyDialogToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音验证(再次验证)
 */
public class ValidataAgainActivity extends Activity implements
		View.OnClickListener {
	private ImageView image_back;
	private ImageView iv_voiceComfirmation;
	private LinearLayout liner_recordVoice, liner_Animation;
	private ImageView image_recordVoice;
	// 用于记录是否为长按事件
	private boolean isLongClick = false;
	private AnimationDrawable anim;
	// 用于记录语音时长
	private Timer timer;
	/**
	 * Whole seconds since the current long press began, counted on the timer thread and read on
	 * ACTION_UP.
	 */
	private int time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validata_again);

		findView();
		initData();
	}

	public void findView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		iv_voiceComfirmation = (ImageView) findViewById(R.id.iv_voiceComfirmation);
		liner_recordVoice = (LinearLayout) findViewById(R.id.liner_recordVoice);
		liner_Animation = (LinearLayout) findViewById(R.id.liner_Animation);
		image_recordVoice = (ImageView) findViewById(R.id.image_recordVoice);
		// The layout must give image_recordVoice an animation-list background, or this cast fails;
		// anim runs while a take is being recorded.
		anim = (AnimationDrawable) image_recordVoice.getBackground();

		// Creates the recorder for the first take only; each finished take sets util to null, so
		// later takes get a new one from the long-press handler.
		util = new AudioRecorder2Mp3Util(this, "/sdcard/蜜活/me/record.raw",
				"/sdcard/蜜活/me/record.mp3");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
			break;

		default:
			break;
		}
	}

	public void initData() {
		iv_voiceComfirmation.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {

				// The flag is set before recording starts because the touch listener ignores every
				// event until it is true; it then handles the following ACTION_UP.
				isLongClick = true;
				// Starting a new timer also resets time to 0, so the length check on release
				// measures only this press.
				judgeTime();
				// 点击开始录制音频
				if (util == null) {
					util = new AudioRecorder2Mp3Util(ValidataAgainActivity.this,
							"/sdcard/蜜活/me/record.raw", "/sdcard/蜜活/me/record.mp3");
				}
				util.startRecording();
				liner_recordVoice.setVisibility(View.GONE);
				liner_Animation.setVisibility(View.VISIBLE);
				anim.start();
				// Returning true consumes the long press, so no normal click follows it.
				return true;
			}
		});
		iv_voiceComfirmation.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A quick tap never sets the flag, so it neither starts nor stops a recording.
				if (isLongClick) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						// 松开完成录音
						liner_recordVoice.setVisibility(View.VISIBLE);
						liner_Animation.setVisibility(View.GONE);
						// time counts completed ticks. A release 1.5 seconds in sees time == 1 and
						// is rejected, so roughly two full seconds are needed.
						if (time > 1) {

							isLongClick = false;
							// upload converts the file and starts the network transfer, so it runs
							// off the UI thread.
							new Thread(new Runnable() {
								public void run() {

									upload();
								}
							}).start();

						} else {
							isLongClick = false;
							// A take that is too short is still stopped and released, and util is
							// nulled so the next long press builds a fresh recorder.
							util.stopRecordingAndConvertFile();
							util.close();
							util = null;
							Toast.makeText(ValidataAgainActivity.this,
									"您的语音过短，请重新验证", 1000).show();
						}
						// Both branches cancel the timer; otherwise its task keeps ticking and
						// incrementing time.
						if (timer != null) {
							timer.cancel();
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					}
				}

				// Returning false passes the events on, so the view can still detect the long
				// press.
				return false;
			}
		});

	}

	/**
	 * 上传语音
	 */
	public void upload() {
		// 录音换码，文件置空，防止二次上传
		util.stopRecordingAndConvertFile();
		util.cleanFile(1);
		util.close();
		// With util nulled, this method can run only once per take. The touch handler and the
		// timer callback both clear isLongClick before starting it, so only one of them does.
		util = null;

		// 上传语音
		UpLoadFile upLoadFile = new UpLoadFile("/sdcard/蜜活/me/record.mp3", "2");
		// Expects a body shaped like {"data":{"url":...}}. A null response or a malformed body
		// only prints a stack trace, and the user sees nothing.
		upLoadFile.setResponseStringDate(new IResponseStringDate() {

			@Override
			public void getStringResponse(String info) {
				if (info != null) {
					JSONObject objres;
					try {
						objres = new JSONObject(info);
						String urlVoice = objres.getJSONObject("data")
								.get("url").toString();
						upLoadVoice(StaticVariable.DEVICE_ID, urlVoice);

					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}
		});
		upLoadFile.execute(ServerApiConfig.UPLOAD);// 上传服务器路径

	}

	/**
	 * url上传到业务服务器
	 */
	public void upLoadVoice(String deviceId, String voiceUrl) {
		List<NameValuePair> params = new ArrayList<>();
		// Sends the device id and the hosted file URL as form pairs to voice/addVoice.
		params.add(new BasicNameValuePair("deviceId", deviceId));
		params.add(new BasicNameValuePair("voiceUrl", voiceUrl));

		ServerApi.request("voice/addVoice", params, null,
				new ServerApi.IApiMessageHandler() {

					@Override
					public void handleMessage(ApiMessage message, Object cbData) {
						if (message != null) {
							// Only errCode 0 shows the confirmation dialog, whose button closes it
							// and finishes the activity; any other result leaves the screen open.
							if (message.errCode == 0) {
								MyDialogToast.showToastVioce(
										ValidataAgainActivity.this,
										new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												MyDialogToast.dissmissDialog();
												ValidataAgainActivity.this
														.finish();
											}
										});

							}
						}
					}
				});

	}

	/**
	 * Recorder for the current take; it is null between takes.
	 */
	private AudioRecorder2Mp3Util util = null;

	public void judgeTime() {

		timer = new Timer();
		time = 0;
		// The first tick comes after one second and then one every second, all on the Timer's own
		// thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				time++;

				// With a limit of 60, this check first passes on the 61st tick.
				if (time > Integer.valueOf(StaticVariable.voiceLimit)) {

					// View changes must run on the UI thread, so the automatic stop is posted
					// through liner_recordVoice.
					liner_recordVoice.post(new Runnable() {

						@Override
						public void run() {
							// If the finger was lifted before this runnable ran, ACTION_UP has
							// already finished the take; returning here prevents a second upload.
							if (!isLongClick) {
								return;
							}
							liner_recordVoice.setVisibility(View.VISIBLE);
							liner_Animation.setVisibility(View.GONE);
							isLongClick = false;
							timer.cancel();

							new Thread(new Runnable() {

								public void run() {
									upload();
								}
							}).start();
						}
					});
				}

			}
		}, 1 * 1000, 1 * 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		// Only a take still in progress is stopped and released here; nothing is uploaded.
		if (isLongClick && util != null) {
			isLongClick = false;
			util.stopRecordingAndConvertFile();
			util.close();
			util = null;
		}
	}
}
