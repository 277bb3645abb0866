/*
 * Builds its WebView in code with JavaScript enabled. It loads the url from its arguments, or the
 * html argument when the url is blank. Callers set the public flags after newInstance and before
 * the view is created. onCreateView and onActivityCreated then read those flags to decide on error
 * toasts, the toolbar, the title and the up button. onDestroyView puts the action bar back to
 * shown, with up enabled, for the next screen.
 */
package es.rentador.pickpack;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Shows a web page (or, with no url, the given html) inside the app. Back walks the page history
 * while backEnabled (WebBackKeyListener).
 */
public class WebFragment extends Fragment {

	public WebView webView;
	public boolean backEnabled;
	public boolean showErrors = true;
	public boolean showHomeButton = true;
	public boolean showToolbar = true;

	public static WebFragment newInstance(String url, boolean backEnabled, String html) {
		return newInstance(url, backEnabled, html, "");
	}

	public static WebFragment newInstance(String url, boolean backEnabled, String html, String title) {
		WebFragment fragment = new WebFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("html", html);
		args.putString("titulo", title);
		fragment.setArguments(args);
		fragment.backEnabled = backEnabled;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Only main-frame errors show a toast, so a failing image or script inside a page
				// stays silent. isAdded stops getActivity from being used after the fragment has
				// left.
				if (showErrors && isAdded() && request.isForMainFrame()) {
					Toast.makeText(getActivity(), error.getDescription(), Toast.LENGTH_LONG).show();
				}
			}
		});
		webView.setOnKeyListener(new WebBackKeyListener(this));

		String url = getArguments().getString("url");
		// A null, empty or blank url falls back to the html argument, which is loaded as UTF-8.
		if (url != null && !url.trim().equals(""))
			webView.loadUrl(url.trim());
		else
			webView.loadData(getArguments().getString("html"), "text/html; charset=utf-8", "utf-8");
		return webView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
		// Hiding the toolbar returns early, so neither the title nor the up button is touched.
		if (!showToolbar) {
			actionBar.hide();
			return;
		}
		String title = getArguments().getString("titulo");
		// An empty or missing title leaves the action bar with whatever title it already had.
		if (title != null && !title.equals("")) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(title);
		}
		actionBar.setDisplayHomeAsUpEnabled(showHomeButton);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The host must be a BaseActivity, as in onActivityCreated.
		ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
		actionBar.show();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Rebuilds the options menu for the screen shown next.
		getActivity().supportInvalidateOptionsMenu();
	}
}
