package com.evleno.stubserver;

import static com.evleno.stubserver.StubServer.o;

/** Adds files to a running stub server's data, for tests outside this package. */
public final class StubFiles {
    private StubFiles() {
    }

    /** Documents named "{name} 01" to "{name} NN" at the top of the channel (by id); they have no file bytes. */
    public static void addDocuments(StubServer server, String channelId, String name, int count) {
        for (int i = 1; i <= count; i++) {
            String title = String.format("%s %02d", name, i);
            server.state.list("assets").add(o("id", "a-" + channelId + "-" + i, "name", title + ".pdf", "display_name", title, "type", "document"));
            server.state.byId("channels", channelId).getAsJsonArray("structure").add(o("id", "n-" + channelId + "-" + i, "type", "item", "name", title, "file", "a-" + channelId + "-" + i));
        }
    }
}
