package com.evleno.passcode.intents;

import android.content.Context;
import android.content.Intent;

import com.evleno.passcode.activities.PasscodeActivity;

/**
 * The {@link PasscodeIntent} launches the {@link PasscodeActivity}.
 */
public class PasscodeIntent extends Intent {

    /**
     * Instantiates a new {@link PasscodeIntent}.
     *
     * @param context The context to launch the {@link PasscodeActivity} with.
     * @param type    The type to show.
     */
    public PasscodeIntent(final Context context, final int type) {
        super(context, PasscodeActivity.class);
        // The type is stored under the "TYPE" extra key, and any code reading it back must use the
        // same key.
        putExtra("TYPE", type);
    }

    /**
     * Instantiates a new {@link PasscodeIntent} with the same content.
     *
     * @param intent The original intent.
     */
    public PasscodeIntent(final Intent intent) {
        // Intent's copy constructor keeps the component, action and extras, so "TYPE" carries
        // over.
        super(intent);
    }
}
