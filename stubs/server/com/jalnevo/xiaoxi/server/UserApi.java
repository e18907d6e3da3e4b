// Part of the stand-in for the app's server: users, sessions, logins, SMS codes, profile, follows.
package com.jalnevo.xiaoxi.server;

import com.jalnevo.xiaoxi.server.XiaoxiServer.Failure;
import com.jalnevo.xiaoxi.server.XiaoxiServer.Part;
import com.jalnevo.xiaoxi.server.XiaoxiServer.Reply;
import com.jalnevo.xiaoxi.server.XiaoxiServer.Req;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.jalnevo.xiaoxi.server.XiaoxiServer.obj;

final class UserApi {

	static final class User {
		String id;
		String nickname = "";
		String avatar = "";
		String birthday = "";
		String gender = "";
		String phone;
		String password;
		String thirdpartyCode;
		String thirdpartyUserId;
		/** ids of the users this one follows */
		final Set<String> loops = new LinkedHashSet<String>();
		/** ids of the favourite topics, latest first */
		final LinkedList<Integer> favorites = new LinkedList<Integer>();
	}

	private final XiaoxiServer server;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** phone -> code waiting to be used by user/create or user/ownreset */
	private final Map<String, String> pendingCodes = new HashMap<String, String>();
	private final SmsGateway sms = new SmsGateway();
	private final SecureRandom random = new SecureRandom();
	private int userSeq = 10000;
	private int avatarSeq;

	UserApi(XiaoxiServer server) {
		this.server = server;
	}

	Reply handle(String path, Req req) {
		if (path.equals("user/login")) {
			return thirdpartyLogin(req);
		} else if (path.equals("authcode/send")) {
			String phone = phone(req);
			String code = String.format("%06d", random.nextInt(1000000));
			pendingCodes.put(phone, code);
			sms.send(phone, code);
			return Reply.ok(null);
		} else if (path.equals("user/create")) {
			String phone = phone(req);
			if (byPhone(phone) != null) {
				throw new Failure("该手机号已注册");
			}
			useCode(phone, req);
			User u = newUser();
			u.phone = phone;
			u.password = req.need("password", "请输入密码");
			String nickname = req.param("nickname");
			u.nickname = nickname != null && nickname.trim().length() > 0 ? nickname.trim()
					: phone.substring(0, 3) + "****" + phone.substring(7);
			return Reply.ok(login(u, true));
		} else if (path.equals("user/ownlogin")) {
			User u = registered(phone(req));
			if (!u.password.equals(req.need("password", "请输入密码"))) {
				throw new Failure("密码错误");
			}
			// first login: the profile (sex, birthday) is not collected yet
			return Reply.ok(login(u, u.birthday.length() == 0));
		} else if (path.equals("user/ownreset")) {
			User u = registered(phone(req));
			useCode(u.phone, req);
			u.password = req.need("password", "请输入新密码");
			return Reply.ok(login(u, false));
		} else if (path.equals("user/view")) {
			return Reply.ok(json(req.me()));
		} else if (path.equals("user/updateUser")) {
			return update(req);
		} else if (path.equals("user/logout")) {
			if (req.sessionId != null) {
				sessions.remove(req.sessionId);
			}
			return Reply.ok(null);
		} else if (path.equals("user/batchLoop") || path.equals("user/batchUnloop")) {
			User me = req.me();
			for (String id : req.ids("userIds")) {
				if (!users.containsKey(id)) {
					throw new Failure("用户不存在");
				}
				if (id.equals(me.id)) {
					throw new Failure("不能关注自己");
				}
				if (path.equals("user/batchLoop")) {
					me.loops.add(id);
				} else {
					me.loops.remove(id);
				}
			}
			return Reply.ok(null);
		}
		return null;
	}

