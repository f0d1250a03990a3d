/*
 * Collects an organisation name, turns it into an SPEnvironment and hands it to
 * loginFlow.setEnvironment with this fragment as the completion callback. onComplete and onError
 * then end the loading state, and onError also shows a warning dialog. The field starts with, in
 * priority order: the text saved before recreation, the "new_org_name" argument, the current
 * account environment, or the environment from LoginSelection. A text watcher keeps the continue
 * button enabled only while the field has text. The keyboard action and the field's right-hand
 * drawable feed the same continue path and an info dialog.
 */
package com.evleno.login.fragments.addaccount;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.evleno.R;
import com.evleno.login.model.AddAccountInfo;
import com.evleno.session.SPEnvironment;
import com.evleno.volley.VolleyError;

import app.ui.AddAccountFlow;
import app.ui.BaseDialogBuilder;
import app.ui.DialogConfig;
import app.ui.DrawableClickEditText;
import android.support.v4.app.FragmentActivity;
import app.ui.InfoDialog;
import app.ui.LoginFragment;
import app.ui.LoginSelection;
import app.ui.Logger;
import app.ui.NetworkHelper;
import app.ui.TextHelper;
import app.ui.ViewUtils;
import app.ui.WarningDialog;

public class AddAccountOrganisationFragment extends LoginFragment implements AddAccountFlow.CompletionCallback, DrawableClickEditText.OnRightDrawableClickedListener, TextView.OnEditorActionListener, TextWatcher {
    /**
     * Tracks whether a setEnvironment request is in flight. It is only written through
     * showProgress and reset on creation.
     */
    private boolean loading;

    @BindView(R.id.edittext_organisation)
    DrawableClickEditText mEditTextOrganisation;
    @BindView(R.id.button_continue)
    View mButtonContinue;
    @BindView(R.id.progressbar_login_organisation)
    View mProgressBar;
    private Unbinder unbinder;

    public AddAccountOrganisationFragment() {
    }

