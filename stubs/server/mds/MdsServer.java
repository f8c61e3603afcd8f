// Stand-in for the data service (MDS REST), which can't be had here: a small working replacement on
// the JDK's com.sun.net.httpserver. It reports API version 3, logs in the users given on its command
// line with a new random token each, and serves the data file to holders of a token it issued.
//
// Run: java stubs/server/mds/MdsServer.java <data file> <user:password>... [--port 8123]
package mds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MdsServer {
    private final HttpServer mServer;
    private final Path mDataFile;
    private final Map<String, String> mUsers;
    private final Set<String> mTokens = Collections.synchronizedSet(new HashSet<String>());
    private final int mApiVersion;

    public MdsServer(int port, Path dataFile, Map<String, String> users, int apiVersion) throws IOException {
        mDataFile = dataFile;
        mUsers = users;
        mApiVersion = apiVersion;
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/MDSREST/api/version", ex -> send(ex, 200, "{\"versionNumber\": " + mApiVersion + "}"));
        mServer.createContext("/MDSREST/login", this::login);
        mServer.createContext("/MDSREST/newissues/getall", this::getAll);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void login(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String credentials = null;
        if (auth != null && auth.startsWith("Basic ")) {
            try {
                credentials = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
                // not Base64: no credentials
            }
        }
        int colon = credentials == null ? -1 : credentials.indexOf(':');
        if (colon < 0 || !credentials.substring(colon + 1).equals(mUsers.get(credentials.substring(0, colon)))) {
            send(ex, 401, "Invalid username or password");
            return;
        }
        String token = UUID.randomUUID().toString();
        mTokens.add(token);
        send(ex, 200, "{\"token\": \"" + token + "\"}");
    }

    private void getAll(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Token ") || !mTokens.contains(auth.substring(6).trim())) {
            send(ex, 401, "Invalid or expired token");
            return;
        }
        send(ex, 200, new String(Files.readAllBytes(mDataFile), StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", code == 200 ? "application/json" : "text/plain");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 8123;
        Path dataFile = null;
        Map<String, String> users = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port") && i + 1 < args.length) {
                port = Integer.parseInt(args[++i]);
            } else if (dataFile == null) {
                dataFile = Paths.get(args[i]);
            } else if (args[i].contains(":")) {
                users.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
            }
        }
        if (dataFile == null || !Files.isReadable(dataFile) || users.isEmpty()) {
            System.err.println("Usage: java MdsServer.java <data file> <user:password>... [--port 8123]");
            System.exit(2);
        }
        new MdsServer(port, dataFile, users, 3);
        System.out.println("MDS stand-in on http://localhost:" + port + " serving " + dataFile + " to " + users.keySet());
    }
}