	/** thirdpartyCode (WB/QQ/WX) + thirdpartyUserId; nickname, avatar, gender (M/F) give the new user's profile. */
	private Reply thirdpartyLogin(Req req) {
		String code = req.need("thirdpartyCode", "缺少第三方平台");
		String uid = req.need("thirdpartyUserId", "缺少第三方帐号");
		for (User u : users.values()) {
			if (code.equals(u.thirdpartyCode) && uid.equals(u.thirdpartyUserId)) {
				return Reply.ok(login(u, false));
			}
		}
		User u = newUser();
		u.thirdpartyCode = code;
		u.thirdpartyUserId = uid;
		u.nickname = valueOr(req.param("nickname"), "");
		u.avatar = valueOr(req.param("avatar"), "");
		u.gender = gender(valueOr(req.param("gender"), ""));
		return Reply.ok(login(u, true));
	}

	/** Form (BirthdayCollectActivity) or multipart (FileUploader): nickname, birthday, gender, file useravatar. */
	private Reply update(Req req) {
		User me = req.me();
		String nickname = req.param("nickname");
		if (nickname != null) {
			if (nickname.trim().length() == 0) {
				throw new Failure("昵称不能为空");
			}
			me.nickname = nickname.trim();
		}
		String birthday = req.param("birthday");
		if (birthday != null && birthday.trim().length() > 0) {
			me.birthday = birthday.trim();
		}
		String gender = req.param("gender");
		if (gender != null && gender.length() > 0) {
			me.gender = gender(gender);
		}
		Part avatar = req.files.get("useravatar");
		if (avatar != null && avatar.data.length > 0) {
			me.avatar = server.publish("avatar/" + me.id + "_" + (++avatarSeq) + ".jpg", imageType(avatar), avatar.data);
		}
		return Reply.ok(json(me));
	}

	static String imageType(Part part) {
		return part.contentType.startsWith("image/") ? part.contentType : "image/jpeg";
	}

	private static String gender(String gender) {
		if (gender.equals("M") || gender.equals("F") || gender.length() == 0) {
			return gender;
		}
		throw new Failure("性别只能是 M 或 F");
	}

	private static String valueOr(String value, String def) {
		return value == null ? def : value.trim();
	}

	private String phone(Req req) {
		String phone = req.need("phone", "请输入手机号");
		if (!phone.matches("1\\d{10}")) {
			throw new Failure("手机号格式不正确");
		}
		return phone;
	}

	private void useCode(String phone, Req req) {
		String code = req.need("code", "请输入验证码");
		if (!code.equals(pendingCodes.get(phone))) {
			throw new Failure("验证码错误");
		}
		pendingCodes.remove(phone);
	}

	private User registered(String phone) {
		User u = byPhone(phone);
		if (u == null) {
			throw new Failure("该手机号未注册");
		}
		return u;
	}

	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	private User newUser() {
		User u = new User();
		u.id = String.valueOf(++userSeq);
		users.put(u.id, u);
		return u;
	}

	/** A new session for the user: the LoginModel the app parses. */
	private Map<String, Object> login(User u, boolean firstLogin) {
		String sessionId = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sessionId, u.id);
		return obj("isFirstLogin", firstLogin, "session", obj("session_id", sessionId), "user", json(u));
	}

	User bySession(String sessionId) {
		String id = sessionId == null ? null : sessions.get(sessionId);
		return id == null ? null : users.get(id);
	}

	User find(String nicknameOrId) {
		if (users.containsKey(nicknameOrId)) {
			return users.get(nicknameOrId);
		}
		for (User u : users.values()) {
			if (u.nickname.equals(nicknameOrId)) {
				return u;
			}
		}
		return null;
	}

	String lastSmsCode(String phone) {
		return sms.lastCode.get(phone);
	}

	/** The bean User. */
	Map<String, Object> json(User u) {
		return obj("user_id", u.id, "nickname", u.nickname, "avatar", u.avatar, "birthday", u.birthday, "gender", u.gender);
	}

	/** Stand-in for the SMS gateway: "sends" the text by printing it to the server's log. */
	static final class SmsGateway {
		final Map<String, String> lastCode = new HashMap<String, String>();

		void send(String phone, String code) {
			lastCode.put(phone, code);
			System.out.println("[sms] to " + phone + ": 【18+】您的验证码是" + code + "，请勿告诉他人。");
		}
	}
}
