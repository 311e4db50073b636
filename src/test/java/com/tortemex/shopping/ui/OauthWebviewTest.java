/*
 * Drives the OAuth web screen under Robolectric. open() starts OauthWebviewActivity with a path
 * and a title extra, then keeps the activity and its WebView. redirect() passes URLs straight to
 * the WebView's client, as if the page had navigated. Ordinary URLs are loaded in place, while a
 * URL carrying tokens ends the screen, with RESULT_OK and a stored refresh token only when both
 * tokens are present.
 */
package com.tortemex.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortemex.shopping.AppTestBase;
import com.tortemex.shopping.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OauthWebviewTest extends AppTestBase {

	private OauthWebviewActivity a;
	private WebView w;

	/**
	 * Must run before redirect(), which reads the WebView kept here.
	 */
	private void open() {
		Intent intent = new Intent(app, OauthWebviewActivity.class).putExtra("path", "https://example.invalid/auth")
				.putExtra("title", "授权");
		a = Robolectric.buildActivity(OauthWebviewActivity.class, intent).setup().get();
		w = (WebView) a.findViewById(R.id.myWebview);
	}

	private void redirect(String url) {
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
	}

	@Test
	public void tokenRedirect() {
		open();
		assertEquals("https://example.invalid/auth", shadowOf(w).getLastLoadedUrl());
		assertEquals("授权", ((TextView) a.findViewById(R.id.titleTextView)).getText().toString());
		redirect("https://example.invalid/login?x=1");
		assertEquals("https://example.invalid/login?x=1", shadowOf(w).getLastLoadedUrl());
		assertFalse(a.isFinishing());
		// The tokens sit in the fragment after '#' and are still found; "b" is the refresh_token
		// value that must be saved.
		redirect("https://example.invalid/cb#access_token=a&refresh_token=b");
		assertEquals("b", settings().getStringValue("refresh_token", ""));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void tokenWithoutRefreshToken() {
		open();
		// Here there is only an access token, in the query: the screen still finishes, but as
		// cancelled, and no refresh token is stored.
		redirect("https://example.invalid/cb?access_token=a");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertEquals("", settings().getStringValue("refresh_token", ""));
	}
}
