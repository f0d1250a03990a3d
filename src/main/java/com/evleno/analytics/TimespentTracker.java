/*
 * Measures elapsed milliseconds per key between startTimer and stopTimer, excluding time the app
 * spent inactive. AppLifecycleEvents from the event bus drive the rest. An inactive event records
 * pausedAt and saves every timer as a JSON object of the form {key: {start, timePaused}}. An
 * active event first restores saved state if this is the first resume and no pause is in memory,
 * then adds the gap since pausedAt to every timer. Methods touching the shared timers, pausedAt
 * and store synchronize on the instance.
 */
package com.evleno.analytics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.events.AppLifecycleEvent;

import de.greenrobot.event.EventBusException;

import java.util.HashMap;
import java.util.Map;

import app.ui.EventBus;
import app.ui.Logger;
import app.ui.MainApplication;
import app.ui.SessionManager;
import app.ui.TimestampPrefs;

/**
 * Measures time per key while leaving out time the app spent in the background. Timers and the
 * pause time are saved to the store on pause and reloaded on the first resume of the process when
 * it has no pause time in memory.
 */
public final class TimespentTracker {
    private static final String LOG_TAG = "TimespentTracker";
    /**
     * Zero means no pause is pending; set on pause and cleared once resume has applied the gap.
     */
    private long pausedAt = 0;
    /**
     * Limits restoring saved state to the first resume of this instance.
     */
    private boolean resumedOnce = false;
    /**
     * Built from the session current when the tracker is constructed.
     */
    private TimestampPrefs store = new GetAnnouncementApiCall.SettingsStore(MainApplication.getInstance(), SessionManager.getSession()).getTimeSettings();
    private final HashMap<String, Event> timers = new HashMap<>();

    public TimespentTracker() {
        try {
            // A failed registration is only logged; timers still work but no pause time is ever
            // subtracted.
            EventBus.getDefault().register(this, true);
        } catch (EventBusException e) {
            Logger.error("Bus", e.getMessage(), e);
        }
    }

    public static final TimespentTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void restoreInstance() {
        synchronized (this) {
            Logger.info(LOG_TAG, "Restoring instance");
            try {
                this.pausedAt = this.store.getTimespentPausedAt();
                // pausedAt is read before parsing, so it survives corrupt timer data. Restored
                // entries overwrite in-memory timers with the same key.
                for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(this.store.getTimespentData()).getAsJsonObject().entrySet()) {
                    try {
                        // A malformed entry throws IllegalArgumentException from Event and is
                        // skipped, and the remaining entries still load.
                        this.timers.put(entry.getKey(), new Event(entry.getValue()));
                    } catch (IllegalArgumentException e) {
                        Logger.error(LOG_TAG, e.getMessage(), e);
                    }
                }
            } catch (Exception e2) {
                // Any other failure, such as unparsable JSON, abandons the entries not yet loaded.
                Logger.error(LOG_TAG, e2.getMessage(), e2);
            }
        }
    }

    private void saveInstance() {
        synchronized (this) {
            Logger.info(LOG_TAG, "Saving instance");
            JsonObject jsonObject = new JsonObject();
            for (Map.Entry<String, Event> entry : this.timers.entrySet()) {
                jsonObject.add(entry.getKey(), entry.getValue().toJson());
            }
            this.store.setTimespentData(jsonObject.toString());
            this.store.setTimespentPausedAt(this.pausedAt);
        }
    }

    /**
     * Restarting a key replaces its timer with a fresh start and zero paused time.
     */
    public final synchronized void startTimer(String key) {
        this.timers.put(key, new Event(System.currentTimeMillis()));
    }

    /**
     * Removes the timer, so a second stop of the same key, or a stop of an unknown key, returns 0.
     */
    public final synchronized long stopTimer(String key) {
        long stop;
        long currentTimeMillis = System.currentTimeMillis();
        Event event = this.timers.remove(key);
        if (event != null) {
            stop = event.stop(currentTimeMillis);
        } else {
            stop = 0;
        }
        return stop;
    }

    public final void onEvent(AppLifecycleEvent event) {
        if (event.becameActive) {
            handleAppResume();
        } else {
            handleAppPause();
        }
    }

    private void handleAppPause() {
        synchronized (this) {
            Logger.info(LOG_TAG, "onAppPause");
            this.pausedAt = System.currentTimeMillis();
            saveInstance();
        }
    }

    private void handleAppResume() {
        synchronized (this) {
            Logger.info(LOG_TAG, "onAppResume");
            // No pause in memory on the first resume, for example after the process restarted,
            // means the saved state is loaded, which may supply pausedAt.
            if (this.pausedAt == 0 && !this.resumedOnce) {
                restoreInstance();
            }
            this.resumedOnce = true;
            if (this.pausedAt != 0) {
                // Gap spent inactive: pausedAt 10000 and now 13000 adds 3000 ms to each running
                // timer.
                long currentTimeMillis = System.currentTimeMillis() - this.pausedAt;
                for (Map.Entry<String, Event> entry : this.timers.entrySet()) {
                    entry.getValue().addTimePaused(currentTimeMillis);
                }
                this.pausedAt = 0;
            }
        }
    }

    static final class Event {
        private long start;
        private long timePaused;

        private Event(long start) {
            this.start = start;
            this.timePaused = 0;
        }

        /**
         * A missing field or a non-object value becomes IllegalArgumentException, which
         * restoreInstance catches per entry.
         */
        private Event(JsonElement jsonElement) {
            try {
                this.start = jsonElement.getAsJsonObject().get("start").getAsLong();
                this.timePaused = jsonElement.getAsJsonObject().get("timePaused").getAsLong();
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }

        private JsonObject toJson() {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("start", Long.valueOf(this.start));
            jsonObject.addProperty("timePaused", Long.valueOf(this.timePaused));
            return jsonObject;
        }

        private final void addTimePaused(long paused) {
            this.timePaused += paused;
        }

        private final long stop(long stopTime) {
            // Example: start 1000, stopTime 9000 and timePaused 3000 give 5000 ms of active time.
            return (stopTime - this.start) - this.timePaused;
        }
    }

    static final class InstanceHolder {
        /**
         * Created on the first getInstance call, when the JVM initializes this holder class.
         */
        public static final TimespentTracker INSTANCE = new TimespentTracker();
    }
}
