// Replacement for the servers the app calls and that can't be reached here: the content server
// (encrypted general.json, ad settings), the API server (genre tree, channels, podcast episodes), iTunes
// (podcast genres, top podcasts), the ip lookup, the music search site and the radio streams.
// One local HTTP server on 127.0.0.1 that computes every answer from stubs/server/radio-data.json and the
// request. Audio is PCM WAV (a tone); radio streams are endless and carry ICY metadata when asked.
// Used by the tests and the start command only.
package radioserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Constructing the server starts it at once; callers read its base address from url() and end it
 * with stop(). Handlers on the pool's threads all read the same parsed data object, and the
 * handlers never write to it, because general() edits a deep copy. The fields passphrase,
 * externalJsons and delay are the ones meant to change while it runs.
 */
public class RadioServer {

    /**
     * Group 1 is the list name, which general() looks up as a key of the data's "countries"
     * object.
     */
    private static final Pattern GENERAL = Pattern.compile("/jsons/([^/]+)/general\\.json");
    /**
     * The path segment here is the singular "category", while the full tree in handle uses the
     * plural "categories", so the two paths never match each other.
     */
    private static final Pattern SUB_GENRE = Pattern.compile("/api/category/v1/tree/(\\d+)");
    /**
     * The groups are the country code, the limit and the genre id, in that order, and topPodcasts
     * receives them in that same order.
     */
    private static final Pattern TOP_PODCASTS = Pattern.compile("/(\\w+)/rss/toppodcasts/limit=(\\d+)/genre=(\\d+)/json");
    /**
     * The keyword group is greedy and needs a trailing slash, so "/search/f/rock" without one
     * falls through to the 404 at the end of handle.
     */
    private static final Pattern SEARCH = Pattern.compile("/search/f/(.*)/");
    /**
     * The kind decides whether audio() sends an endless stream or a finite file, and the id must
     * be all digits.
     */
    private static final Pattern AUDIO = Pattern.compile("/(radio|song|episode)/(\\d+)");
    /**
     * With 16-bit stereo each frame is 4 bytes, so one second is 44100 * 4 = 176400 bytes of
     * samples.
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * The number of audio bytes between two ICY metadata blocks, also sent to the client as the
     * icy-metaint header.
     */
    private static final int META_INT = 16000;

    private final JsonObject data;
    private final HttpServer server;
    /** The passphrase general.json is encrypted with; the data file gives the app's own. */
    public String passphrase;
    /** Lists whose general.json names another list's general.json among its external jsons. */
    public final Map<String, String> externalJsons = new ConcurrentHashMap<>();
    /** Milliseconds each answer waits before it starts, as on a slow network. */
    public volatile long delay;

    /**
     * The relative path resolves against the process's working directory, so the server only finds
     * its data when started from the directory that holds stubs/.
     */
    public RadioServer() throws IOException {
        try (Reader reader = new FileReader(new File("stubs/server/radio-data.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        passphrase = data.get("passphrase").getAsString();
        // Port 0 lets the system pick a free port, which url() reads back. A backlog of 0 uses the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each request its own thread, so an endless radio stream never holds
        // up other requests. Daemon threads let the JVM exit while the server still runs.
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "radio-server");
            thread.setDaemon(true);
            return thread;
        }));
        // The root context receives every path, and handle does all the routing itself.
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Routes are tried in a fixed order and the first match wins. The delay applies to every
     * request, audio included, before any routing.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(delay);
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            // Answers build their links from the Host header, so the links point back to the
            // address the client actually used.
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            Matcher m;
            // An unknown list gets a 404. A known list is sent as the base64 text that encrypt()
            // returns.
            if ((m = GENERAL.matcher(path)).matches()) {
                JsonElement general = general(m.group(1), base);
                if (general == null) send(exchange, 404, "text/plain", "no such list");
                else send(exchange, 200, "application/octet-stream", encrypt(general.toString()));
            } else if (path.equals("/uid.php") && query != null && query.contains("uid=")) {
                send(exchange, 200, "application/json", data.get("adSettings").toString());
            } else if (path.equals("/api/categories/v1/tree")) {
                send(exchange, 200, "application/json", genreTree().toString());
            } else if ((m = SUB_GENRE.matcher(path)).matches()) {
                // The pattern allows digits only, but an id too long for a long makes parseLong
                // throw, which ends in the 500 below.
                JsonElement channels = subGenreChannels(Long.parseLong(m.group(1)), base);
                // For an unknown id String.valueOf gives "null", so the 404 carries the body
                // "null".
                send(exchange, channels == null ? 404 : 200, "application/json", String.valueOf(channels));
            } else if (path.equals("/api/podcast/get") && query != null && query.startsWith("id=")) {
                // The query must begin with "id=" and the rest must parse as a number, so any
                // further parameter makes parseLong throw and gives a 500.
                JsonElement episodes = episodes(Long.parseLong(query.substring(3)), base);
                send(exchange, episodes == null ? 404 : 200, "application/json", String.valueOf(episodes));
            } else if (path.equals("/WebObjects/MZStoreServices.woa/ws/genres") && "id=26".equals(query)) {
                send(exchange, 200, "application/json", podcastGenres().toString());
            } else if ((m = TOP_PODCASTS.matcher(path)).matches()) {
                send(exchange, 200, "application/json",
                        topPodcasts(m.group(1), Integer.parseInt(m.group(2)), Long.parseLong(m.group(3))).toString());
            } else if (path.equals("/json")) {
                // The ip lookup answers only the data's country code, whatever address the caller
                // has.
                JsonObject answer = new JsonObject();
                answer.addProperty("countryCode", data.get("countryCode").getAsString());
                send(exchange, 200, "application/json", answer.toString());
            } else if ((m = SEARCH.matcher(path)).matches()) {
                send(exchange, 200, "text/html", searchPage(m.group(1)));
            } else if ((m = AUDIO.matcher(path)).matches()) {
                // audio() sends its own headers and its own 404.
                audio(exchange, m.group(1), Long.parseLong(m.group(2)));
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (IOException e) {
            // the player closed an audio stream
        } catch (Exception e) {
            // Other failures, such as a missing field in the data or a number that won't parse,
            // become a 500 that carries the exception text.
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            // Closing in finally ends the exchange on every path, including cut-off streams and
            // errors.
            exchange.close();
        }
    }

