/*
 * Button showing one login option (internal account, SAML provider or CRM) with an icon, a view id
 * and a label in two text styles. The constructor sets the icon padding and base text appearance;
 * setLoginOption then picks the subtitle, icon and id from the option's type and builds the styled
 * label.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;

import com.evleno.R;
import com.evleno.login.model.LoginOption;

public final class LoginOptionButton extends ButtonBase {
    /**
     * Option set by the last setLoginOption call; null until then.
     */
    public LoginOption loginOption;

    public LoginOptionButton(Context context) {
        this(context, null);
    }

    public LoginOptionButton(Context context, AttributeSet attrs) {
        // Uses the theme's spPrimaryButton attribute as the default style.
        this(context, attrs, R.attr.spPrimaryButton);
    }

    @SuppressWarnings("deprecation")
    public LoginOptionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding_16));
        // setTextAppearance(int) exists only from API 23; older versions need the deprecated
        // overload that takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.setTextAppearance(R.style.SP_Login_OptionTextAppearance);
        }
        else {
            this.setTextAppearance(context, R.style.SP_Login_OptionTextAppearance);
        }
    }

    @SuppressWarnings("UseCompoundDrawables")
    public final void setLoginOption(LoginOption option) {
        this.loginOption = option;

        String subtitle;
        int drawable;
        // The option must not be null. Types other than Internal, Saml and Crm throw
        // IllegalArgumentException.
        switch (option.getType()) {
            case Internal:
                subtitle = this.getResources().getString(R.string.app_name);
                drawable = R.drawable.login_option_evleno;
                this.setId(R.id.evleno_account);
                break;
            case Saml:
                subtitle = option.getName();

                // Compares the provider name ignoring case, so "Okta" gets the Okta icon; any
                // other name, including null, gets the default icon.
                if ("okta".equalsIgnoreCase(subtitle)) {
                    drawable = R.drawable.login_option_okta;
                }
                else {
                    drawable = R.drawable.login_option_default;
                }

                this.setId(R.id.saml_account);
                break;
            case Crm:
                subtitle = option.getName();
                drawable = R.drawable.login_option_salesforce;
                this.setId(R.id.salesforce_account);
                break;
            default:
                throw new IllegalArgumentException("Type not recognized!");
        }

        // Puts the icon only at the start; zeros leave the other sides without a drawable.
        this.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);

        String title = this.getResources().getString(R.string.login_option_account);

        // Example: subtitle "Okta" and title "account" give "Okta  account" of length 13. The
        // first span covers 0 to 4 and the second covers 13 − 7 = 6 to 13, leaving the two spaces
        // unstyled.
        SpannableStringBuilder builder = new SpannableStringBuilder(subtitle).append("  ")
                                                                             .append(title);
        builder.setSpan(new TextAppearanceSpan(this.getContext(), R.style.SP_Login_OptionTextAppearance), 0, subtitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new TextAppearanceSpan(this.getContext(), R.style.SP_Login_OptionTextAppearance_Account), builder.length() - title.length(), builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        this.setText(builder);
    }
}
