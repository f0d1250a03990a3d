// Stand-in state for StubServer: the in-memory data of the app's backend and of Salesforce, seeded from stub-data.json, with the asset files made by code at start.
package com.evleno.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The data tree (users, content, showcases, Salesforce records …), sessions, tokens and file bytes. */
final class StubState {
    static final String DATA_FILE = "stubs/com/evleno/stubserver/stub-data.json";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    private static final DateTimeFormatter SALESFORCE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxx");
    private static final DateTimeFormatter PARSE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX][X]");

    final JsonObject db;
    /** File bytes by asset id (made at start or uploaded) and by upload ticket id. */
    final Map<String, byte[]> files = new HashMap<>();
    /** App sessions: api key -> {user id, device id or null}. */
    final Map<String, String[]> sessions = new HashMap<>();
    /** V3 keys (the Bearer of V3 calls) -> the api key of the session they were made for. */
    final Map<String, String> v3Keys = new HashMap<>();
    /** Salesforce tokens -> Salesforce user id. */
    final Map<String, String> accessTokens = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    private int counter;

    StubState(JsonObject db) throws IOException {
        this.db = db;
        if (!db.has("contentTimestamp")) {
            db.addProperty("contentTimestamp", System.currentTimeMillis() / 1000);
        }
        for (JsonElement element : list("assets")) {
            JsonObject asset = element.getAsJsonObject();
            byte[] bytes = makeFile(asset);
            files.put(str(asset, "id"), bytes);
            asset.addProperty("size", bytes.length);
        }
        // Seeded collections start at change-set version 1 for their owner.
        for (JsonElement element : list("collections")) {
            JsonObject collection = element.getAsJsonObject();
            for (String key : new String[]{"version", "itemsVersion", "createdV", "changedV", "itemsChangedV"}) {
                collection.addProperty(key, 1);
            }
            collection.addProperty("updatedAt", str(collection, "createdAt"));
            collection.addProperty("itemsUpdatedAt", str(collection, "createdAt"));
            for (JsonElement item : collection.getAsJsonArray("items")) {
                for (String key : new String[]{"version", "createdV", "changedV"}) {
                    item.getAsJsonObject().addProperty(key, 1);
                }
                item.getAsJsonObject().addProperty("createdAt", str(collection, "createdAt"));
            }
            changeSets().addProperty(str(collection, "owner"), 1);
        }
    }

    /** Reads stub-data.json from the class path, else from stubs/ under the working directory. */
    static StubState load() throws IOException {
        InputStream in = StubState.class.getResourceAsStream("stub-data.json");
        if (in == null) {
            in = Files.newInputStream(new File(DATA_FILE).toPath());
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new StubState(new JsonParser().parse(reader).getAsJsonObject());
        }
    }

    // ---- lookups ----

    JsonArray list(String name) {
        return array(db, name);
    }

    static JsonArray array(JsonObject owner, String name) {
        if (!owner.has(name) || !owner.get(name).isJsonArray()) {
            owner.add(name, new JsonArray());
        }
        return owner.getAsJsonArray(name);
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (value != null && value.equalsIgnoreCase(str(element.getAsJsonObject(), key))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject byId(String listName, String id) {
        return find(list(listName), "id", id);
    }

    JsonObject organisation() {
        return db.getAsJsonObject("organisation");
    }

    JsonObject salesforce() {
        return db.getAsJsonObject("salesforce");
    }

    JsonArray records(String type) {
        return array(salesforce().getAsJsonObject("records"), type);
    }

    JsonObject changeSets() {
        if (!db.has("changeSets")) {
            db.add("changeSets", new JsonObject());
        }
        return db.getAsJsonObject("changeSets");
    }

    static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    static long num(JsonObject object, String key, long fallback) {
        String value = str(object, key);
        try {
            return value == null ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static boolean flag(JsonObject object, String key) {
        return "true".equals(str(object, key));
    }

    synchronized String newId(String prefix) {
        return prefix + "-" + (++counter);
    }

    /** A Salesforce-like 18 character id with the key prefix of the type. */
    synchronized String newSalesforceId(String type) {
        String prefix = "Contact".equals(type) ? "003" : "Lead".equals(type) ? "00Q" : "Account".equals(type) ? "001"
                : "Opportunity".equals(type) ? "006" : "Task".equals(type) ? "00T" : "a00";
        // The id is the type's key prefix, twelve digits and a fixed AAA; with the counter at 1 a
        // Contact gets 003000000900001AAA. Salesforce computes the last three characters from
        // which of the first fifteen are capital letters. That gives AAA only for prefixes without
        // letters, such as 003, 001 and 006, and not for 00Q or 00T.
        return prefix + String.format("%012d", 900000 + (++counter)) + "AAA";
    }

    // ---- sessions and tokens ----

    String openSession(String userId, String deviceId) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, new String[]{userId, deviceId});
        return key;
    }

    /** The user of an api key, or null. */
    String userOf(String key) {
        String[] session = key == null ? null : sessions.get(key);
        return session == null ? null : session[0];
    }

    /** A new V3 key for the session; the session's older V3 keys stop working. */
    String issueV3Key(String apiKey) {
        v3Keys.values().removeIf(apiKey::equals);
        String key = "v3" + UUID.randomUUID().toString().replace("-", "");
        v3Keys.put(key, apiKey);
        return key;
    }

    String[] issueSalesforceTokens(String salesforceUserId) {
        // A Salesforce access token begins with the organisation id before the '!'. Here only that
        // id's 00D prefix stands before it, followed by a random UUID without dashes.
        String access = "00D!" + UUID.randomUUID().toString().replace("-", "");
        String refresh = "5Aep" + UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, salesforceUserId);
        refreshTokens.put(refresh, salesforceUserId);
        return new String[]{access, refresh};
    }

    // ---- dates ----

    static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis).atOffset(ZoneOffset.UTC));
    }

    static String salesforceDate(long millis) {
        return SALESFORCE.format(Instant.ofEpochMilli(millis).atOffset(ZoneOffset.UTC));
    }

    /** Epoch millis of an ISO date ("…+0000", "…Z", with or without millis), or 0. */
    static long parseDate(String date) {
        try {
            return date == null ? 0 : OffsetDateTime.parse(date, PARSE).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- files the machine makes ----

    static byte[] makeFile(JsonObject asset) throws IOException {
        String name = str(asset, "name");
        if (asset.has("pages")) {
            return pdf(asset.getAsJsonArray("pages"));
        } else if (asset.has("seconds")) {
            return wav((int) num(asset, "seconds", 1));
        } else if (asset.has("html")) {
            return zip("index.html", str(asset, "html"));
        } else if (name != null && name.endsWith(".png")) {
            return png((int) num(asset, "width", 16), (int) num(asset, "height", 16), colour(asset));
        }
        return ("Stub file " + name).getBytes(StandardCharsets.UTF_8);
    }

    static int colour(JsonObject asset) {
        String colour = str(asset, "color");
        return colour == null ? 0x9E9E9E : Integer.parseInt(colour.substring(1), 16);
    }

    /** A PDF with one page per text, the text written on it. */
    static byte[] pdf(JsonArray pages) throws IOException {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (JsonElement text : pages) {
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA_BOLD, 24);
                    content.newLineAtOffset(72, 720);
                    content.showText(text.getAsString());
                    content.endText();
                }
            }
            document.save(out);
            return out.toByteArray();
        }
    }

    /** A PNG of one solid colour (0xRRGGBB). */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                deflater.write(0);
                for (int x = 0; x < width; x++) {
                    deflater.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream stream = new DataOutputStream(out);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        stream.writeInt(data.length);
        stream.write(typeBytes);
        stream.write(data);
        stream.writeInt((int) crc.getValue());
    }

    /** A mono 16-bit 8 kHz WAV playing a 440 Hz tone. */
    static byte[] wav(int seconds) {
        int rate = 8000;
        int samples = rate * seconds;
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        buffer.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        buffer.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            buffer.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return buffer.array();
    }

    /** A zip holding one file (a web app's index.html). */
    static byte[] zip(String entryName, String content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
