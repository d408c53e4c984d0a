package com.lansatec.ultimatelibrary;

import android.util.Base64;

import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.model.AbstractRequest;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.model.OAuthConfig;
import com.github.scribejava.core.oauth.OAuth20Service;

/**
 * Fitbit's OAuth 2.0 addresses for scribejava. Fitbit's token address wants the client id and
 * secret as a Basic Authorization header, and its web API wants the access token as a Bearer
 * header, so the service built here adds both. Tokens come back as JSON (DefaultApi20's extractor).
 */
public class FitBitApi20 extends DefaultApi20 {

	private static final FitBitApi20 INSTANCE = new FitBitApi20();

	protected FitBitApi20() {
	}

	public static FitBitApi20 instance() {
		return INSTANCE;
	}

	@Override
	public String getAccessTokenEndpoint() {
		return "https://api.fitbit.com/oauth2/token";
	}

	@Override
	protected String getAuthorizationBaseUrl() {
		return "https://www.fitbit.com/oauth2/authorize";
	}

	@Override
	public OAuth20Service createService(OAuthConfig config) {
		return new OAuth20Service(this, config) {
			@Override
			protected <T extends AbstractRequest> T createAccessTokenRequest(String code, T request) {
				return addClientAuthorization(super.createAccessTokenRequest(code, request));
			}

			@Override
			protected <T extends AbstractRequest> T createRefreshTokenRequest(String refreshToken, T request) {
				return addClientAuthorization(super.createRefreshTokenRequest(refreshToken, request));
			}

			@Override
			public void signRequest(OAuth2AccessToken accessToken, AbstractRequest request) {
				request.addHeader("Authorization", "Bearer " + accessToken.getAccessToken());
			}

			private <T extends AbstractRequest> T addClientAuthorization(T request) {
				String idAndSecret = getConfig().getApiKey() + ":" + getConfig().getApiSecret();
				request.addHeader("Authorization", "Basic "
						+ Base64.encodeToString(idAndSecret.getBytes(), Base64.NO_WRAP));
				return request;
			}
		};
	}
}
