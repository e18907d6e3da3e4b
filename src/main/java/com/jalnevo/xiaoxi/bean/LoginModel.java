/*
 * Serializable result of a login, holding a first-login flag, the session and the user;
 * LoginActivity parses it from the server reply and passes it on in an Intent extra.
 */
package com.jalnevo.xiaoxi.bean;

import java.io.Serializable;

public class LoginModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean isFirstLogin;
	private Session session;
	private User user;

	public boolean getIsFirstLogin() {
		return isFirstLogin;
	}

	public void setIsFirstLogin(boolean isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
