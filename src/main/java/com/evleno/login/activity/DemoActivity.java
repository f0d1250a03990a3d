/*
 * Collects a demo sign-up: an email, a work type from a spinner and acceptance of the terms. Every
 * change to those three inputs goes through updateSubmitState, which enables the continue button
 * only when all three are filled. Continuing validates the email and the selected index, then
 * queues a lead sign-up request on the shared V3 executor. It also starts the demo login through
 * the presenter and locks the form, and the auth callbacks unlock it again. The login-option
 * callbacks do nothing on this screen.
 */
package com.evleno.login.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evleno.R;
import com.evleno.login.model.LoginOption;
import com.evleno.volley.Request;

import app.ui.AddAccountFlow;
import app.ui.BaseLoginActivity;
import app.ui.SpAnalytics;
import app.ui.FilteredEditText;
import app.ui.HintSpinnerAdapter;
import app.ui.LeadSignupCall;
import app.ui.RequestExecutor;
import app.ui.ColorCompat;
import app.ui.TextHelper;
import app.ui.ThemeTinter;
import app.ui.TintedSwitch;
import app.ui.V3ApiClient;
import app.ui.ViewUtils;

public class DemoActivity extends BaseLoginActivity implements AddAccountFlow.AuthResultCallback, TextWatcher, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.spinner)
    Spinner spinner;

    @BindView(R.id.edittext_demo_email)
    EditText editTextEmail;

    @BindView(R.id.button_continue)
    View buttonDemo;

    @BindView(R.id.progressbar)
    View progressBar;

    @BindView(R.id.switch_accept_terms)
    TintedSwitch switchAcceptTerms;

    @BindView(R.id.tv_accept_terms_caption)
    FilteredEditText tvAcceptTermsCaption;

    private Unbinder unbinder;

    private HintSpinnerAdapter workItemAdapter;

    @Override
    protected final int onSlideRequested() {
        return R.layout.activity_demo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unbinder = ButterKnife.bind(this);

        // The adapter shows the values array, while onClickContinue indexes the keys array with
        // the adapter's item id, so both arrays must list work types in the same order.
        workItemAdapter = new HintSpinnerAdapter(getResources().getStringArray(R.array.demo_work_items_values));
        workItemAdapter.titleText = getString(R.string.demo_work_text);
        int textColor = ColorCompat.getColor(this, R.color.evleno_text_default);
        int hintColor = ColorCompat.getColor(this, R.color.evleno_text_hint);
        workItemAdapter.textColor = textColor;
        workItemAdapter.hintColor = hintColor;
        spinner.setAdapter(workItemAdapter);

        // Fills the {urlPrivacyPolicy} placeholder before the caption is rendered as HTML with
        // theme-colored links.
        String htmlCaption = getString(R.string.accept_terms_demo_caption).replace("{urlPrivacyPolicy}", "https://www.salesapp.example/website-terms");
        tvAcceptTermsCaption.setHtml(htmlCaption);
        tvAcceptTermsCaption.setLinkTextColor(ThemeTinter.getCurrentColor());

        editTextEmail.addTextChangedListener(this);
        spinner.setOnItemSelectedListener(this);
        switchAcceptTerms.setOnCheckedChangeListener(this);
        // Sets the button state once up front, since no listener has fired yet.
        updateSubmitState();
    }

    @Override
    protected final boolean isBackNavigationAllowed() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must run before unbind, which sets editTextEmail to null.
        editTextEmail.removeTextChangedListener(this);
        unbinder.unbind();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // no-op
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSubmitState();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        updateSubmitState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        updateSubmitState();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateSubmitState();
    }

    private void updateSubmitState() {
        // A negative item id counts as no choice and keeps the button disabled.
        long position = workItemAdapter.getItemId(spinner.getSelectedItemPosition());
        boolean acceptTerms = switchAcceptTerms.isChecked();
        // if any not filled - disable button
        boolean disable = editTextEmail.getText().length() == 0 || position < 0 || !acceptTerms;
        buttonDemo.setEnabled(!disable);
    }

    @OnClick(R.id.button_continue)
    public void onClickContinue() {

        String email = editTextEmail.getText().toString();
        // An invalid email only shakes the field; nothing is sent and the form stays unlocked.
        if (!TextHelper.isValidEmail(email)) {
            ViewUtils.shakeView(editTextEmail);
            return;
        }

        String demoWorkValues[] = getResources().getStringArray(R.array.demo_work_items_keys);
        int index = (int) workItemAdapter.getItemId(spinner.getSelectedItemPosition());
        // Guards the keys lookup; with three keys, for example, an id of 3 or -1 shakes the
        // spinner instead of throwing.
        if (index < 0 || index >= demoWorkValues.length) {
            ViewUtils.shakeView(spinner);
            return;
        }
        String selectedDemoWork = demoWorkValues[index];

        SpAnalytics.track("Submitted Demo Lead Form");

        // The lead request is queued with request code 0. Independently, the demo login starts
        // below, and in this class only the auth callbacks clear the loading state.
        Request request = new LeadSignupCall(email, selectedDemoWork);
        RequestExecutor executor = V3ApiClient.Holder.instance;
        request.requestCode = 0;
        executor.requestQueue.add(request);

        presenter.loginDemo();
        setLoading(true);
    }

    /**
     * Locking disables the button, the email field and the spinner, but not the terms switch.
     * Unlocking re-runs updateSubmitState rather than enabling the button outright, so an
     * incomplete form stays blocked.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            buttonDemo.setEnabled(false);
            editTextEmail.setEnabled(false);
            spinner.setEnabled(false);
            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else {
            updateSubmitState();
            editTextEmail.setEnabled(true);
            spinner.setEnabled(true);
            if (progressBar != null && progressBar.getVisibility() != View.INVISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void onAuthSuccess() {
        setLoading(false);
    }

    /**
     * The error type and message are ignored; the form is simply unlocked.
     */
    @Override
    public final void onAuthError(int errorType, String message) {
        setLoading(false);
    }

    /**
     * Option-related callbacks are empty here, so presenter calls to them change nothing on this
     * screen.
     */
    @Override
    public final void showHostInput(String host) {

    }

    @Override
    public final void showOptionChooser() {

    }

    @Override
    public final void showNoOptions() {

    }

    @Override
    public final void showOption(LoginOption option) {

    }
}
