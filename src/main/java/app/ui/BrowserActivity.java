package app.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The in-app browser for links that no other app opens, or that must stay in the app (lock task mode). */
public class BrowserActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // Links followed on the page open here too.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        if (savedInstanceState == null) {
            webView.loadUrl(getIntent().getDataString());
        } else {
            webView.restoreState(savedInstanceState);
        }
    }
}