    /** The country's (or "World"'s) categories keyed by id, each with its channels, and the sync info. */
    private JsonElement general(String country, String base) {
        // The list name from the URL is the key; when it is absent the result is null and handle
        // answers 404.
        JsonArray categories = data.getAsJsonObject("countries").getAsJsonArray(country);
        if (categories == null) return null;
        JsonObject byKey = new JsonObject();
        for (JsonElement element : categories) {
            // Deep copying keeps remove("items") below from stripping the shared data, whose items
            // nowPlaying() still walks on other threads.
            JsonObject category = element.getAsJsonObject().deepCopy();
            JsonArray items = new JsonArray();
            // Priority counts from 0 within each category in data order, so three channels get 0,
            // 1 and 2.
            int priority = 0;
            for (JsonElement channelElement : category.remove("items").getAsJsonArray()) {
                JsonObject channel = channelElement.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("id", channel.get("id"));
                item.add("name", channel.get("name"));
                item.add("cat_id", category.get("id"));
                // Each channel's stream URL points at this server's /radio/<id>, which audio()
                // serves.
                item.addProperty("urlAddress", base + "/radio/" + channel.get("id").getAsLong());
                item.add("desc", channel.get("desc"));
                item.add("imagename", channel.get("imagename"));
                item.addProperty("priority", priority++);
                items.add(item);
            }
            category.add("items", items);
            // Categories are keyed as "c" plus their id, for example "c12", and a later category
            // with the same id replaces the earlier one.
            byKey.add("c" + category.get("id").getAsLong(), category);
        }
        JsonObject general = new JsonObject();
        general.add("categories", byKey);
        general.add("info", data.get("info"));
        // Only lists registered in externalJsons get this entry. Its URL is a bare path without
        // the base, unlike the item URLs.
        if (externalJsons.containsKey(country)) {
            JsonArray urls = new JsonArray();
            urls.add("/jsons/" + externalJsons.get(country) + "/general.json");
            JsonObject externals = new JsonObject();
            externals.add("urls", urls);
            general.add("externaljsons", externals);
        }
        return general;
    }

