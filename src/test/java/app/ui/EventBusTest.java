/*
 * Checks that a subscriber registered as sticky first receives the event last posted with
 * postSticky and then ordinary posts, while a plain registration gets only events posted after it
 * registers.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * Collects each String handed to onEvent in arrival order, so the test can compare whole
     * delivery sequences.
     */
    public static final class Recorder {
        final List<String> events = new ArrayList<>();

        public void onEvent(String event) {
            events.add(event);
        }
    }

    @Test
    public void onlyAStickyRegistrationGetsTheLastStickyEvent() {
        EventBus bus = EventBus.getDefault();
        bus.postSticky("started");
        Recorder sticky = new Recorder();
        Recorder plain = new Recorder();
        bus.register(sticky, true);
        bus.register(plain, false);
        bus.post("next");

        assertEquals(Arrays.asList("started", "next"), sticky.events);
        assertEquals(Collections.singletonList("next"), plain.events);
        // Cleans up the default bus so later tests neither reach these recorders nor get "started"
        // replayed on a sticky registration.
        bus.unregister(sticky);
        bus.unregister(plain);
        bus.removeStickyEvent(String.class);
    }
}
