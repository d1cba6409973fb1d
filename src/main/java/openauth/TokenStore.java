package openauth;

import android.content.SharedPreferences;
import android.util.Base64;

import openutil.SdkContext;
import openutil.SdkUtils;

public class TokenStore {
	private static SharedPreferences tokenPrefs;
	private int tokenVersion = 1;
	private String accessToken;
	private String refreshToken;
	private long expiresAt = -1L;
	private String tokenKey;
	/**
	 * Synchronized so that concurrent first calls create only one shared preferences instance.
	 */
	private static synchronized SharedPreferences getPrefs() {
		if (tokenPrefs == null)
			tokenPrefs = SdkContext.getContext().getSharedPreferences("token_info_file",
					0);
		return tokenPrefs;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getTokenKey() {
		return tokenKey;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	/**
	 * Needs a token and the current time strictly before expiresAt. The initial -1 and the 0 left
	 * by a null expiry therefore always fail.
	 */
	public boolean isAccessTokenValid() {
		return (this.accessToken != null)
				&& (System.currentTimeMillis() < this.expiresAt);
	}

	public void removeToken(String paramString) {
		// The preferences key removed is the NO_WRAP Base64 (flag 2) of the argument's bytes.
		String publicKey = android.util.Base64.encodeToString(SdkUtils.getBytes(paramString), 2);
		TokenStore.getPrefs().edit().remove(publicKey).commit();
	}

	public void saveToken( String token, String expires_in) {
		this.accessToken = token;
		this.expiresAt = 0L;
		// expires_in is in seconds. For example "3600" gives now + 3,600,000 ms. A non-numeric
		// value makes Long.parseLong throw after accessToken is already replaced.
		if (expires_in != null) this.expiresAt = (System.currentTimeMillis() + Long.parseLong(expires_in) * 1000L);
	}

	public void setRefreshToken(String paramString) {
		this.refreshToken = paramString;
	}
	public TokenStore(String key) {
		tokenKey = key;
	}
}
