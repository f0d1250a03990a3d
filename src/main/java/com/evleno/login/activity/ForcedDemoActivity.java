/*
 * Shows the demo-only login screen while the device restrictions require demo mode, and hands over
 * to LoginActivity as soon as they stop requiring it. Views and click handlers are attached by the
 * view binding once the base class has set up the screen, and the continue button starts the demo
 * login through the presenter. LoginActivity makes the opposite check, so between them only the
 * screen that matches the current restrictions stays on a fresh task.
 */
package com.evleno.login.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evleno.R;
import com.evleno.login.model.LoginOption;

import app.ui.BaseLoginActivity;
import app.ui.Navigator;
import app.ui.RestrictionsProvider;

public class ForcedDemoActivity extends BaseLoginActivity {

    @BindView(R.id.button_continue)
    View buttonDemo;
    @BindView(R.id.button_privacy_policy)
    View buttonPrivacyPolicy;
    @BindView(R.id.progressbar)
    View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected final int onSlideRequested() {
        // Supplies the layout resource that the base login screen uses for this activity.
        return R.layout.activity_forced_demo;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restrictions are reloaded on every resume, so a change made while the app was in the
        // background is noticed. When demo mode is off, the login screen starts on a cleared task
        // and this one finishes.
        RestrictionsProvider.getInstance(this)
                .load();
        if (!RestrictionsProvider.getInstance(this)
                .isDemoMode()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * These presenter callbacks do nothing here, because this screen shows no host input or option
     * views.
     */
    @Override
    public final void showHostInput(String error) {

    }

    @Override
    public final void showOptionChooser() {

    }

    @Override
    public final void showOption(LoginOption option) {

    }

    @Override
    public final void showNoOptions() {

    }

    @OnClick(R.id.button_privacy_policy)
    public void onPrivacyPolicyClicked() {
        Navigator navigator = new Navigator(this);
        navigator.webUri = Uri.parse("https://www.vendor.example/website-terms");
        navigator.navigate();
    }

    @OnClick(R.id.button_continue)
    public void onClickContinue() {
        presenter.loginDemo();
        // Both buttons are disabled right after the request, so repeated taps cannot start another
        // demo login while the first one runs.
        buttonDemo.setEnabled(false);
        buttonPrivacyPolicy.setEnabled(false);
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final boolean isBackNavigationAllowed() {
        // Tells the base activity that back navigation is not allowed from this screen.
        return false;
    }
}
