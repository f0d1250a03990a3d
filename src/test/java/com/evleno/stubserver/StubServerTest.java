/*
 * Tests of StubServer over real HTTP with java.net.http; a server is started with start(0) before
 * each test and closed after it. send takes a method, a URL, an optional form body and header
 * name/value pairs. login posts the form login and returns its JSON, and changeSet trades the API
 * key for a v3 key and posts a collections change set with it. The tests cover login error codes
 * and forced logins, refused credentials and the Salesforce token refresh, change sets answered
 * against a version, and upload tickets that turn into personal assets.
 */
package com.evleno.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

public class StubServerTest {
    private final HttpClient client = HttpClient.newHttpClient();
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void loginAnswersTheAppsErrorCodes() throws Exception {
        // With the password shown, ben.jones gets 40112, and adding newPassword gets him an API
        // key.
        assertEquals(40103, errorCode(login("anna.smith@acme.example", "wrong", "d1", "")));
        assertEquals(40112, errorCode(login("ben.jones@acme.example", "winter2023", "d1", "")));
        assertTrue(login("ben.jones@acme.example", "winter2023", "d1", "&newPassword=spring2024").has("apiKey"));

        String firstKey = login("anna.smith@acme.example", "demo1234", "d1", "").get("apiKey").getAsString();
        // A second device is refused with 40105 unless it sends force=true.
        assertEquals(40105, errorCode(login("anna.smith@acme.example", "demo1234", "d2", "")));
        String secondKey = login("anna.smith@acme.example", "demo1234", "d2", "&force=true").get("apiKey").getAsString();
        // Forcing the login ends the session of the other device.
        assertEquals(401, send("GET", server.baseUrl() + "user/1", null, "X-Evleno-Key", firstKey).statusCode());
        assertEquals(200, send("GET", server.baseUrl() + "user/1", null, "X-Evleno-Key", secondKey).statusCode());
    }

    @Test
    public void callsWithoutValidCredentialsAreRefused() throws Exception {
        assertEquals(401, send("GET", server.baseUrl() + "asset", null).statusCode());
        assertEquals(401, send("GET", server.baseUrl() + "asset", null, "Authorization", "Bearer unknown").statusCode());
        assertEquals(200, send("GET", server.baseUrl() + "login/options/acme", null).statusCode());

        // The query is URL-encoded because it contains spaces. With no Authorization header, the
        // Salesforce endpoint must answer 401 with INVALID_SESSION_ID in the body.
        String query = server.salesforceUrl() + "/services/data/v29.0/query?q=" + URLEncoder.encode("SELECT Id FROM Contact", StandardCharsets.UTF_8);
        HttpResponse<String> refused = send("GET", query, null);
        assertEquals(401, refused.statusCode());
        assertTrue(refused.body().contains("INVALID_SESSION_ID"));

        // A refreshed Salesforce token replaces the old one.
        String location = send("GET", server.baseUrl() + "login/sso/1?username=anna@acme-sf.example", null).headers().firstValue("Location").get();
        // The SSO redirect carries both tokens in its query. The custom scheme is swapped for http
        // so that URI can parse it, and each regex keeps the value up to the next &: for a query
        // "accessToken=A&refreshToken=R" the first gives "R" and the second "A".
        String refreshToken = URI.create(location.replace("salesapp://", "http://")).getQuery().replaceAll(".*refreshToken=([^&]*).*", "$1");
        String accessToken = URI.create(location.replace("salesapp://", "http://")).getQuery().replaceAll(".*accessToken=([^&]*).*", "$1");
        JsonObject token = json(send("POST", server.salesforceUrl() + "/services/oauth2/token", "grant_type=refresh_token&refresh_token=" + refreshToken));
        // Only the refreshed access token is accepted: the old one gets 401, and the new one
        // returns two records.
        assertEquals(401, send("GET", query, null, "Authorization", "Bearer " + accessToken).statusCode());
        assertEquals(2, json(send("GET", query, null, "Authorization", "Bearer " + token.get("access_token").getAsString())).get("totalSize").getAsInt());
    }

