/*
 * Titleless fragment that shows the bundled licenses.html asset in a WebView inside a full-size
 * RelativeLayout.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public final class LicensesDialogFragment extends EventFragment {
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_TITLE drops the dialog title bar, and theme 0 lets the style choose its default
		// theme.
		setStyle(STYLE_NO_TITLE, 0);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout layout = new RelativeLayout(getActivity());
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The WebView keeps its default settings and is added without explicit layout params.
		WebView webView = new WebView(getActivity());
		webView.loadUrl("file:///android_asset/licenses.html");
		layout.addView(webView);
		return layout;
	}
}
