/*
 * Gson target for the login answer; only token and session id have getters.
 */
package tml.intelligence.android.intelligencefactory.Bean;

/**
 * What the login answer holds.
 */
public class LoginBean {
	private String account;
	private String token;
	private String sessionId;

	public String getToken() {
		return token;
	}

	public String getSessionId() {
		return sessionId;
	}
}
