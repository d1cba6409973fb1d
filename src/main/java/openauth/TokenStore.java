/*
 * Keeps one access token, refresh token and expiry deadline in memory under the key given at
 * construction; isAccessTokenValid compares the deadline with the current clock. Only removeToken
 * touches storage, deleting an entry from a private SharedPreferences file that is opened lazily
 * and shared by all instances.
 */
package openauth;

import android.content.Context;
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
	private static synchronized SharedPreferences getPrefs() {
		if (tokenPrefs == null)
			tokenPrefs = SdkContext.getContext().getSharedPreferences("token_info_file",
					Context.MODE_PRIVATE);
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

	public boolean isAccessTokenValid() {
		return (this.accessToken != null)
				&& (System.currentTimeMillis() < this.expiresAt);
	}

	public void removeToken(String key) {
		// The preferences key removed is the NO_WRAP Base64 of the argument's bytes.
		String prefsKey = Base64.encodeToString(SdkUtils.getBytes(key), Base64.NO_WRAP);
		TokenStore.getPrefs().edit().remove(prefsKey).commit();
	}

	public void saveToken( String token, String expires_in) {
		this.accessToken = token;
		// A null expires_in leaves the expiry at 0, so the token reads as invalid; "3600" saved at
		// clock 1,000,000 ms gives 4,600,000 ms.
		this.expiresAt = 0L;
		if (expires_in != null) this.expiresAt = (System.currentTimeMillis() + Long.parseLong(expires_in) * 1000L);
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
	public TokenStore(String key) {
		tokenKey = key;
	}
}
