/*
 * Consent dialog for the privacy policy. It inflates a consent layout and fills its message with
 * the policy link read from user settings. The agree button reports to ConsentListener, and the
 * disagree button opens LogoutDialog. The dialog is a BlockingDialog and does not cancel on
 * outside taps, so neither the back key nor a tap outside closes it. Views are looked up by id
 * through a cache that is emptied when the view is destroyed. An "update" boolean argument
 * switches the title to the policy-update text.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.HashMap;

public final class PrivacyPolicyDialog extends AppDialogFragment implements View.OnClickListener {
   private HashMap viewCache;
   /**
    * Must be set before the agree button is tapped; onClick throws if it is still null.
    */
   public ConsentListener listener;

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Style 1 is DialogFragment.STYLE_NO_TITLE, so the platform title bar is dropped and the
      // layout's tvTitle serves as the title.
      this.setStyle(1, com.evleno.R.style.Evleno_Theme_Dialog_Medium);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Preconditions.checkParameterIsNotNull(inflater, "inflater");
      Activity activity = this.getActivity();
      View view;
      if (activity != null) {
         // The passed inflater is replaced by the activity's. With no activity the method returns
         // null and no content view is created.
         inflater = activity.getLayoutInflater();
         if (inflater != null) {
            view = inflater.inflate(com.evleno.R.layout.dialog_fragment_consent, container);
            if (view != null) {
               ButterKnife.bind(view);
            }

            return view;
         }
      }

      view = null;
      return view;
   }

   @Override
   public final void onStart() {
      super.onStart();
      if (this.getDialog() != null) {
         Dialog dialog = this.getDialog();
         Preconditions.checkExpressionValueIsNotNull(dialog, "dialog");
         Window window = dialog.getWindow();
         if (window != null) {
            // 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN, which keeps the keyboard hidden when the dialog
            // window appears.
            window.setSoftInputMode(3);
         }
      }

   }

   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      return (Dialog)(new BlockingDialog(this, (Context)this.getActivity(), this.getTheme()));
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      Preconditions.checkParameterIsNotNull(view, "view");
      super.onViewCreated(view, savedInstanceState);
      // Without arguments, the message, link handling and title stay as inflated, and only the
      // buttons are wired.
      if (this.getArguments() != null) {
         boolean isGdprUpdate = false;
         Bundle arguments = this.getArguments();
         if (arguments != null) {
            isGdprUpdate = arguments.getBoolean("update");
         }

         // The settings factory is created and queried through reflection.
         Context context = (Context)this.getActivity();
         Object factory;
         try {
            factory = ((Class)ReflectiveLoader.resolve(11, '\0', 4)).getDeclaredConstructor(Context.class).newInstance(new Object[]{context});
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
         }

         UserSettingsPrefs prefs;
         try {
            prefs = (UserSettingsPrefs)((Class)ReflectiveLoader.resolve(11, '\0', 4)).getMethod("\u02ca", (Class[])null).invoke(factory, (Object[])null);
         } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
               throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
         }

         // The literal URL is passed as the lookup's default. "{urlPrivacyPolicy}" in the message
         // string is then replaced with the link, the result is parsed as HTML into spans, and
         // LinkMovementMethod makes its links clickable.
         String link = prefs.getPrivacyPolicyUrl("http://www.vendor.example/privacy-policy");
         Spanned msg = TextHelper.fromHtmlCompat(PlaceholderUtils.replacePlaceholder(this.getString(com.evleno.R.string.gdpr_privacy_policy_message), "{urlPrivacyPolicy}", link));
         ((TextView)this.findView(com.evleno.R.id.tvMessage)).setText((CharSequence)msg, TextView.BufferType.SPANNABLE);
         ((TextView)this.findView(com.evleno.R.id.tvMessage)).setMovementMethod(LinkMovementMethod.getInstance());
         ((TextView)this.findView(com.evleno.R.id.tvMessage)).setLinkTextColor(ThemeTinter.getCurrentColor());
         if (isGdprUpdate) {
            ((TextView)this.findView(com.evleno.R.id.tvTitle)).setText((CharSequence)this.getResources().getString(com.evleno.R.string.setting_privacy_policy_update));
         }
      }

      ((TextView)this.findView(com.evleno.R.id.tvAgree)).setOnClickListener((android.view.View.OnClickListener)this);
      // Disagree leaves this dialog open and shows LogoutDialog over it; without an activity a
      // null fragment manager is passed to show.
      final PrivacyPolicyDialog self = this;
      ((TextView)this.findView(com.evleno.R.id.tvDisagree)).setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            (new LogoutDialog()).show(self.getActivity() != null ? self.getActivity().getSupportFragmentManager() : null, "LogoutDialogFragment");
         }
      }));
      // This, together with BlockingDialog ignoring back, means neither an outside tap nor the
      // back key closes the dialog.
      this.getDialog().setCanceledOnTouchOutside(false);
      ((TextView)this.findView(com.evleno.R.id.tvDisagree)).setTextColor(ThemeTinter.getCurrentColor());
      ((TextView)this.findView(com.evleno.R.id.tvAgree)).setTextColor(ThemeTinter.getCurrentColor());
   }

   @Override
   public final void onDestroyView() {
      super.onDestroyView();
      // Clearing drops references to the destroyed view's children, so findView looks them up
      // again in the next view.
      if (this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Override
   public final void onClick(View v) {
      ConsentListener listener = this.listener;
      if (listener == null) {
         Preconditions.throwUninitializedPropertyAccessException("dialogListener");
      }

      Dialog dialog = this.getDialog();
      Preconditions.checkExpressionValueIsNotNull(dialog, "dialog");
      // Agreeing hands the dialog to the listener instead of dismissing it here, so closing it is
      // up to the listener.
      listener.onAgree((DialogInterface)dialog);
   }

   private View findView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // Keys are boxed Integer ids. A null lookup result is stored too, but a cached null reads as
      // a miss, so the id is looked up again next time. Before the view exists, findView returns
      // null without caching.
      View view = (View)this.viewCache.get(id);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }

         view = root.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   // Rethrows any throwable without wrapping or declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   public static final class SettingsHolder {
      public UserSettingsPrefs settings;

      private SettingsHolder() {
      }

      public SettingsHolder(UserSettingsPrefs settings) {
         this.settings = settings;
      }
   }

   public interface ConsentListener {
      void onAgree(DialogInterface dialog);

      void onDisagree();
   }
}