    /**
     * Only id, title and urlid of each genre, plus id and title of each child, are copied. The
     * channels are left out here and served per child by subGenreChannels().
     */
    private JsonArray genreTree() {
        JsonArray tree = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("genres")) {
            JsonObject genre = element.getAsJsonObject();
            JsonObject parent = new JsonObject();
            parent.add("id", genre.get("id"));
            parent.add("title", genre.get("title"));
            parent.add("urlid", genre.get("urlid"));
            JsonArray children = new JsonArray();
            for (JsonElement childElement : genre.getAsJsonArray("children")) {
                JsonObject child = new JsonObject();
                child.add("id", childElement.getAsJsonObject().get("id"));
                child.add("title", childElement.getAsJsonObject().get("title"));
                children.add(child);
            }
            parent.add("children", children);
            tree.add(parent);
        }
        return tree;
    }

    /**
     * Walks every child of every genre and answers with the first child whose id matches, or null,
     * which gives a 404. Each channel becomes one item with a single stream and an image.thumb.url
     * taken from its "image".
     */
    private JsonArray subGenreChannels(long id, String base) {
        for (JsonElement genre : data.getAsJsonArray("genres")) {
            for (JsonElement childElement : genre.getAsJsonObject().getAsJsonArray("children")) {
                JsonObject child = childElement.getAsJsonObject();
                if (child.get("id").getAsLong() != id) continue;
                JsonArray channels = new JsonArray();
                for (JsonElement channelElement : child.getAsJsonArray("channels")) {
                    JsonObject channel = channelElement.getAsJsonObject();
                    JsonObject stream = new JsonObject();
                    stream.addProperty("stream", base + "/radio/" + channel.get("id").getAsLong());
                    JsonArray streams = new JsonArray();
                    streams.add(stream);
                    JsonObject thumb = new JsonObject();
                    thumb.add("url", channel.get("image"));
                    JsonObject image = new JsonObject();
                    image.add("thumb", thumb);
                    JsonObject item = new JsonObject();
                    item.add("id", channel.get("id"));
                    item.add("name", channel.get("name"));
                    item.add("streams", streams);
                    item.add("image", image);
                    channels.add(item);
                }
                return channels;
            }
        }
        return null;
    }

    /**
     * Lists every data genre as a subgenre of the root "26", keyed by its id as a string. The id
     * is written as a string even where the data holds a number.
     */
    private JsonObject podcastGenres() {
        JsonObject subgenres = new JsonObject();
        for (JsonElement element : data.getAsJsonArray("podcastGenres")) {
            JsonObject genre = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("name", genre.get("name"));
            item.addProperty("id", genre.get("id").getAsString());
            item.addProperty("url", "https://podcasts.apple.com/genre/id" + genre.get("id").getAsString());
            subgenres.add(genre.get("id").getAsString(), item);
        }
        JsonObject root = new JsonObject();
        root.add("subgenres", subgenres);
        JsonObject answer = new JsonObject();
        answer.add("26", root);
        return answer;
    }

    /** The genre's podcasts listed in the country, at most limit of them, in iTunes' RSS form. */
    private JsonObject topPodcasts(String country, int limit, long genreId) {
        // Only the genre with the matching id adds entries, so an unknown genre gives an empty
        // entry array rather than a 404.
        JsonArray entries = new JsonArray();
        for (JsonElement genre : data.getAsJsonArray("podcastGenres")) {
            if (genre.getAsJsonObject().get("id").getAsLong() != genreId) continue;
            for (JsonElement podcastElement : genre.getAsJsonObject().getAsJsonArray("podcasts")) {
                JsonObject podcast = podcastElement.getAsJsonObject();
                // The country from the path is lowercased before it is matched against the
                // podcast's "countries", so "/US/..." matches a podcast listing "us". Once limit
                // entries exist the rest are skipped, and a limit of 0 gives an empty feed.
                if (entries.size() >= limit || !podcast.getAsJsonArray("countries").contains(new JsonPrimitive(country.toLowerCase(Locale.ROOT)))) continue;
                JsonObject entry = new JsonObject();
                entry.add("im:name", label(podcast.get("name").getAsString()));
                JsonArray images = new JsonArray();
                images.add(label(podcast.get("image").getAsString()));
                entry.add("im:image", images);
                JsonObject attributes = new JsonObject();
                attributes.addProperty("im:id", podcast.get("id").getAsString());
                JsonObject id = new JsonObject();
                id.add("attributes", attributes);
                entry.add("id", id);
                entry.add("summary", label(podcast.get("summary").getAsString()));
                entries.add(entry);
            }
        }
        JsonObject feed = new JsonObject();
        feed.add("entry", entries);
        JsonObject answer = new JsonObject();
        answer.add("feed", feed);
        return answer;
    }

    /**
     * Wraps text in the {"label": text} object that the RSS answer uses for its values.
     */
    private static JsonObject label(String text) {
        JsonObject label = new JsonObject();
        label.addProperty("label", text);
        return label;
    }

    /**
     * Rank starts at 1 and follows data order, and fetch_id repeats the podcast id on every
     * episode. An unknown podcast gives null, which becomes a 404.
     */
    private JsonArray episodes(long podcastId, String base) {
        for (JsonElement genre : data.getAsJsonArray("podcastGenres")) {
            for (JsonElement podcastElement : genre.getAsJsonObject().getAsJsonArray("podcasts")) {
                JsonObject podcast = podcastElement.getAsJsonObject();
                if (podcast.get("id").getAsLong() != podcastId) continue;
                JsonArray episodes = new JsonArray();
                int rank = 1;
                for (JsonElement episodeElement : podcast.getAsJsonArray("episodes")) {
                    JsonObject episode = episodeElement.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.add("title", episode.get("title"));
                    item.add("id", episode.get("id"));
                    item.addProperty("rank", rank++);
                    item.addProperty("fetch_id", podcastId);
                    item.addProperty("media_url", base + "/episode/" + episode.get("id").getAsLong());
                    episodes.add(item);
                }
                return episodes;
            }
        }
        return null;
    }

    /** The music site's result page: one .track per song whose artist or title contains the keyword. */
    private String searchPage(String rawKeyword) {
        // Lowercasing both sides makes matching case-insensitive: "ROCK" matches the artist "Rock
        // Band". An empty keyword matches every song, because contains("") is true.
        String keyword = URLDecoder.decode(rawKeyword, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
        StringBuilder html = new StringBuilder("<html><body><div class=\"playlist\">\n");
        for (JsonElement element : data.getAsJsonArray("songs")) {
            JsonObject song = element.getAsJsonObject();
            String artist = song.get("artist").getAsString();
            String title = song.get("title").getAsString();
            if (!artist.toLowerCase(Locale.ROOT).contains(keyword) && !title.toLowerCase(Locale.ROOT).contains(keyword)) continue;
            long id = song.get("id").getAsLong();
            // The artist, track and mp3 links all use the song id, and data-mp3 is a relative
            // /song/<id> path that audio() serves.
            html.append("<div class=\"track\" data-id=\"").append(id).append("\" data-mp3=\"/song/").append(id)
                    .append("\"><div class=\"playlist-name\"><a href=\"/artist/").append(id).append("\">").append(artist)
                    .append("</a> <em><a href=\"/track/").append(id).append("\">").append(title).append("</a></em></div></div>\n");
        }
        return html.append("</div></body></html>").toString();
    }

    /** A radio stream is endless WAV with the channel's now-playing text as ICY metadata; songs are 3 s files, episodes last their data's seconds (3 by default). */
    private void audio(HttpExchange exchange, String kind, long id) throws IOException {
        boolean radio = kind.equals("radio");
        // The now-playing text is looked up only for radio, so an unknown channel is turned away
        // with a 404 before any audio header is sent.
        String nowPlaying = radio ? nowPlaying(id) : null;
        if (radio && nowPlaying == null) {
            send(exchange, 404, "text/plain", "no such channel");
            return;
        }
        // For a song, 176400 * 3 = 529200 bytes. For an episode whose data says 10 seconds,
        // 1764000 bytes. For radio this value only fills the header, since the loop below uses
        // Long.MAX_VALUE.
        int dataSize = radio ? 0xFFFFFFFF : SAMPLE_RATE * 4 * seconds(kind, id);
        // Metadata is interleaved only for radio, and only when the client sent "Icy-MetaData: 1".
        boolean icy = radio && "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        if (icy) exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        // A length of 0 makes HttpServer use chunked encoding with no fixed length, which the
        // endless stream needs. Finite files give the 44-byte header plus samples, for example
        // 529244 for 3 s.
        exchange.sendResponseHeaders(200, radio ? 0 : 44 + dataSize);
        // A 44-byte PCM header: a fmt chunk of size 16, format 1, 2 channels, byte rate 44100 * 4
        // and block align 4 at 16 bits. The RIFF size is the whole file minus its first 8 bytes,
        // which is 36 + dataSize.
        byte[] header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(radio ? 0xFFFFFFFF : 36 + dataSize)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII)).put("fmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 2).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 4)
                .putShort((short) 4).putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize)
                .array();
        // one cycle of a 441 Hz tone, 16-bit stereo
        byte[] cycle = new byte[400];
        // 100 frames at 44100 Hz repeat 441 times a second. Each frame writes the same sample to
        // both channels, giving 100 * 4 = 400 bytes.
        ByteBuffer samples = ByteBuffer.wrap(cycle).order(ByteOrder.LITTLE_ENDIAN);
        for (int frame = 0; frame < 100; frame++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * frame / 100));
            samples.putShort(sample).putShort(sample);
        }
        OutputStream out = exchange.getResponseBody();
        // With metaInt 0 the block is built but never written. The header goes through the same
        // writer, so its 44 bytes count toward the first 16000.
        IcyOutput body = new IcyOutput(out, icy ? META_INT : 0, "StreamTitle='" + nowPlaying + "';");
        body.write(header);
        // Sizes are whole multiples of 400, because each second is 441 * 400 bytes, so 529200
        // bytes take exactly 1323 cycles and left reaches 0. For radio the loop runs until the
        // client disconnects and a write throws, which handle catches.
        long left = radio ? Long.MAX_VALUE : dataSize;
        while (left > 0) {
            body.write(cycle);
            left -= cycle.length;
        }
        // Pushes out whatever is still buffered before handle closes the exchange.
        out.flush();
    }

    /**
     * Songs, unknown episodes and episodes without "seconds" all last 3 s. The first episode whose
     * id matches, searched across every podcast of every genre, decides.
     */
    private int seconds(String kind, long id) {
        if (kind.equals("episode")) for (JsonElement genre : data.getAsJsonArray("podcastGenres")) {
            for (JsonElement podcast : genre.getAsJsonObject().getAsJsonArray("podcasts")) {
                for (JsonElement element : podcast.getAsJsonObject().getAsJsonArray("episodes")) {
                    JsonObject episode = element.getAsJsonObject();
                    if (episode.get("id").getAsLong() == id && episode.has("seconds")) return episode.get("seconds").getAsInt();
                }
            }
        }
        return 3;
    }

    /**
     * Country lists are searched before the genre tree, so an id found in both gives the country
     * list's text. An id found in neither gives null, which makes audio() answer 404.
     */
    private String nowPlaying(long id) {
        for (Map.Entry<String, JsonElement> country : data.getAsJsonObject("countries").entrySet()) {
            for (JsonElement category : country.getValue().getAsJsonArray()) {
                for (JsonElement channel : category.getAsJsonObject().getAsJsonArray("items")) {
                    if (channel.getAsJsonObject().get("id").getAsLong() == id) return channel.getAsJsonObject().get("nowPlaying").getAsString();
                }
            }
        }
        for (JsonElement genre : data.getAsJsonArray("genres")) {
            for (JsonElement child : genre.getAsJsonObject().getAsJsonArray("children")) {
                for (JsonElement channel : child.getAsJsonObject().getAsJsonArray("channels")) {
                    if (channel.getAsJsonObject().get("id").getAsLong() == id) return channel.getAsJsonObject().get("nowPlaying").getAsString();
                }
            }
        }
        return null;
    }

    /** Writes the body, putting an ICY metadata block after every metaInt bytes when metaInt > 0. */
    private static class IcyOutput {
        private final OutputStream out;
        private final int metaInt;
        private final byte[] block;
        /**
         * Counts the audio bytes written since the last block and keeps counting across write
         * calls, so blocks fall after every metaInt bytes of the whole body rather than of each
         * buffer.
         */
        private int sinceBlock;

        IcyOutput(OutputStream out, int metaInt, String metadata) {
            this.out = out;
            this.metaInt = metaInt;
            byte[] text = metadata.getBytes(StandardCharsets.UTF_8);
            // The one length byte counts 16-byte units, rounded up. A 30-byte text gives 2, and a
            // 33-byte block whose bytes after the text stay zero.
            int length = (text.length + 15) / 16;
            block = new byte[1 + length * 16];
            block[0] = (byte) length;
            System.arraycopy(text, 0, block, 1, text.length);
        }

        void write(byte[] bytes) throws IOException {
            int offset = 0;
            while (offset < bytes.length) {
                // Writes only up to the next block boundary. After 15800 bytes, a 400-byte cycle
                // is split into 200 bytes, the block, then the last 200 bytes.
                int count = metaInt > 0 ? Math.min(bytes.length - offset, metaInt - sinceBlock) : bytes.length - offset;
                out.write(bytes, offset, count);
                offset += count;
                sinceBlock += count;
                if (metaInt > 0 && sinceBlock == metaInt) {
                    out.write(block);
                    sinceBlock = 0;
                }
            }
        }
    }

    /**
     * The key is the 32-byte SHA-256 of the passphrase, so the app must derive it the same way and
     * use the same mode, padding and IV to read general.json after base64-decoding it.
     */
    private String encrypt(String text) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The length is the UTF-8 byte count rather than the character count, so non-ASCII bodies are
     * sized correctly. The exchange is left open for handle's finally to close.
     */
    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
