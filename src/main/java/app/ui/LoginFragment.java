/*
 * Base fragment that borrows the flow from its hosting BaseLoginActivity while attached.
 */
package app.ui;

import android.content.Context;

public class LoginFragment extends ButtonTintFragment {

    public AddAccountFlow loginFlow;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseLoginActivity) {
            loginFlow = ((BaseLoginActivity) context).presenter;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // loginFlow is null before attach, after detach, or when the host is another activity.
        loginFlow = null;
    }
}
