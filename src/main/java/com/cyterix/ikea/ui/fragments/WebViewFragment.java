/*
 * Shows a web page whose URL and title come from the fragment arguments, beneath the host's action
 * bar with its menu button. onCreateView configures the WebView, reads the arguments and, when a
 * URL is given, shows a progress dialog that is closed once the page finishes loading.
 * setActionBarTitle uses the title read in onCreateView, so it relies on onCreateView having run
 * first.
 */
package com.cyterix.ikea.ui.fragments;

import android.annotation.SuppressLint;
import com.cyterix.ikea.utils.Defines;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyterix.ikea.R;
import com.cyterix.ikea.ui.activities.IkeaMainActivity;
import com.cyterix.ikea.ui.views.JActionBar;

public class WebViewFragment extends BaseCyterixFragment {

	/**
	 * Public, static and mutable; getScreenNameRes returns whatever value it holds at the time of
	 * the call.
	 */
	public static int SCREEN_NAME_RES = R.string.web_view_title;

	private WebView _webView;
	private String _url;
	private String titleText;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.web_app_view_fragment, container, false);
		_webView = (WebView)rootView.findViewById(R.id.web_view_gift);
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.getSettings().setDomStorageEnabled(true);
		_webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// The value is a percentage, so together with the wide viewport set below the page starts
		// zoomed out to its full width.
		_webView.setInitialScale(1);
		_webView.getSettings().setBuiltInZoomControls(false);
		_webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		_webView.getSettings().setSupportZoom(false);
		_webView.setVerticalScrollBarEnabled(true);
		_webView.getSettings().setUseWideViewPort(true);
		_webView.setWebChromeClient(new WebChromeClient());
		// Setting a client keeps link navigation inside this WebView; this client is replaced
		// below when a URL is supplied.
		_webView.setWebViewClient(new WebViewClient());
		_webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Give the web view focus on touch so input fields can receive the keyboard
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus())
					{
						v.requestFocus();
					}
					break;
				}
				// Returning false lets the WebView still handle the touch after focus is
				// requested.
				return false;
			}
		});
		// getArguments() must not be null; a fragment created without arguments throws here.
		_url=getArguments().getString(Defines.EXTRA_URL_LINK);
		titleText=getArguments().getString("TITLE");
		boolean isMenuActive=getArguments().getBoolean("ACTIVATE_MENU");
		
		if (_url != null) {
			Log.d("url",_url);
		}
		if (getArguments().getString(Defines.EXTRA_URL_LINK) != null){
			// This client closes the progress dialog when a page finishes; the null check covers a
			// fragment that has detached before loading completes.
			_webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView webView,
						String url, Bitmap favicon) {
					super.onPageStarted(webView, url, favicon);
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (getActivity() != null) {

					((IkeaMainActivity) getActivity()).dismissProgressDialog();
					}
				}
			});

			((IkeaMainActivity) getActivity()).showProgressDialog();
			// With no URL the view stays blank and no progress dialog is shown.
			_webView.loadUrl(_url);
		}

		// The empty listener makes the root clickable, so taps do not pass through to views
		// beneath the fragment.
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		
		try {
			((IkeaMainActivity) getActivity()).getIkeaActionBar()
					.setActionBarVisible(true);
			((IkeaMainActivity) getActivity()).getIkeaActionBar()
					.setActionBarStyle(
							JActionBar.JActionBarType.WITH_MENU_BUTTON);
		} catch (Exception ex) {
			ex.getLocalizedMessage();
		}

		return rootView;
	}

	@Override
	public void showConnectionError() {

		// The progress dialog is closed before the base error handling, so it is not left open
		// over the error.
		if (getActivity() != null) {

			((IkeaMainActivity) getActivity()).dismissProgressDialog();
		}

		super.showConnectionError();
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public int getScreenNameRes() {
		return SCREEN_NAME_RES;
	}

	@Override
	protected void setActionBarRightButton() {

	}

	@Override
	protected void setSharing() {

	}

	@Override
	protected void setActionBarTitle() {
		((IkeaMainActivity) getActivity()).getIkeaActionBar().setTitle(
				titleText);
	}

	@Override
	protected void setFonts(View view) {

	}

	@Override
	public void closeBubble() {
		
	}

	@Override
	public void closeDialogs() {
		
	}

	
}
