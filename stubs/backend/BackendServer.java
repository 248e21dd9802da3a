/*
 * Stand-in for the school backend, which can't be had here: a small HTTP server (the JDK's
 * HttpServer with Gson) that serves the paths of AuthApi and AppApi in memory, from data.json
 * beside it. Tokens, users, conversations, messages and push tokens live only as long as it runs.
 */
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class BackendServer {

    static final class User {
        long id;
        String googleSubject, email, role, verificationStatus, username;
        Long organizationId;
    }

    static final class Data {
        /** Organization ids by their codes. */
        Map<String, Long> organizations;
        List<User> users;
        List<JsonObject> scheduleItems;
    }

    static final class Conversation {
        long id, firstUserId, secondUserId;

        boolean has(long userId) {
            return firstUserId == userId || secondUserId == userId;
        }
    }

    static final class Message {
        long id, conversationId, senderUserId;
        String senderUsername, text, sentAt;
        boolean hidden;
    }

    /** Ends a request with this HTTP status. */
    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final long TOKEN_SECONDS = 3600;

    private final Gson gson = new Gson();
    private final Data data;
    private final Map<String, Long> tokenUsers = new HashMap<>();
    private final Map<String, Instant> tokenExpiry = new HashMap<>();
    private final List<Conversation> conversations = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<Long, JsonObject> pushTokens = new HashMap<>();

    private BackendServer(Data data) {
        this.data = data;
    }

    /** Starts the server on this machine's loopback address. */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        BackendServer backend = new BackendServer(new Gson().fromJson(Files.readString(dataFile), Data.class));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", backend::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(8089, Path.of("stubs/backend/data.json"));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = route(exchange);
        } catch (HttpError e) {
            status = e.status;
            answer = Map.of("error", e.getMessage());
        } catch (RuntimeException e) { // unreadable JSON, token, number or date, or a field left out
            status = 400;
            answer = Map.of("error", String.valueOf(e.getMessage()));
        }
        byte[] body = gson.toJson(answer).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Object route(HttpExchange exchange) {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        if (route.equals("POST /api/v1/auth/google")) {
            JsonObject body = body(exchange);
            JsonObject claims = jwtPayload(text(body, "idToken"));
            return login(text(claims, "sub"), text(claims, "email"), text(body, "organizationCode"));
        }
        if (route.equals("POST /api/v1/auth/google-device")) {
            JsonObject body = body(exchange);
            return login(text(body, "googleSubject"), text(body, "email"), text(body, "organizationCode"));
        }
        User user = authenticate(exchange);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        switch (route) {
            case "GET /api/v1/auth/me":
                return user;
            case "GET /api/v1/schedules":
                return schedules(query);
            case "GET /api/v1/users/search":
                String part = query.getOrDefault("username", "").toLowerCase();
                return data.users.stream()
                        .filter(u -> u.username != null && u.username.toLowerCase().contains(part))
                        .collect(Collectors.toList());
            case "GET /api/v1/messages/conversations":
                return conversationsOf(user);
            case "POST /api/v1/messages/send":
                return send(user, body(exchange));
            case "POST /api/v1/push/tokens":
                JsonObject push = body(exchange);
                push.addProperty("userId", user.id);
                pushTokens.put(user.id, push);
                return push;
            default:
                String prefix = "GET /api/v1/messages/conversations/";
                if (route.startsWith(prefix)) {
                    return messagesOf(user, Long.parseLong(route.substring(prefix.length())));
                }
                throw new HttpError(404, "No such path: " + route);
        }
    }

    private Map<String, Object> login(String subject, String email, String organizationCode) {
        Long organizationId = data.organizations.get(String.valueOf(organizationCode));
        if (organizationId == null) {
            throw new HttpError(404, "Unknown organization code");
        }
        User user = data.users.stream().filter(u -> subject.equals(u.googleSubject)).findFirst().orElse(null);
        if (user == null) {
            user = new User();
            user.id = data.users.stream().mapToLong(u -> u.id).max().orElse(0) + 1;
            user.googleSubject = subject;
            user.email = email;
            user.role = "STUDENT";
            user.verificationStatus = "PENDING";
            user.organizationId = organizationId;
            data.users.add(user);
        } else if (user.organizationId != null && !user.organizationId.equals(organizationId)) {
            throw new HttpError(403, "User belongs to another organization");
        }
        String token = UUID.randomUUID().toString();
        tokenUsers.put(token, user.id);
        tokenExpiry.put(token, Instant.now().plusSeconds(TOKEN_SECONDS));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("tokenType", "Bearer");
        answer.put("accessToken", token);
        answer.put("expiresInSeconds", TOKEN_SECONDS);
        answer.put("usernameRequired", user.username == null);
        answer.put("user", user);
        return answer;
    }

    private User authenticate(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
        Instant expiry = tokenExpiry.get(token);
        if (expiry == null || expiry.isBefore(Instant.now())) {
            throw new HttpError(401, "Missing or expired token");
        }
        return user(tokenUsers.get(token));
    }

    /** Items matching every given query parameter, the dates as a range, in itemIndex order. */
    private List<JsonObject> schedules(Map<String, String> query) {
        LocalDate from = LocalDate.parse(query.getOrDefault("dateFrom", "0000-01-01"));
        LocalDate to = LocalDate.parse(query.getOrDefault("dateTo", "9999-12-31"));
        return data.scheduleItems.stream()
                .filter(i -> Stream.of("organizationId", "scopeType", "scopeKey")
                        .allMatch(key -> !query.containsKey(key) || query.get(key).equals(text(i, key))))
                .filter(i -> {
                    LocalDate day = LocalDate.parse(text(i, "dateValue"));
                    return !day.isBefore(from) && !day.isAfter(to);
                })
                .sorted(Comparator.comparingInt(i -> i.get("itemIndex").getAsInt()))
                .collect(Collectors.toList());
    }

    private List<Map<String, Object>> conversationsOf(User user) {
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Conversation conversation : conversations) {
            if (conversation.has(user.id)) {
                User peer = user(conversation.firstUserId == user.id ? conversation.secondUserId : conversation.firstUserId);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("conversationId", conversation.id);
                item.put("peerUserId", peer.id);
                item.put("peerUsername", peer.username);
                item.put("peerEmail", peer.email);
                answer.add(item);
            }
        }
        return answer;
    }

    private List<Message> messagesOf(User user, long conversationId) {
        conversations.stream().filter(c -> c.id == conversationId && c.has(user.id)).findFirst()
                .orElseThrow(() -> new HttpError(404, "No such conversation"));
        return messages.stream().filter(m -> m.conversationId == conversationId).collect(Collectors.toList());
    }

    private Message send(User sender, JsonObject body) {
        String username = text(body, "recipientUsername");
        User recipient = data.users.stream().filter(u -> u.username != null && u.username.equals(username))
                .findFirst().orElseThrow(() -> new HttpError(404, "No user " + username));
        Conversation conversation = conversations.stream()
                .filter(c -> c.has(sender.id) && c.has(recipient.id)).findFirst().orElse(null);
        if (conversation == null) {
            conversation = new Conversation();
            conversation.id = conversations.size() + 1;
            conversation.firstUserId = sender.id;
            conversation.secondUserId = recipient.id;
            conversations.add(conversation);
        }
        Message message = new Message();
        message.id = messages.size() + 1;
        message.conversationId = conversation.id;
        message.senderUserId = sender.id;
        message.senderUsername = sender.username;
        message.text = text(body, "text");
        message.sentAt = Instant.now().toString();
        messages.add(message);
        return message;
    }

    private User user(long id) {
        return data.users.stream().filter(u -> u.id == id).findFirst().orElseThrow();
    }

    /** The claims of a JWT; the signature is not checked. */
    private JsonObject jwtPayload(String jwt) {
        return gson.fromJson(new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), UTF_8), JsonObject.class);
    }

    private JsonObject body(HttpExchange exchange) {
        JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), UTF_8), JsonObject.class);
        return body == null ? new JsonObject() : body;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], UTF_8) : "");
            }
        }
        return query;
    }
}
