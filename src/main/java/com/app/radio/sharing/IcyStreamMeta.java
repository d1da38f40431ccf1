/*
 * Fetches the current track of an ICY radio stream, making one request on each refreshMeta call.
 * The request asks for in-stream metadata, skips the first icy-metaint audio bytes and reads the
 * metadata block that follows. The StreamTitle in that block is split at the first " - " into
 * artist and title. The getters return the latest result, or empty strings when no title was
 * found. If the connection throws, the IOException propagates and the previous values stay.
 */
package com.app.radio.sharing;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Reads the Shoutcast/ICY "StreamTitle='Artist - Title';" of a radio stream.
public class IcyStreamMeta {

    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

    private final URL streamUrl;
    private String artist = "";
    private String title = "";

    public IcyStreamMeta(URL streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void refreshMeta() throws IOException {
        String streamTitle = null;
        HttpURLConnection connection = (HttpURLConnection) streamUrl.openConnection();
        connection.setRequestProperty("Icy-MetaData", "1");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            // A missing header gives 0, meaning the server sends no metadata, and both fields are
            // then cleared.
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
            if (metaInt > 0) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
                in.readFully(new byte[metaInt]);
                // The length byte counts 16-byte units, so 3 means 48 bytes follow. A 0 reads an
                // empty block and finds no match.
                byte[] metadata = new byte[in.readUnsignedByte() * 16];
                in.readFully(metadata);
                Matcher matcher = STREAM_TITLE.matcher(new String(metadata, StandardCharsets.UTF_8));
                if (matcher.find()) {
                    streamTitle = matcher.group(1);
                }
            }
        } finally {
            connection.disconnect();
        }
        if (streamTitle == null) {
            artist = "";
            title = "";
            return;
        }
        // For example, "Foo - Bar - Live" gives artist "Foo" and title "Bar - Live". Text without
        // " - " becomes the title, with an empty artist.
        int dash = streamTitle.indexOf(" - ");
        artist = dash < 0 ? "" : streamTitle.substring(0, dash).trim();
        title = dash < 0 ? streamTitle.trim() : streamTitle.substring(dash + 3).trim();
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }
}
