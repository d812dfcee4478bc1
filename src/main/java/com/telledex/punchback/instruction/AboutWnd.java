package com.telledex.punchback.instruction;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.welderel.lib.applist.SysUtil;

/**
 * Shows the user guide from the assets in the phone's language.
 */
public class AboutWnd extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(SysUtil.GetAssetRoot(this) + "guide.html");
	}
}
