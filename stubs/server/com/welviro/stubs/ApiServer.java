/*
 * Reads song and version lines from the catalogue, then answers every path from one handler that
 * logs the request and dispatches on the first path segments. Search, featured and related lists
 * come in pages of five whose token is the next offset. A view log for a known song bumps its
 * count, and download answers with an audio address on the requesting host. Unknown paths give
 * 404, and unparsable numbers give 400.
 */
package com.welviro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's API, download and log hosts, which can't be had: one HTTP server on this
 * machine over a catalogue file. Run it alone with
 * {@code java stubs/server/com/welviro/stubs/ApiServer.java [catalogue.tsv] [port]}.
 *
 * Catalogue lines, tab-separated ('#' starts a comment):
 * {@code version <latest> <message> <redirectUri> <cancelable>} and {@code song <id> <title> <channel> <m:ss>}.
 * Every song's audio is data/song.m4a and its picture data/picture.png.
 */
public class ApiServer
{
    public static final int PAGE_SIZE = 5;

    private final HttpServer _server;
    private final File _data;
    private final List<String[]> _songs = new ArrayList<>();
    private final Map<String, Integer> _views = new HashMap<>();
    private String[] _version = {"version", "0", "", "", "true"};

    /** Each request as its path and query, followed by its Cache-Control header when it has one. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public ApiServer(int port, File catalogue, File data) throws IOException
    {
        _data = data;

        for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8))
        {
            String[] fields = line.split("\t");

            if (fields[0].equals("song"))
                _songs.add(fields);
            else if (fields[0].equals("version"))
                _version = fields;
        }

        _server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        _server.createContext("/", this::handle);
        _server.start();
    }

    public void stop()
    {
        _server.stop(0);
    }

    /** How many times the log host was told of the song. */
    public synchronized int views(String id)
    {
        return _views.getOrDefault(id, 0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String cacheControl = exchange.getRequestHeaders().getFirst("Cache-Control");
        requests.add(exchange.getRequestURI() + (cacheControl != null ? " " + cacheControl : ""));

        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String area = path.length > 1 ? path[1] : "";
        String action = path.length > 2 ? path[2] : "";
        String arg = path.length > 3 ? path[3] : "";

        try
        {
            if (area.equals("api") && action.equals("check"))
                json(exchange, check(Integer.parseInt(path[4])));
            else if (area.equals("api") && action.equals("search"))
                search(exchange, host, query.getOrDefault("q", "").toLowerCase(), query.getOrDefault("pageToken", ""));
            else if (area.equals("api") && action.equals("featured"))
                json(exchange, page(host, _songs, Integer.parseInt(query.getOrDefault("offset", "0"))));
            else if (area.equals("api") && action.equals("related") && song(arg) != null)
                related(exchange, host, song(arg));
            else if (area.equals("log") && song(query.get("v")) != null)
            {
                synchronized (this)
                {
                    _views.merge(query.get("v"), 1, Integer::sum);
                }
                json(exchange, "{\"code\":200}");
            }
            else if (area.equals("download"))
                send(exchange, 200, "text/plain", (song(action) != null ? host + "/audio/" + action + ".m4a" : "").getBytes(StandardCharsets.UTF_8));
            else if (area.equals("audio") && song(action.replace(".m4a", "")) != null)
                send(exchange, 200, "audio/mp4", Files.readAllBytes(new File(_data, "song.m4a").toPath()));
            else if (area.equals("picture") && song(action.replace(".png", "")) != null)
                send(exchange, 200, "image/png", Files.readAllBytes(new File(_data, "picture.png").toPath()));
            else
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        catch (NumberFormatException ex)
        {
            send(exchange, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A message for every version below the latest, none otherwise. */
    private String check(int version)
    {
        if (version >= Integer.parseInt(_version[1]))
            return "{\"code\":200}";

        return String.format("{\"code\":200,\"message\":{\"id\":\"1\",\"versionId\":%s,\"message\":%s,\"redirectUri\":%s,\"language\":\"en\",\"cancelable\":%s}}",
                quote(_version[1]), quote(_version[2]), quote(_version[3]), Boolean.parseBoolean(_version[4]));
    }

    /** Songs whose title or channel holds the key; the page token is the offset of the next page. */
    private void search(HttpExchange exchange, String host, String key, String pageToken) throws IOException
    {
        List<String[]> found = new ArrayList<>();

        for (String[] song : _songs)
        {
            if (song[2].toLowerCase().contains(key) || song[3].toLowerCase().contains(key))
                found.add(song);
        }

        json(exchange, page(host, found, pageToken.equals("") ? 0 : Integer.parseInt(pageToken)));
    }

    /** The other songs of the same channel. */
    private void related(HttpExchange exchange, String host, String[] of) throws IOException
    {
        List<String[]> found = new ArrayList<>();

        for (String[] song : _songs)
        {
            if (song[3].equals(of[3]) && !song[1].equals(of[1]))
                found.add(song);
        }

        json(exchange, page(host, found, 0));
    }

    private String page(String host, List<String[]> songs, int offset)
    {
        StringBuilder items = new StringBuilder();
        int end = Math.min(songs.size(), offset + PAGE_SIZE);

        for (int i = offset; i < end; i++)
        {
            String[] song = songs.get(i);
            items.append(items.length() > 0 ? "," : "").append(String.format(
                    "{\"id\":%s,\"title\":%s,\"channel\":%s,\"picture\":%s,\"duration\":%s}",
                    quote(song[1]), quote(song[2]), quote(song[3]), quote(host + "/picture/" + song[1] + ".png"), quote(song[4])));
        }

        return String.format("{\"items\":[%s],\"pageToken\":\"%d\"}", items, Math.max(offset, end));
    }

    private String[] song(String id)
    {
        for (String[] song : _songs)
        {
            if (song[1].equals(id))
                return song;
        }

        return null;
    }

    private static Map<String, String> query(String raw)
    {
        Map<String, String> query = new HashMap<>();

        if (raw != null)
        {
            for (String pair : raw.split("&"))
            {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }

        return query;
    }

    private static String quote(String text)
    {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void json(HttpExchange exchange, String body) throws IOException
    {
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);

        try (OutputStream output = exchange.getResponseBody())
        {
            output.write(body);
        }
    }

    public static void main(String[] args) throws IOException
    {
        File catalogue = new File(args.length > 0 ? args[0] : "stubs/server/data/catalogue.tsv");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;

        new ApiServer(port, catalogue, new File("stubs/server/data"));
        System.out.println("API server on http://localhost:" + port + "/ over " + catalogue);
    }
}
