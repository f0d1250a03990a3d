// Stand-in for Crashlytics (not served): records logged exceptions and messages in memory, so tests can read them.
package com.crashlytics.android;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;

import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final List<Throwable> exceptions = new ArrayList<>();
    private static final List<String> messages = new ArrayList<>();

    public final Answers answers;
    public final Beta beta;
    public final CrashlyticsCore core;

    public Crashlytics(Answers answers, Beta beta, CrashlyticsCore core) {
        this.answers = answers;
        this.beta = beta;
        this.core = core;
    }

    /**
     * In this stub the throwable is only kept in a list in memory, while the real Crashlytics
     * reports it as a non-fatal issue.
     */
    public static synchronized void logException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public static synchronized void log(String message) {
        messages.add(message);
    }

    public static synchronized List<Throwable> getLoggedExceptions() {
        return new ArrayList<>(exceptions);
    }

    public static synchronized List<String> getLoggedMessages() {
        return new ArrayList<>(messages);
    }

    public static final class Builder {
        public Answers answers;
        public Beta beta;
        public CrashlyticsCore core;
    }
}