    @Test
    public void changeSetsAreAnsweredAgainstTheClientsVersion() throws Exception {
        String key = login("anna.smith@acme.example", "demo1234", "d1", "").get("apiKey").getAsString();
        // A null version asks for everything, and the reply brings version 1 with the collection
        // added. Sending version 1 back gives unchanged.
        JsonObject first = changeSet(key, "{\"status\":\"unchanged\",\"version\":null}");
        assertEquals(1, first.get("version").getAsInt());
        assertEquals("added", collection(first, 0).get("status").getAsString());
        assertEquals("unchanged", changeSet(key, "{\"status\":\"unchanged\",\"version\":1}").get("status").getAsString());

        // One set adds the new collection Visit with one item and also updates col1 from version
        // 0.
        JsonObject added = changeSet(key, "{\"status\":\"updated\",\"version\":1,\"collections\":["
                + "{\"id\":null,\"version\":null,\"externalId\":\"7\",\"status\":\"added\",\"name\":\"Visit\",\"itemsStatus\":\"updated\",\"items\":["
                + "{\"id\":null,\"externalId\":\"70\",\"status\":\"added\",\"assetMobileApiId\":\"a-img\",\"page\":null,\"annotations\":[]}]},"
                + "{\"id\":\"col1\",\"version\":0,\"status\":\"updated\",\"name\":\"Stale name\",\"itemsStatus\":\"unchanged\"}]}");
        // The change raises the version to 2. The reply lists col1 first and the new collection
        // second.
        assertEquals(2, added.get("version").getAsInt());
        JsonObject stale = collection(added, 0);
        JsonObject visit = collection(added, 1);
        // An update made on an old version is dropped and the server's state is sent back.
        assertEquals("updated", stale.get("status").getAsString());
        assertEquals("Favourites", stale.get("name").getAsString());
        assertEquals("added", visit.get("status").getAsString());
        assertEquals("7", visit.get("externalId").getAsString());
        // The server fills assetDisplayName from the item's asset id, so a-img comes back as Pump
        // photo.
        JsonObject item = visit.getAsJsonObject("items").getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("70", item.get("externalId").getAsString());
        assertEquals("Pump photo", item.get("assetDisplayName").getAsString());
    }

    @Test
    public void uploadsAreConvertedIntoPersonalAssets() throws Exception {
        String key = login("anna.smith@acme.example", "demo1234", "d1", "").get("apiKey").getAsString();
        // The personal division does not exist until a POST creates it, so the first GET gets 404.
        assertEquals(404, send("GET", server.baseUrl() + "division/mine.json", null, "X-Evleno-Key", key).statusCode());
        send("POST", server.baseUrl() + "division/mine.json", "name=Anna", "X-Evleno-Key", key);
        // A hand-written multipart body with boundary XyZ holding one PNG file part; the id in the
        // reply is a ticket to poll.
        HttpResponse<String> upload = client.send(HttpRequest.newBuilder(URI.create(server.baseUrl() + "division/mine/assets"))
                .header("X-Evleno-Key", key).header("Content-Type", "multipart/form-data; boundary=XyZ")
                .POST(HttpRequest.BodyPublishers.ofString("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"Notes.png\"\r\n"
                        + "Content-Type: image/png\r\n\r\nPNGDATA\r\n--XyZ--\r\n")).build(), HttpResponse.BodyHandlers.ofString());
        String ticket = json(upload).get("id").getAsString();
        String url = server.baseUrl() + "ticket/" + ticket;
        // The first poll reports processing and the second completed, so the test polls exactly
        // twice.
        assertEquals("processing", json(send("GET", url, null, "X-Evleno-Key", key)).get("status").getAsString());
        JsonObject done = json(send("GET", url, null, "X-Evleno-Key", key));
        assertEquals("completed", done.get("status").getAsString());

        JsonObject asset = json(send("GET", server.baseUrl() + "asset/" + done.get("assetId").getAsString(), null, "X-Evleno-Key", key));
        assertEquals("photo", asset.get("type").getAsString());
        // The asset's uri returns the uploaded bytes when the key is sent in an
        // EvlenoAuthorizationKey header.
        assertEquals("PNGDATA", send("GET", asset.get("uri").getAsString(), null, "EvlenoAuthorizationKey", key).body());
    }

    private JsonObject login(String username, String password, String device, String extra) throws Exception {
        // The values go into the form unencoded, so they must not contain & or =. extra is
        // appended as it is and must begin with &.
        return json(send("POST", server.baseUrl() + "login", "username=" + username + "&password=" + password + "&organisation=acme" + extra,
                "X-Evleno-Dev-Id", device));
    }

    private JsonObject changeSet(String key, String body) throws Exception {
        // Each call first posts the API key to login/apikeyv3 and sends the returned key as a
        // bearer token. The change set answer is read from under response.
        String v3Key = json(send("POST", server.baseUrl() + "login/apikeyv3", "apikey=" + key + "&email=acme")).get("apikeyv3").getAsString();
        HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(server.baseUrl() + "collectionschangeset"))
                .header("Authorization", "Bearer " + v3Key).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
        return json(response).getAsJsonObject("response");
    }

    private static JsonObject collection(JsonObject changeSet, int index) {
        JsonArray collections = changeSet.getAsJsonArray("collections");
        return collections.get(index).getAsJsonObject();
    }

    private static int errorCode(JsonObject reply) {
        return reply.getAsJsonObject("error").get("code").getAsInt();
    }

    private HttpResponse<String> send(String method, String url, String form, String... headers) throws Exception {
        // headers are name/value pairs in order, and an odd count throws
        // ArrayIndexOutOfBoundsException on the last name. A form body gets the URL-encoded
        // content type; without a form the request has no body.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .method(method, form == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(form));
        if (form != null) {
            request.header("Content-Type", "application/x-www-form-urlencoded");
        }
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static JsonObject json(HttpResponse<String> response) {
        JsonElement json = new JsonParser().parse(response.body());
        // Throws IllegalStateException when the body parses to something other than a JSON object.
        return json.getAsJsonObject();
    }
}
