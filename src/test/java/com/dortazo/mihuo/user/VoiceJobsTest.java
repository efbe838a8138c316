/*
 * Tests the voice check screens and the login gate that looks up the device's voice status, under
 * Robolectric against an in-process backend. micOn replaces the shadow AudioRecord source with a
 * real-time 440 Hz tone and records which thread reads it, and micOff removes it after each test.
 * hold presses the microphone button and sleeps while the app records; a test then sends ACTION_UP
 * or lets the voice limit end the recording. dialogShown waits for the result dialog, and
 * assertUploadedMp3 checks the backend got an MP3 byte-identical to the app's local recording.
 * Each test sets the device ID and voice limit before opening its screen.
 */
package com.dortazo.mihuo.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dortazo.framework.net.ServerApi;
import com.dortazo.mihuo.AppRunner;
import com.dortazo.mihuo.R;
import com.dortazo.mihuo.Wait;
import com.dortazo.mihuo.activity.main.MiYuActivity;
import com.dortazo.mihuo.activity.user.DetectionSexActivity;
import com.dortazo.mihuo.activity.user.LoginActivity;
import com.dortazo.mihuo.activity.user.ValidataAgainActivity;
import com.dortazo.mihuo.constant.StaticVariable;
import com.dortazo.mihuo.model.MySelfInfo;
import com.dortazo.mihuo.utils.SPUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import backend.Store;

