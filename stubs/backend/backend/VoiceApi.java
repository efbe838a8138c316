package backend;

import org.json.JSONObject;

/**
 * voice/* (the voice check of a device, rows of "voices") and common/upload.
 * voiceStatus: "2" the device has no voice yet (record one: ValidataAgainActivity), "0" its voice awaits
 * review (the notice), "1" its voice passed (login or register). addVoice puts a voice under review; the stand-in's
 * review passes it once its status has been seen awaiting review.
 */
final class VoiceApi {

	private VoiceApi() {
	}

	static void register(final Backend b) {
		final Store s = b.store;
		b.on("voice/getVoiceStatus", req -> {
			JSONObject voice = s.row("voices", "deviceId", req.param("deviceId", ""));
			String status = voice == null ? "2" : voice.getString("status");
			if (status.equals("0")) {
				voice.put("status", "1");
			}
			return new JSONObject().put("voiceStatus", status);
		});
		b.on("voice/addVoice", req -> {
			String deviceId = req.param("deviceId", "");
			if (req.param("voiceUrl", "").length() == 0) {
				throw new Backend.Fail(1, "请先录音");
			}
			JSONObject voice = s.row("voices", "deviceId", deviceId);
			if (voice == null) {
				voice = new JSONObject().put("deviceId", deviceId);
				s.table("voices").put(voice);
			}
			voice.put("voiceUrl", req.param("voiceUrl")).put("status", "0").put("addTime", VideoApi.time());
			return new JSONObject();
		});
		// any file part is taken, whatever its field name
		b.on("common/upload", req -> {
			if (req.files.isEmpty()) {
				throw new Backend.Fail(1, "没有收到文件");
			}
			String part = req.files.keySet().iterator().next();
			return new JSONObject().put("url", s.saveUpload(req.files.get(part), req.fileNames.get(part)));
		});
	}
}
