/*
 * Builds the add-account sign-in choice screen: one button for each login option in the
 * add-account flow's account info, plus one register button that opens a web page. onCreate reads
 * the option list from loginFlow, and onCreateView turns it into buttons. Each option button
 * shares one click listener that passes the chosen option back through
 * loginFlow.selectLoginOption. The soft keyboard is hidden whenever the view is built, and the
 * view binding is released in onDestroyView.
 */
package com.evleno.login.fragments.addaccount;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evleno.R;
import com.evleno.login.model.LoginOption;

import java.util.List;

import android.support.v4.app.FragmentActivity;
import app.ui.LoginFragment;
import app.ui.LoginOptionButton;
import app.ui.Navigator;

public class AddAccountLoginOptionsFragment extends LoginFragment {
    private List<LoginOption> loginOptions;

    @BindView(R.id.wrapper_login_options)
    ViewGroup mOptionsContainer;
    private Unbinder unbinder;
    /**
     * One listener serves every option button. It reads the option stored on the clicked button
     * and ignores any other kind of view.
     */
    private final View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof LoginOptionButton) {
                LoginOption option = ((LoginOptionButton) v).loginOption;
                loginFlow.selectLoginOption(option);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is read once per fragment instance, so onCreate must run before onCreateView
        // iterates it.
        loginOptions = loginFlow.getAccountInfo().loginOptions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addaccount_options, container,  false);
        unbinder = ButterKnife.bind(this, view);
        // The freshly inflated container is emptied first so it holds only the buttons added
        // below. With three options it ends up with four children: three option buttons and the
        // register button.
        mOptionsContainer.removeAllViews();

        // The size is cached once. An empty option list leaves only the register button.
        for (int i = 0, n = loginOptions.size(); i < n; i++) {
            LoginOptionButton button = new LoginOptionButton(getActivity());
            button.setLoginOption(loginOptions.get(i));
            button.setOnClickListener(optionClickListener);
            // Each button spans the full container width and is as tall as its content.
            mOptionsContainer.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (!TextUtils.isEmpty("https://portal.example/register?externalSystemId=example")) {
            // The register button has no login option and its own listener, so the shared option
            // listener never sees it.
            LoginOptionButton button = new LoginOptionButton(getActivity());
            button.setText(R.string.login_register);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The navigator is bound to this fragment, given the fixed register address as
                    // its web URI, and then asked to navigate.
                    Navigator navigator = new Navigator(AddAccountLoginOptionsFragment.this);
                    navigator.webUri = Uri.parse("https://portal.example/register?externalSystemId=example");
                    navigator.navigate();
                }
            });

            mOptionsContainer.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // This runs on every view creation, so a keyboard left open by a previous screen is
        // closed.
        hideKeyboard();
        return view;
    }

    private void hideKeyboard() {
        // Hide keyboard
        FragmentActivity host = getActivity();
        // getActivity() is null while the fragment is detached, so nothing happens then. A null
        // window token means the decor view is not attached to a window, and the hide request is
        // skipped.
        if (host != null) {
            View view = host.getWindow().getDecorView();
            IBinder token = view.getWindowToken();

            if (host != null && token != null) {
                ((InputMethodManager)host.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding created in onCreateView, which sets mOptionsContainer back to null.
        // A second unbind on the same binding throws.
        unbinder.unbind();
    }
}
