package app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evleno.activities.LaunchActivity;
import com.evleno.login.model.AddAccountInfo;
import com.evleno.session.SPEnvironment;
import com.evleno.stubserver.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the stub server as the app's server, a user of its data logged in through the app's
 * own login flow, and the app's screens run the way Android would run them (Screens). The flow
 * begins behind SPEnvironment.parse (hidden strings): the organisation's environment comes in its
 * Parcelable form, as the flow carries it in its saved state.
 */
public final class LoggedInApp {
    public static StubServer server;

    /** Starts the stub server and points the app's server setting at it. */
    public static StubServer startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty(SPEnvironment.BASE_URL_PROPERTY, server.baseUrl());
        return server;
    }

    public static void stopServer() {
        System.clearProperty(SPEnvironment.BASE_URL_PROPERTY);
        server.close();
    }

    /** The stub organisation's environment (alias "acme" at this machine's server), from its Parcelable form. */
    public static SPEnvironment acme() {
        return acme(URI.create(server.baseUrl()).getAuthority());
    }

    /** The organisation "acme" at the given host, from its Parcelable form (no server needed). */
    public static SPEnvironment acme(String host) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(1);
        parcel.writeString("acme");
        parcel.writeString(null);
        parcel.writeString(host);
        parcel.writeString("");
        parcel.setDataPosition(0);
        SPEnvironment environment = SPEnvironment.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return environment;
    }

    /** The password the stub data gives the user with this email address. */
    public static String password(String email) throws Exception {
        try (FileReader reader = new FileReader("stubs/com/evleno/stubserver/stub-data.json")) {
            for (JsonElement user : new JsonParser().parse(reader).getAsJsonObject().getAsJsonArray("users")) {
                JsonObject json = user.getAsJsonObject();
                if (email.equalsIgnoreCase(json.get("emailAddress").getAsString())) {
                    return json.get("password").getAsString();
                }
            }
        }
        throw new IllegalArgumentException("no user " + email + " in the stub data");
    }

    /**
     * Logs the user in with the app's login flow (login, user details, consent check, completion)
     * and builds the session as the login screen does; the content update is left pending.
     */
    public static void logIn(String email) throws Exception {
        AddAccountInfo info = new AddAccountInfo();
        info.environment = acme();
        Bundle state = new Bundle();
        state.putParcelable("account_info", info);
        AddAccountFlowImpl flow = new AddAccountFlowImpl(RuntimeEnvironment.getApplication(), state);
        final int[] error = {0};
        // As the organisation screen does first: the app's client points at the environment.
        flow.setEnvironment(acme(), null);
        flow.loginWithCredentials(email, password(email), false, new AddAccountFlow.AuthResultCallback() {
            @Override
            public void onAuthSuccess() {
                error[0] = -2;
            }

            @Override
            public void onAuthError(int code, String message) {
                error[0] = code;
            }
        });
        waitFor(() -> error[0] != 0);
        if (error[0] != -2) {
            throw new AssertionError("login failed: " + error[0]);
        }
        SessionManager.update();
    }

    /** Runs the main looper, its clock going with the real one, and waits (at most 60 s) while the app's background work goes on. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app's activities run as the system would run them: each one the app starts is created
     * and shown, the one it covers stops, one that finishes goes and uncovers the one below.
     */
    public static final class Screens {
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

        public Screens() {
            // The device's managed settings leave the organisation to the user: the built-in one
            // would go through SPEnvironment.parse as the login flow starts.
            Bundle restrictions = new Bundle();
            restrictions.putString("com.evleno.organisation", "");
            Context context = RuntimeEnvironment.getApplication();
            shadowOf((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);
        }

        /** Starts the launcher activity with this intent and runs the app until its screen settles. */
        public Activity launch(Intent intent) throws Exception {
            show(intent.setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class));
            return settle();
        }

        public Activity top() {
            return stack.get(stack.size() - 1).get();
        }

        /** Runs the app until nothing changes on screen for a second: the screens it starts are shown. */
        public Activity settle() throws Exception {
            String last = "";
            for (long quiet = System.currentTimeMillis(), end = quiet + 120000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
                if (next != null && next.getComponent() != null) {
                    show(next);
                } else if (top.get().isFinishing() && stack.size() > 1) {
                    stack.remove(top);
                    top.pause().stop().destroy();
                    stack.get(stack.size() - 1).restart().resume();
                } else {
                    String now = top().getClass().getName() + texts();
                    if (!now.equals(last)) {
                        last = now;
                        quiet = System.currentTimeMillis();
                    } else if (System.currentTimeMillis() - quiet > 1500) {
                        break;
                    }
                    Thread.sleep(20);
                    continue;
                }
                last = "";
                quiet = System.currentTimeMillis();
            }
            return top();
        }

        @SuppressWarnings("unchecked")
        public void show(Intent intent) throws Exception {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            boolean clear = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> below = stack.get(i);
                if (i == stack.size() - 1) {
                    below.pause().stop();
                }
                if (clear || below.get().isFinishing()) {
                    stack.remove(i);
                    below.destroy();
                }
            }
            stack.add(Robolectric.buildActivity(type, intent).setup());
        }

        /** The texts on screen: the top activity's views, then each dialog shown over it. */
        public List<String> texts() {
            List<String> texts = new ArrayList<>();
            texts.add("[" + top().getClass().getSimpleName() + "]");
            collect(top().getWindow().getDecorView(), texts);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    texts.add("[dialog]");
                    collect(dialog.getWindow().getDecorView(), texts);
                }
            }
            return texts;
        }

        private static void collect(View view, List<String> texts) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
                CharSequence text = ((TextView) view).getText();
                if (text.length() == 0 && view instanceof EditText) {
                    text = ((EditText) view).getHint();
                }
                if (text != null && text.toString().trim().length() > 0) {
                    texts.add(text.toString().trim());
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
    }
}
