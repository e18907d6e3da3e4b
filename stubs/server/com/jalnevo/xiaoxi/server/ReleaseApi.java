// Part of the stand-in for the app's server: app and firmware releases (server settings) and version/checkVersion.
package com.jalnevo.xiaoxi.server;

import com.jalnevo.xiaoxi.server.XiaoxiServer.Reply;
import com.jalnevo.xiaoxi.server.XiaoxiServer.Req;

import java.util.Map;

import static com.jalnevo.xiaoxi.server.XiaoxiServer.obj;

/**
 * version/checkVersion?versionId=V (the app) answers {"version": UpdateVersionModel} when the app
 * release is newer than V, and no data ("no newer version") otherwise;
 * version/checkVersion?packType=2 (the mirror) answers the firmware release, the app compares it.
 */
final class ReleaseApi {

	private final XiaoxiServer server;
	private Map<String, Object> app;
	private Map<String, Object> firmware;

	ReleaseApi(XiaoxiServer server) {
		this.server = server;
	}

	void setApp(String version, String updateLog, byte[] apk, boolean forced) {
		String url = server.publish("release/app/" + safe(version) + "/xiaoxi.apk", "application/vnd.android.package-archive", apk);
		app = model("18+", version, updateLog, url, apk.length, forced);
	}

	void setFirmware(String version, byte[] image) {
		// the app names the downloaded file after the last part of the URL: "VB10_firmware.bin"
		String url = server.publish("release/firmware/" + safe(version) + "/VB10_firmware.bin", "application/octet-stream", image);
		firmware = model("18+ 灵镜固件", version, "", url, image.length, false);
	}

	private static String safe(String version) {
		return version.replaceAll("[^0-9A-Za-z._-]", "_");
	}

	/** The bean UpdateVersionModel. */
	private Map<String, Object> model(String name, String version, String log, String url, int size, boolean forced) {
		return obj("download_url", url, "version_id", version, "update_log", log == null ? "" : log,
				"client_version", version, "app_name", name, "update_install", forced ? 1 : 0, "pack_size", String.valueOf(size));
	}

	Reply handle(String path, Req req) {
		if (!path.equals("version/checkVersion")) {
			return null;
		}
		if ("2".equals(req.param("packType"))) {
			return Reply.ok(firmware == null ? null : obj("version", firmware));
		}
		String current = req.param("versionId");
		boolean newer = app != null && newer((String) app.get("client_version"), current == null ? "" : current);
		return Reply.ok(newer ? obj("version", app) : null);
	}

	/** Compares the numbers of dotted versions ("1.10" > "1.9"). */
	static boolean newer(String release, String current) {
		String[] a = release.replaceAll("[^0-9.]", "").split("\\.");
		String[] b = current.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length && a[i].length() > 0 ? Long.parseLong(a[i]) : 0;
			long y = i < b.length && b[i].length() > 0 ? Long.parseLong(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}
}
