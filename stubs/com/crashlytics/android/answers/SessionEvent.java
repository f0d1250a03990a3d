// Stand-in for Crashlytics' Answers session event (not served): the type that the app's session callbacks name.
package com.crashlytics.android.answers;

public final class SessionEvent {
    public static final class if_ {
    }
}
