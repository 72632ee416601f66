/*
 * Adds the v6 API's request decoration on top of the base API method. Every request carries a JSON
 * client-identifier header with platform, brand and the app's version code. Every non-GET request
 * also gets a CSRF token header and a JSON content type. The token is read from a cookie in the
 * cookie store. When no such cookie exists, one is created from Security.generatePassword(10) and
 * stored for the host, so the header and the cookie carry the same value. Subclasses supply the
 * method path, HTTP type and body, while the version path and host are fixed here.
 */
package com.quabemex.bbs.controller.api.methods.v6;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.quabemex.bbs.BuildConfig;
import com.quabemex.bbs.billing.util.Security;
import com.quabemex.bbs.controller.api.ApiManager;
import com.quabemex.bbs.controller.api.methods.BaseApiMethod;
import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.SetCookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;

public abstract class BaseApi6Method extends BaseApiMethod{

	private static final String TAG = BaseApi6Method.class.getSimpleName();
	private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

	@NonNull
	@Override
	public List<Header> getHeaders() {
		List<Header> headers = super.getHeaders();
		headers.add(new BasicHeader(API_KEYS.HEADER_MAMBA_CLEINT, getClientIdentifier()));
		// Only non-GET requests read the token, so only they can add the CSRF cookie to the store
		// as a side effect.
		if(getType() != HTTP_TYPE.GET){
			headers.add(new BasicHeader(API_KEYS.CSRF_TOKEN_HEADER, getCsrfToken()));
		}
		return headers;
	}

	@Override
	protected HttpRequestBase getRequest() {
		final HttpRequestBase requestBase = super.getRequest();
		if(getType() != HTTP_TYPE.GET){
			requestBase.setHeader("Content-Type", "application/json");
		}
		return requestBase;
	}

	protected Gson getGsonContext(){
		return ApiManager.getInstance().getGsonContext();
	}

	@Override
	protected String getApiVersionPath() {
		return "v6";
	}

	@Override
	protected String getHost() {
		return "api.sample-host.example";
	}

	/**
	 * Gson writes this through the SerializedName keys, giving
	 * {"platform":"android","brand":"BBS","build":N}, where N is the version code passed in.
	 */
	private class Api6ClientIdentifier{

		@SerializedName("platform")
		private String mPlatform = API_KEYS.KEY_PLATFORM_ANDROID;

		@SerializedName("brand")
		private String mBrand = API_KEYS.KEY_BRAND_BBS;

		@SerializedName("build")
		private int mBuild;

		public Api6ClientIdentifier(int build){
			mBuild = build;
		}
	}

	private String getClientIdentifier(){
		// The build value is the app's version code, fixed at build time, so it is the same in
		// every request.
		Api6ClientIdentifier clientIdentifier = new Api6ClientIdentifier(BuildConfig.VERSION_CODE);
		return getGsonContext().toJson(clientIdentifier);
	}

	private String getCsrfToken(){
		// Without a cookie store the token header is still sent, but with an empty value.
		if(getCookieStore() == null){
			return "";
		}
		Cookie csrfCookie = null;
		List<Cookie> cookies = getCookieStore().getCookies();
		// The first cookie with the token name wins, so a duplicate later in the list is ignored.
		for(Cookie cookie : cookies){
			if(API_KEYS.CSRF_TOKEN_COOKIE.equals(cookie.getName())){
				csrfCookie = cookie;
				break;
			}
		}
		// A created cookie has path "/" and domain "." plus the host, so it covers the whole host,
		// and later requests reuse it instead of generating a new value.
		if(csrfCookie == null){
			csrfCookie = new BasicClientCookie(API_KEYS.CSRF_TOKEN_COOKIE, Security.generatePassword(10));
			((SetCookie)csrfCookie).setPath("/");
			((SetCookie)csrfCookie).setDomain("." + getHost());
			getCookieStore().addCookie(csrfCookie);
		}
		return csrfCookie.getValue();
	}

	private static class API_KEYS{
		static final String HEADER_MAMBA_CLEINT = "Mamba-Client";
		static final String CSRF_TOKEN_HEADER = "Csrf-Token";
		static final String CSRF_TOKEN_COOKIE = "s_post";
		static final String KEY_BRAND_BBS = "BBS";
		static final String KEY_PLATFORM_ANDROID = "android";
	}
}
