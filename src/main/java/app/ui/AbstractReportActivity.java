/*
 * Base fragment that reads a ShowcaseReport from its arguments, keeps a loading flag, and posts a
 * delayed handler message while resumed. setLoading calls the abstract onLoadingChanged only when
 * the flag actually flips, and the shared listener turns the flag off when a request finishes.
 * onResume posts message 1 after 3000 ms and onPause removes it, so the message is handled only if
 * the fragment stays resumed that long.
 */
package app.ui;

import android.os.Bundle;
import android.os.Message;

import com.evleno.showcasereports.model.ShowcaseReport;

public abstract class AbstractReportActivity extends BaseEventFragment {
    public ShowcaseReport showcaseReport;
    private boolean loading;
    private final ReportHandler handler = new ReportHandler(this);
    protected ResponseCallback listener = new ResponseCallback() {

        @Override
        public void onFinished(boolean success) {
            // Clears the flag whether or not the request succeeded, so a failed request never
            // leaves the screen stuck in the loading state.
            setLoading(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.loading = false;
        if (this.getArguments() != null) {
            // Same key that ShowcaseReportDetailFragment.createArguments writes; without arguments
            // showcaseReport stays null.
            this.showcaseReport = getArguments().getParcelable("showcase_report");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.handler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending message so it cannot be handled while the fragment is paused; a later
        // onResume posts a fresh one.
        this.handler.removeMessages(1);
    }

    public final synchronized void setLoading(boolean loading) {
        // Repeated calls with the same value are ignored, so onLoadingChanged sees only real
        // transitions; both accessors lock the same instance.
        if (this.loading != loading) {
            this.loading = loading;
            onLoadingChanged(loading);
        }
    }

    protected final synchronized boolean isLoading() {
        return loading;
    }

    public abstract void onLoadingChanged(boolean loading);


    static final class ReportHandler extends WeakHandler<AbstractReportActivity> {

        public ReportHandler(AbstractReportActivity instance) {
            super(instance);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    boolean exists = false;
                    if (reference != null) {
                        if (reference.get() != null) {
                            exists = true;
                        }
                    }
                    if (exists) {
                        if (reference != null) {
                            reference.get();
                        }
                    }
                    break;
            }
        }
    }
}