/** Login gate and voice check. */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
		// The recording is written into this folder, which assertUploadedMp3 and the retry test
		// read.
		new File("/sdcard/蜜活/me").mkdirs();
	}

	@Before
	public void appStarted() {
		ServerApi.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void micOff() {
		// Removes the tone so a later test that does not call micOn reads no leftover source.
		ShadowAudioRecord.clearSource();
	}

	/** The threads that read the microphone, one entry each time the reader changes. */
	private static final List<Thread> readers = new CopyOnWriteArrayList<Thread>();

	/** A microphone that gives a tone in real time (16-bit mono at 8000 Hz). */
	private static void micOn() {
		// Starts each test with an empty reader history, so the uniqueness check sees only this
		// test's recordings.
		readers.clear();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Sample index kept across reads, so the tone runs on without a break between buffers.
			int t;

			@Override
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				// A thread is added only when it differs from the last reader; one long recording
				// gives one entry, while an earlier thread reading again adds a duplicate.
				if (readers.isEmpty() || readers.get(readers.size() - 1) != Thread.currentThread()) {
					readers.add(Thread.currentThread());
				}
				// Writes whole 16-bit samples, low byte first; the loop bound drops a trailing odd
				// byte.
				for (int i = off; i + 1 < off + len; i += 2, t++) {
					// Amplitude 8000 of the 32767 maximum; at 8000 samples per second a 440 Hz
					// cycle takes about 18.2 samples.
					short v = (short) (8000 * Math.sin(t * 2 * Math.PI * 440 / 8000));
					buf[i] = (byte) v;
					buf[i + 1] = (byte) (v >> 8);
				}
				try {
					// 16-bit mono at 8000 Hz is 16000 bytes a second, so len bytes last len/16 ms;
					// 1600 bytes sleep 100 ms.
					Thread.sleep(len / 16);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the reading thread can see it was asked to
					// stop.
					Thread.currentThread().interrupt();
				}
				return len;
			}
		});
	}

	private static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	private static Dialog dialogShown() throws Exception {
		Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Holds the microphone button; the recording runs until released or the voice limit. */
	private static void hold(Activity a, long ms) throws Exception {
		View mic = a.findViewById(R.id.iv_voiceComfirmation);
		touch(mic, MotionEvent.ACTION_DOWN);
		// Lets the main loop run after the press so the recording starts; the visible animation
		// proves it did.
		AppRunner.run(800);
		assertEquals(View.VISIBLE, a.findViewById(R.id.liner_Animation).getVisibility());
		// Sleeps in real time, while the reading thread keeps taking the tone.
		Thread.sleep(ms);
	}

	private static JSONObject voice(String deviceId) throws Exception {
		Store s = Backend.start().store;
		synchronized (s) {
			return s.row("voices", "deviceId", deviceId);
		}
	}

	private static void assertUploadedMp3(String deviceId) throws Exception {
		JSONObject v = voice(deviceId);
		assertEquals("0", v.getString("status"));
		String url = v.getString("voiceUrl");
		// The part of voiceUrl after "files/" is the store's file path; 6 skips that prefix.
		File f = Backend.start().store.file(url.substring(url.indexOf("files/") + 6));
		byte[] mp3 = Files.readAllBytes(f.toPath());
		// More than 500 bytes and an MPEG frame sync at the start: a 0xFF byte, then a byte whose
		// top three bits are set.
		assertTrue(mp3.length > 500 && (mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);
		// the backend keeps byte for byte what the app sent
		assertArrayEquals(Files.readAllBytes(Paths.get("/sdcard/蜜活/me/record.mp3")), mp3);
	}

	@Test
	public void loginGateFollowsTheVoiceStatusOfTheDevice() throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(TelephonyManager.class);
		shadowOf(tm).setDeviceId("gate-device");
		AppRunner.storeLogin("13800000000", "123456");
		// a login kept from long ago: the start's relogin is refused and the app goes on logged out
		SPUtil.getsharedPreferencesInfo(RuntimeEnvironment.getApplication(), "login", null,
				new String[] { "token" }, new String[] { "expired" });
		// Drops the in-memory user, so the app depends on the refused relogin and stays logged
		// out.
		MySelfInfo.setInstance(null);
		AppRunner runner = new AppRunner();
		runner.quietMs = 3000;
		Activity main = runner.start();
		assertEquals(MiYuActivity.class, main.getClass());
		assertFalse(MySelfInfo.getInstance().isbHasData());

		// No voice is stored for this device yet, so the tab sends the user to the voice check
		// again.
		main.findViewById(R.id.menu_mimy).performClick();
		assertEquals(ValidataAgainActivity.class.getName(), UserJobs.next().getComponent().getClassName());

		synchronized (Backend.start().store) {
			// A voice with status "0" for the device makes the same click show the review notice
			// instead.
			Backend.start().store.table("voices").put(new JSONObject().put("deviceId", "gate-device").put("status", "0"));
		}
		main.findViewById(R.id.menu_mimy).performClick();
		Dialog notice = dialogShown();
		assertEquals("您的声音正在审核中，请耐心等待", ((TextView) notice.findViewById(R.id.tv_dialogToast)).getText().toString());
		notice.findViewById(R.id.btn_dialogToast).performClick();
		assertFalse(notice.isShowing());

		main.findViewById(R.id.menu_mimy).performClick();
		// Once the notice has been closed, the next click opens the login screen.
		assertEquals(LoginActivity.class.getName(), UserJobs.next().getComponent().getClassName());
	}

	@Test
	public void voiceCheckAfterTheGuideRecordsUploadsAndOpensTheMainScreen() throws Exception {
		StaticVariable.DEVICE_ID = "guide-device";
		StaticVariable.voiceLimit = "10";
		StaticVariable.homePageVideo = Backend.start().url + "files/video/home.mp4";
		micOn();
		Activity a = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), DetectionSexActivity.class));
		// The guide's play button loads the home page video address into its VideoView.
		a.findViewById(R.id.video_play).performClick();
		assertEquals(StaticVariable.homePageVideo,
				shadowOf((VideoView) a.findViewById(R.id.video_adverise)).getVideoPath());

		// Pressing and releasing at once gives a recording too short to upload.
		hold(a, 0);
		touch(a.findViewById(R.id.iv_voiceComfirmation), MotionEvent.ACTION_UP);
		UserJobs.toast("您的语音过短，请重新验证");
		// the microphone is let go with the button
		assertFalse(readers.get(readers.size() - 1).isAlive());
		AppRunner.run(500);
		// After a short pause, a hold of 2300 ms gives a recording long enough to be uploaded.
		hold(a, 2300);
		touch(a.findViewById(R.id.iv_voiceComfirmation), MotionEvent.ACTION_UP);
		Dialog done = dialogShown();
		assertUploadedMp3("guide-device");
		// the too short recording had ended: the two never read the microphone by turns
		assertEquals(new HashSet<Thread>(readers).size(), readers.size());
		done.findViewById(R.id.btn_dialogToast).performClick();
		assertEquals(MiYuActivity.class.getName(), UserJobs.next().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void voiceCheckWhoseUploadFailsLetsTheUserRecordAgain() throws Exception {
		StaticVariable.DEVICE_ID = "retry-device";
		StaticVariable.voiceLimit = "10";
		micOn();
		Activity a = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), DetectionSexActivity.class));
		// a folder where the recording goes: the upload has no file to send
		File mp3 = new File("/sdcard/蜜活/me/record.mp3");
		mp3.delete();
		// A folder stands where the recording file would be written.
		mp3.mkdir();
		try {
			hold(a, 2300);
			touch(a.findViewById(R.id.iv_voiceComfirmation), MotionEvent.ACTION_UP);
			UserJobs.toast("上传失败，请重新验证");
		} finally {
			// Removes the folder even when the check fails, so the next recording can write its
			// file.
			mp3.delete();
		}
		hold(a, 2300);
		touch(a.findViewById(R.id.iv_voiceComfirmation), MotionEvent.ACTION_UP);
		dialogShown();
		assertUploadedMp3("retry-device");
	}

	@Test
	public void voiceCheckAgainStopsByItselfPastTheLimitAndClosesTheScreen() throws Exception {
		StaticVariable.DEVICE_ID = "again-device";
		// A limit of "1": hold() never releases, so the recording must end by itself, and the
		// animation is hidden when it does.
		StaticVariable.voiceLimit = "1";
		micOn();
		Activity a = AppRunner.open(new Intent(RuntimeEnvironment.getApplication(), ValidataAgainActivity.class));
		hold(a, 0);
		Dialog done = dialogShown();
		assertEquals(View.GONE, a.findViewById(R.id.liner_Animation).getVisibility());
		assertUploadedMp3("again-device");
		done.findViewById(R.id.btn_dialogToast).performClick();
		assertTrue(a.isFinishing());
	}
}