    /**
     * The argument bundle is attached only for a non-empty name. With no arguments, onCreateView
     * falls back to the flow's or LoginSelection's environment.
     */
    public static AddAccountOrganisationFragment newInstance(String newOrgName) {
        AddAccountOrganisationFragment fragment = new AddAccountOrganisationFragment();
        if (!TextHelper.isEmpty(newOrgName)) {
            Bundle args = new Bundle();
            args.putString("new_org_name", newOrgName);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loading = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addaccount_organisation, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The text watcher is registered before the text is prefilled below. Prefilling therefore
        // already runs afterTextChanged and enables continue when the result is non-empty.
        mEditTextOrganisation.setOnRightDrawableClickedListener(this);
        mEditTextOrganisation.setOnEditorActionListener(this);
        mEditTextOrganisation.addTextChangedListener(this);
        // A null bundle means a first creation, so defaults apply. Otherwise the user's saved text
        // wins over every default.
        if (savedInstanceState == null) {
            SPEnvironment environment;
            if (getArguments() != null && getArguments().containsKey("new_org_name")) {
                environment = SPEnvironment.parse(getArguments().getString("new_org_name"));
            } else {
                AddAccountInfo info = loginFlow.getAccountInfo();
                // Falls back to LoginSelection when the account has no environment or its
                // environment has no URL.
                if ((info.environment == null ? null : info.environment.getUrl()) == null) {
                    environment = new LoginSelection(getActivity()).environment;
                } else {
                    environment = loginFlow.getAccountInfo().environment;
                }
            }
            // With no environment found, the field stays empty and the watcher never fires, so the
            // continue button keeps its layout state.
            if (environment != null) {
                mEditTextOrganisation.setText(environment.toString());
            }
        } else {
            mEditTextOrganisation.setText(savedInstanceState.getString("input_value"));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The watcher is removed before unbind because afterTextChanged uses mButtonContinue,
        // which unbind sets to null.
        mEditTextOrganisation.removeTextChangedListener(this);
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "input_value", which onCreateView restores when a saved state exists.
        outState.putString("input_value", mEditTextOrganisation.getText().toString());
    }

    @Override
    public final boolean onClick(DrawableClickEditText editText) {
        // The field is disabled while loading, so the info dialog is only built when the user can
        // edit. Returning true consumes the drawable tap either way.
        if (editText.isEnabled()) {
            DialogConfig config = new DialogConfig(getActivity());
            Activity activity = config.activity;
            int theme = config.themeRes;
            ((BaseDialogBuilder) ((BaseDialogBuilder) new InfoDialog(activity, theme)
                    .setTitleId(R.string.organisation))
                    .setMessageId(R.string.login_organisation_info))
                    .create();
        }
        return true;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only IME_ACTION_UNSPECIFIED triggers continue. Returning false lets the text view's
        // default action handling run as well.
        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
            onContinueClicked();
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This counts the raw, untrimmed length. Typing "   " enables the button, but
        // onContinueClicked trims it to empty and shakes the field instead of sending.
        mButtonContinue.setEnabled(mEditTextOrganisation.length() > 0);
    }

    @OnClick(R.id.button_continue)
    public void onContinueClicked() {
        // A blank name never reaches loginFlow. It only gets the shake feedback.
        String organisation = mEditTextOrganisation.getText().toString().trim();
        if (TextHelper.isEmpty(organisation)) {
            ViewUtils.shakeView(mEditTextOrganisation);
            return;
        }
        SPEnvironment environment = SPEnvironment.parse(organisation);
        // The request goes out before the progress state is shown. The result returns through
        // onComplete or onError on this fragment.
        loginFlow.setEnvironment(environment, this);
        showProgress(true);
    }

    /**
     * Toggles the progress bar and locks or unlocks both inputs. The bar's visibility is only
     * changed when it differs. mButtonContinue and mEditTextOrganisation are used without a null
     * check, so this expects the views to be bound.
     */
    private void showProgress(final boolean visible) {
        loading = visible;
        if (loading) {
            View progressBar = this.mProgressBar;
            if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            mButtonContinue.setEnabled(false);
            mEditTextOrganisation.setEnabled(false);
            return;
        }
        View progressBar = this.mProgressBar;
        if (progressBar != null && progressBar.getVisibility() != View.INVISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        // Continue is re-enabled without checking the text. The field was locked during loading,
        // so it still holds the non-empty name that started the request.
        mButtonContinue.setEnabled(true);
        mEditTextOrganisation.setEnabled(true);
    }

    @Override
    public final void onComplete() {
        showProgress(false);
    }

    /**
     * Picks one message: offline gives the no-connection text, a 404 response gives the
     * organisation-not-found text, and anything else gives the generic text.
     */
    @Override
    public final void onError(VolleyError e) {
        showProgress(false);
        FragmentActivity host = getActivity();
        // NetworkHelper.instance is created on first use and then shared through the static field.
        if (NetworkHelper.instance == null) {
            NetworkHelper.instance = new NetworkHelper(host);
        }
        int errorMessageId;
        if (NetworkHelper.instance.isOnline()) {
            if (e.networkResponse != null && e.networkResponse.statusCode == 404) {
                errorMessageId = R.string.login_organisation_404;
            } else {
                errorMessageId = R.string.login_organisation_error;
                // Only unexpected errors go to Crashlytics. An IllegalStateException from that
                // call is logged as a warning so the dialog below is still built.
                try {
                    Crashlytics.logException(e);
                } catch (IllegalStateException exc) {
                    Logger.warning("SPC", exc.getMessage(), exc);
                }
            }
        } else {
            errorMessageId = R.string.error_no_connection;
        }
        DialogConfig config = new DialogConfig(getActivity());
        Activity activity = config.activity;
        int theme = config.themeRes;
        ((BaseDialogBuilder) ((BaseDialogBuilder) new WarningDialog(activity, theme)
                .setTitleId(R.string.error_login_title))
                .setMessageId(errorMessageId))
                .create();
    }
}
