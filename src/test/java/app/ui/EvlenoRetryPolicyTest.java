/*
 * Checks that the retry policy allows exactly one retry, doubling the timeout from 120000 to
 * 240000 ms, and rethrows the very error it was given on the next attempt.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.evleno.volley.TimeoutError;
import com.evleno.volley.VolleyError;

import org.junit.Test;

public class EvlenoRetryPolicyTest {

    @Test
    public void allowsOneRetryWithDoubledTimeoutThenGivesUpWithTheError() throws VolleyError {
        EvlenoRetryPolicy policy = new EvlenoRetryPolicy(120000);
        TimeoutError timeout = new TimeoutError();

        policy.retry(timeout);
        assertEquals(240000, policy.getCurrentTimeout());
        assertEquals(1, policy.getCurrentRetryCount());

        // The second call must throw, and assertSame proves the original TimeoutError comes back
        // rather than a wrapper.
        try {
            policy.retry(timeout);
            fail("a second retry must not be allowed");
        } catch (VolleyError error) {
            assertSame(timeout, error);
        }
    }
}
