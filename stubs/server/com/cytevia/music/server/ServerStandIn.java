/*
 * Stands in for the servers the app names: the lyric search and download (lyrics.kugou.com), the
 * online music API (tingapi.ting.baidu.com: song info, chart, search) and its audio files, the
 * artist photos (artist-cdn.example) and the update JSON and APK (updates.example). One HTTP
 * server on 127.0.0.1, reached as the JVM's HTTP proxy, so requests keep their hosts; it answers
 * by path from the files of a folder ({@link #FILES} by default): music/ (tagged audio), lyric/ (.lrc), artist/
 * (images named after the artist), update/ (NAME.properties and the APK it names).
 */
package com.cytevia.music.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public final class ServerStandIn {
    public static final File FILES = new File("stubs/server/files");
    private static File root;
    private static HttpServer server;

    private ServerStandIn() {
    }

    public static int start() throws IOException {
        return start(FILES);
    }

    /** Starts the server on the files of folder and makes it the JVM's HTTP proxy; returns its port. */
    public static synchronized int start(File folder) throws IOException {
        root = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ServerStandIn::handle);
        server.start();
        int port = server.getAddress().getPort();
        // Only the http proxy properties are set, so the JVM sends https requests straight to
        // their hosts and not to this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void handle(HttpExchange ex) throws IOException {
        Object body;
        try {
            body = answer(ex.getRequestURI().getRawPath(), query(ex.getRequestURI().getRawQuery()),
                    "http://" + ex.getRequestHeaders().getFirst("Host"));
        } catch (Exception e) {
            body = null;
        }
        byte[] bytes = body instanceof File ? Files.readAllBytes(((File) body).toPath())
                : body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A File to send, a JSON object or text, or null for "not found". */
    private static Object answer(String path, Map<String, String> q, String base) throws Exception {
        String[] p = path.split("/");
        if (path.equals("/search")) {
            return lyricCandidates(q.get("keyword"), q.get("duration"));
        } else if (path.equals("/download")) {
            File lrc = lyricById(q.get("id"));
            return lrc == null || !key(lrc).equals(q.get("accesskey")) ? null
                    : new JSONObject().put("status", 200).put("fmt", "lrc").put("content",
                    Base64.getEncoder().encodeToString(Files.readAllBytes(lrc.toPath())));
        } else if (path.equals("/v1/restserver/ting")) {
            return music(q, base);
        } else if (p.length == 3 && p[1].equals("update") && p[2].endsWith(".json")) {
            File props = new File(new File(root, "update"), decode(p[2]).replace(".json", ".properties"));
            return props.isFile() ? version(props, base) : null;
        } else if (p.length == 3 && (p[1].equals("music") || p[1].equals("lyric") || p[1].equals("update"))) {
            File f = new File(new File(root, p[1]), decode(p[2]));
            return f.isFile() ? f : null;
        } else if (p.length == 4 && p[1].equals("artist")) {
            return image(decode(p[2]));
        }
        return null;
    }

    private static Object music(Map<String, String> q, String base) throws Exception {
        List<Song> songs = songs();
        String method = String.valueOf(q.get("method"));
        if (method.equals("baidu.ting.song.getInfo")) {
            int id = Integer.parseInt(q.get("songid"));
            if (id < 1 || id > songs.size()) {
                return new JSONObject().put("error_code", 22005);
            }
            Song s = songs.get(id - 1);
            JSONObject link = new JSONObject().put("file_link", base + "/music/" + encode(s.file.getName()))
                    .put("file_size", s.file.length()).put("file_duration", s.seconds);
            return new JSONObject().put("songinfo", s.json(base, "song_id", "title", "author"))
                    .put("songurl", new JSONObject().put("url", new JSONArray().put(link)));
        } else if (method.equals("baidu.ting.billboard.billList")) {
            int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
            int size = Integer.parseInt(q.getOrDefault("size", "50"));
            JSONArray list = new JSONArray();
            for (int i = offset; i < songs.size() && i < offset + size; i++) {
                list.put(songs.get(i).json(base, "song_id", "title", "author"));
            }
            return new JSONObject().put("song_list", list).put("error_code", 22000);
        } else if (method.equals("baidu.ting.search.catalogSug")) {
            JSONArray list = new JSONArray();
            for (Song s : songs) {
                if (matches(s.title + " " + s.artist, q.get("query"))) {
                    list.put(new JSONObject().put("songid", s.id).put("songname", s.title).put("artistname", s.artist));
                }
            }
            return new JSONObject().put("song", list).put("error_code", 22000);
        }
        return null;
    }

    /** The .lrc files whose names hold every word of the keyword, nearest in length first. */
    private static JSONObject lyricCandidates(String keyword, String duration) throws Exception {
        long ms;
        try {
            ms = Long.parseLong(duration);
        } catch (NumberFormatException e) {
            ms = 0;
        }
        List<File> found = new ArrayList<>();
        for (File f : files("lyric")) {
            if (matches(f.getName(), keyword)) {
                found.add(f);
            }
        }
        final long target = ms;
        found.sort((a, b) -> Long.compare(Math.abs(length(a) - target), Math.abs(length(b) - target)));
        JSONArray list = new JSONArray();
        for (File f : found) {
            String name = f.getName();
            list.put(new JSONObject().put("id", crc(name.getBytes(StandardCharsets.UTF_8))).put("accesskey", key(f))
                    .put("song", name.substring(0, name.length() - 4)).put("duration", length(f)));
        }
        return new JSONObject().put("status", 200).put("keyword", keyword).put("candidates", list);
    }

    private static File lyricById(String id) throws IOException {
        for (File f : files("lyric")) {
            if (crc(f.getName().getBytes(StandardCharsets.UTF_8)).equals(id)) {
                return f;
            }
        }
        return null;
    }

    private static String key(File f) throws IOException {
        return crc(Files.readAllBytes(f.toPath())).toUpperCase();
    }

    /** The time of the last timed line of an .lrc file, in ms. */
    private static long length(File lrc) {
        Matcher m;
        try {
            m = Pattern.compile("\\[(\\d+):(\\d+)\\.(\\d+)]")
                    .matcher(new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return 0;
        }
        long last = 0;
        while (m.find()) {
            last = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000
                    + Long.parseLong(m.group(3)) * 10;
        }
        return last;
    }

    private static File image(String artist) throws IOException {
        for (File f : files("artist")) {
            if (f.getName().startsWith(artist + ".")) {
                return f;
            }
        }
        return null;
    }

    /** The version JSON computed from update/NAME.properties and the APK it names. */
    private static JSONObject version(File props, String base) throws Exception {
        Properties v = new Properties();
        try (FileInputStream in = new FileInputStream(props)) {
            v.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        File apk = new File(props.getParentFile(), v.getProperty("apk"));
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath()))) {
            md5.append(String.format("%02x", b));
        }
        return new JSONObject().put("versionCode", Integer.parseInt(v.getProperty("versionCode")))
                .put("versionName", v.getProperty("versionName")).put("url", base + "/update/" + encode(apk.getName()))
                .put("size", apk.length()).put("md5", md5).put("message", v.getProperty("message"));
    }

    private static boolean matches(String text, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return false;
        }
        for (String word : keyword.toLowerCase().trim().split("\\s+")) {
            if (!text.toLowerCase().contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** The audio files of music/, sorted by name; a song's id is its place in the list, from 1. */
    private static List<Song> songs() throws Exception {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        List<Song> songs = new ArrayList<>();
        for (File f : files("music")) {
            songs.add(new Song(songs.size() + 1, f));
        }
        return songs;
    }

    private static final class Song {
        final int id;
        final File file;
        final String title, artist;
        final int seconds;

        Song(int id, File file) throws Exception {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTag();
            this.id = id;
            this.file = file;
            this.title = tag.getFirst(FieldKey.TITLE);
            this.artist = tag.getFirst(FieldKey.ARTIST);
            this.seconds = audio.getAudioHeader().getTrackLength();
        }

        /** The song under the given key names, with its .lrc address when lyric/ has one. */
        JSONObject json(String base, String id, String title, String artist) throws Exception {
            JSONObject o = new JSONObject().put(id, this.id).put(title, this.title).put(artist, this.artist)
                    .put("file_duration", seconds);
            File lrc = new File(new File(root, "lyric"), this.artist + " - " + this.title + ".lrc");
            return lrc.exists() ? o.put("lrclink", base + "/lyric/" + encode(lrc.getName())) : o;
        }
    }

    private static File[] files(String dir) {
        File[] files = new File(root, dir).listFiles();
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }

    private static String crc(byte[] bytes) {
        CRC32 crc = new CRC32();
        crc.update(bytes);
        return Long.toString(crc.getValue());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(pair.substring(0, i), decode(pair.substring(i + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }
}
