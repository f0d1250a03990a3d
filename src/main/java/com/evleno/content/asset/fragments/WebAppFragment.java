/*
 * Shows a web app asset in a web view. onInitialize loads the extracted index.html when it is
 * already on disk. Otherwise it starts UnzipTask to extract the asset zip and loads the path the
 * extraction returns. Both paths go through loadIndex, the only method here that loads a URL.
 */
package com.evleno.content.asset.fragments;

import android.os.AsyncTask;

import com.evleno.R;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.channelnodes.fragments.AbstractWebViewFragment;
import com.evleno.login.api.PostUserDetailForPrivacyPolicyCall;

import java.io.File;
import java.lang.ref.WeakReference;

import app.ui.AsyncTaskExecutors;
import app.ui.SessionManager;

/**
 * Shows a web app asset (type 7): the downloaded zip is extracted once into a "res" directory
 * beside it, and its index.html is loaded into the web view.
 */
public class WebAppFragment extends AbstractWebViewFragment {

    @Override
    public final int hide() {
        // Returns fragment_channelnodes_website as this fragment's layout id.
        return R.layout.fragment_channelnodes_website;
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        Asset asset = getAsset();
        if (asset == null) {
            return;
        }
        // Where the extracted index.html lives; its presence means extraction has already run.
        String indexPath = PostUserDetailForPrivacyPolicyCall.WebAppLoader.getIndexPath(SessionManager.getSession(), asset);
        if (new File(indexPath).exists()) {
            loadIndex(indexPath);
        } else {
            String zipPath = SessionManager.getInstance().getPathManager().getAssetPath(asset);
            // The zip path is the task's only parameter, and doInBackground receives it as
            // zipPaths[0].
            AsyncTaskExecutors.executeDefault(new UnzipTask(this), zipPath);
        }
    }

    /** Loads the extracted app; a failed extraction (null) leaves the web view empty. */
    final void loadIndex(String indexPath) {
        if (indexPath != null && webView != null) {
            webView.loadUrl("file://" + indexPath);
        }
    }

    static final class UnzipTask extends AsyncTask<String, Void, String> {
        /**
         * Held weakly, so a running extraction does not keep a closed fragment alive.
         */
        private final WeakReference<WebAppFragment> fragmentRef;

        UnzipTask(WebAppFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected String doInBackground(String... zipPaths) {
            return new PostUserDetailForPrivacyPolicyCall.WebAppLoader(zipPaths[0]).unzipWebApp();
        }

        @Override
        protected void onPostExecute(String indexPath) {
            WebAppFragment fragment = fragmentRef.get();
            // The fragment may have been destroyed or detached during extraction; in that case the
            // result is dropped.
            if (fragment != null && fragment.isAdded()) {
                fragment.loadIndex(indexPath);
            }
        }
    }
}
