/*
 * Web view fragment that uses the website layout, which hide() returns. On initialize it loads the
 * URL from the website_url argument, and loads nothing when that argument is absent.
 */
package app.ui;

import com.evleno.content.channelnodes.fragments.AbstractWebViewFragment;

public final class WebsiteFragment extends AbstractWebViewFragment {
    @Override
    public final int hide() {
        return com.evleno.R.layout.fragment_channelnodes_website;
    }

    @Override
    public final void onInitialize() {
        super.onInitialize();
        if (getArguments() != null && getArguments().containsKey("website_url")) {
            String url = getArguments().getString("website_url");
            this.webView.loadUrl(url);
        }
    }
}
