/*
 * Declares the contract between a login screen and the add-account flow. The screen calls the
 * action methods, and the flow answers through AddAccountFlowView and the two callback types.
 * AddAccountFlowImpl implements it and holds one view and one callback of each kind at a time.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;

import com.evleno.login.model.AddAccountInfo;
import com.evleno.login.model.LoginAuthInfo;
import com.evleno.login.model.LoginOption;
import com.evleno.session.SPEnvironment;
import com.evleno.volley.VolleyError;

public interface AddAccountFlow {

    /**
     * Result of one login attempt. The implementation fires it at most once and then drops it.
     */
    public interface AuthResultCallback {
        public abstract void onAuthSuccess();
        public abstract void onAuthError(int errorCode, String errorMessage);
    }

    /**
     * Result of the login options fetch started by setEnvironment; onError carries the network
     * error.
     */
    public interface CompletionCallback {
        public abstract void onComplete();
        public abstract void onError(VolleyError error);
    }

    /**
     * Each method shows one step of the flow. The implementation calls them only while a view is
     * set.
     */
    public interface AddAccountFlowView {
        abstract void showLoading();
        abstract void showNoOptions();
        abstract void showHostInput(String text);
        abstract void showLoginForm();
        abstract void showOption(LoginOption option);
        abstract void showOptionChooser();
        abstract void showPrivacyPrompt(boolean policyChanged);
        abstract void restartLogin();
    }

    void reset();
    void saveInstanceState(Bundle bundle);
    void setView(AddAccountFlowView view);
    void selectEnvironment(String string);
    boolean goBack();
    AddAccountInfo getAccountInfo();
    void fetchUserDetails(LoginAuthInfo loginAuthInfo);
    void postPrivacyPolicy(Context context);
    void cancelAuthCallback();
    /**
     * A non-null CompletionCallback hears once whether the options fetch succeeded.
     */
    void setEnvironment(SPEnvironment environment, AddAccountFlow.CompletionCallback completionCallback);
    void selectLoginOption(LoginOption loginOption);
    void loginWithCredentials(String email, String password, boolean rememberCredentials, AddAccountFlow.AuthResultCallback authResultCallback);
    void loginWithOAuth(String code, String email, String host, AddAccountFlow.AuthResultCallback authResultCallback);
    void loginDemo();
}
