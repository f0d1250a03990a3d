/*
 * Shows the welcome screen with a paged education animation and buttons for login, a demo request
 * and the privacy policy. On every resume it redirects to ForcedDemoActivity if device
 * restrictions force demo mode. The animation is parsed from a raw JSON resource on first creation
 * and carried across recreation in the saved state under a single key. Scroll callbacks from the
 * education view fade the button bar in as the pages advance.
 */
package com.evleno.login.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.evleno.R;
import com.evleno.login.education.model.EducationAnimation;
import com.evleno.login.education.views.EducationView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import app.ui.AddAccountActivity;
import app.ui.SpAnalytics;
import app.ui.BaseActivity;
import app.ui.LoginSelection;
import app.ui.Logger;
import app.ui.Navigator;
import app.ui.RestrictionsProvider;
import app.ui.RestrictionsSource;

public class LoginActivity extends BaseActivity implements EducationView.OnEducationViewScrolledListener {

    @BindView(R.id.educationview)
    EducationView educationView;
    @BindView(R.id.wrapper_buttons)
    View wrapperButtons;
    @BindView(R.id.button_demo)
    View buttonDemo;

    private EducationAnimation educationAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // A fresh start parses the JSON resource, while a recreated activity reuses the parcel
        // written in onSaveInstanceState. Both places must therefore use the same key.
        if (savedInstanceState == null) {
            educationAnimation = loadEducationAnimation();
        } else {
            educationAnimation = savedInstanceState.getParcelable("anim");
        }

        educationView.setOnEducationViewScrolledListener(this);

        // The animation is null when parsing failed, and the view is then left without data. The
        // second argument tells the view whether this is a restored instance.
        if (educationAnimation != null) {
            LoginSelection loginSelection = new LoginSelection(this);
            educationView.setData(educationAnimation, savedInstanceState != null, loginSelection.hasLoggedInRealAccount);
        }

        SpAnalytics.screen(5);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RestrictionsSource restrictionsProvider = RestrictionsProvider.getInstance(this);
        // Restrictions are reloaded on each resume so changes are picked up. In demo mode, the
        // forced demo screen starts on a cleared task and this activity finishes, so the login
        // screen no longer sits beneath it.
        restrictionsProvider.load();
        if (restrictionsProvider.isDemoMode()) {
            Intent intent = new Intent(this, ForcedDemoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // The organisation check has no effect; the demo button is always hidden.
            TextUtils.isEmpty(restrictionsProvider.getOrganisation());
            if (buttonDemo != null && buttonDemo.getVisibility() != View.GONE) {
                buttonDemo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The animation is written under the same key that onCreate reads, so recreation skips
        // parsing the resource again.
        outState.putParcelable("anim", educationAnimation);
    }

    @OnClick(R.id.button_login)
    public void onLoginClicked() {
        Intent intent = new Intent(this, AddAccountActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.button_demo)
    public void onDemoClicked() {
        SpAnalytics.track("Opened Demo Lead Form");
        Intent intent = new Intent(this, DemoActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.button_privacy_policy)
    public void onPrivacyPolicyClicked() {
        Navigator navigator = new Navigator(this);
        navigator.webUri = Uri.parse("http://www.vendor.example/privacy-policy");
        navigator.navigate();
    }

    @Override
    public final void onScrolled(int position, float positionOffset) {
        // The buttons stay hidden on page 1 and fade in with the swipe offset while moving from
        // page 2 toward 3. They are fully shown at page 3, and every other position, including 0,
        // hides them. Example: position 2 with offset 0.4 makes them visible at 40% opacity, while
        // offset 0 leaves them gone.
        switch (position) {
            case 1:
                if (wrapperButtons != null && wrapperButtons.getVisibility() != View.GONE) {
                    wrapperButtons.setVisibility(View.GONE);
                }
                wrapperButtons.setAlpha(0.0F);
                break;
            case 2:
                int i = positionOffset == 0.0f ? View.GONE : View.VISIBLE;
                if (wrapperButtons != null && wrapperButtons.getVisibility() != i) {
                    wrapperButtons.setVisibility(i);
                }
                wrapperButtons.setAlpha(positionOffset);
                break;
            case 3:
                if (wrapperButtons != null && wrapperButtons.getVisibility() != View.VISIBLE) {
                    wrapperButtons.setVisibility(View.VISIBLE);
                }
                wrapperButtons.setAlpha(1.0f);
                break;
            default: {
                if (wrapperButtons != null && wrapperButtons.getVisibility() != View.GONE) {
                    wrapperButtons.setVisibility(View.GONE);
                }
                wrapperButtons.setAlpha(0.0F);
                break;
            }
        }
    }

    /**
     * Returns null if the resource cannot be read or parsed. The error is logged, and the caller
     * then skips giving the view its data.
     */
    private EducationAnimation loadEducationAnimation() {
        Gson gson = new Gson();
        EducationAnimation educationAnimation = null;
        Reader reader = null;
        try {
            reader = new InputStreamReader(getResources().openRawResource(R.raw.education));
            educationAnimation = gson.fromJson(reader, EducationAnimation.class);
        } catch (Exception ex) {
            Logger.error("Education", ex.getMessage(), ex);
        } finally {
            // Closing is attempted even after a parse failure. A failure to close is ignored
            // because the result is already decided.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return educationAnimation;
    }

    @Override
    protected final boolean isBackNavigationAllowed() {
        // Tells the base activity that back navigation is not allowed from this screen.
        return false;
    }
}
