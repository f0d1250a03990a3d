package app.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The in-app browser for links that no other app opens, or that must stay in the app (lock task mode). */
public class BrowserActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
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
