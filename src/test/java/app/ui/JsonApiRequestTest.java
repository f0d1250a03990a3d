/*
 * Runs an asset DELETE request against the stub server. The test signs in over plain HTTP to get
 * an API key and checks the URL and body the request builds. It then executes the request through
 * V3ApiClient and expects the server's 403 to come back as an SPApiVolleyError carrying its code
 * and message. Each test starts a fresh stub server and clears the base-URL property afterwards.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;


import com.evleno.api.exceptions.SPApiVolleyError;
import com.evleno.stubserver.StubServer;
import com.evleno.volley.VolleyError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class JsonApiRequestTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = LoggedInApp.startServer();
    }

    @After
    public void stopServer() {
        LoggedInApp.stopServer();
    }

    /** Signs Anna in on the stub server; returns her API key. */
    static String apiKey(StubServer server) throws IOException {
        Request login = new Request.Builder().url(server.baseUrl() + "login")
                .post(new FormBody.Builder().add("organisation", "acme").add("username", "anna.smith").add("password", "demo1234").build())
                .build();
        try (Response response = OkHttpUtils.getClient().newCall(login).execute()) {
            return new com.google.gson.JsonParser().parse(response.body().string()).getAsJsonObject().get("apiKey").getAsString();
        }
    }

    @Test
    public void deleteGoesToBaseUrlPlusEndpointWithQueryParamsAndApiErrorsKeepTheirCode() throws IOException {
        NullResultAssetRequest request = new NullResultAssetRequest("a-pdf");
        request.environment = LoggedInApp.acme();
        request.apiKey = apiKey(server);
        request.params.put("reason", "old copy");

        // DELETE carries its params in the query and sends no body.
        assertEquals(server.baseUrl() + "asset/a-pdf?reason=old%20copy", request.getUrl());
        assertNull(request.getBody());
        try {
            V3ApiClient.getInstance().execute(request);
            fail("a shared asset can't be deleted");
        } catch (SPApiVolleyError error) {
            assertEquals(403, error.errorCode);
            assertEquals("Only personal assets can be deleted", error.errorMessage);
        } catch (VolleyError other) {
            fail("the API's error object is lost: " + other);
        }
    }
}
