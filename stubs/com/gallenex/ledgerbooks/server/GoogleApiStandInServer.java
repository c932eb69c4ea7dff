// Stand-in for Google's Gmail and Drive servers: a small HTTP server on 127.0.0.1 that serves the
// REST calls google-api-services-gmail and -drive make for this app. Drafts are kept in
// <dir>/gmail/drafts, sent messages in <dir>/gmail/outbox (<message id>.eml, raw RFC 822),
// Drive files in <dir>/drive (<id>.json metadata, <id>.data content). Requests need
// "Authorization: Bearer " + GoogleAuthUtil.TOKEN_PREFIX + account name.
package com.gallenex.ledgerbooks.server;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.gmail.model.Draft;
import com.google.api.services.gmail.model.Message;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.zip.GZIPInputStream;
import java.util.regex.Pattern;

/**
 * Every request is routed while holding the server's lock, so calls run one at a time even though
 * two pool threads accept them. The text after the token prefix is taken as the account name and
 * the token is never validated, unlike the real Gmail and Drive services, which reject tokens they
 * did not issue.
 */
public class GoogleApiStandInServer {

    /**
     * Request bodies and uploads over 16 MiB get a 413 here, whereas Drive accepts files far
     * larger than this.
     */
    private static final int MAX_BODY = 16 * 1024 * 1024;
    private static final int MAX_UPLOADS = 16;
    private static final String DEFAULT_FILE_FIELDS = "kind,id,name,mimeType";
    /**
     * Only drafts.create and drafts.send are served. Any other Gmail call, such as messages.send
     * or drafts.list, falls through to the 404 at the end of route, though Gmail itself provides
     * these methods.
     */
    private static final Pattern GMAIL = Pattern.compile("/gmail/v1/users/([^/]+)/drafts(/send)?");
    private static final Pattern DRIVE_FILE = Pattern.compile("/(?:download/)?drive/v3/files/([^/]+)");

    private final java.io.File drafts;
    private final java.io.File outbox;
    private final java.io.File drive;
    private final JsonFactory json = JacksonFactory.getDefaultInstance();
    private final Map<String, Upload> uploads = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private long lastId;
    private long lastCreated;

    private static class Upload {
        File metadata;
        String fields;
        String contentType;
        long total = -1;
        ByteArrayOutputStream content = new ByteArrayOutputStream();
    }

    private static class HttpError extends Exception {
        final int code;
        final String reason;

        HttpError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }

    public GoogleApiStandInServer(java.io.File dir) {
        drafts = new java.io.File(dir, "gmail/drafts");
        outbox = new java.io.File(dir, "gmail/outbox");
        drive = new java.io.File(dir, "drive");
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public synchronized void start(int port) throws IOException {
        Files.createDirectories(drafts.toPath());
        Files.createDirectories(outbox.toPath());
        Files.createDirectories(drive.toPath());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        executor = Executors.newFixedThreadPool(2);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The clients' root URL, for Gmail.Builder / Drive.Builder setRootUrl. */
    public String rootUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public java.io.File outboxDir() {
        return outbox;
    }

    /** The sent messages (.eml), oldest first. */
    public List<java.io.File> outbox() {
        java.io.File[] sent = outbox.listFiles((d, name) -> name.endsWith(".eml"));
        List<java.io.File> list = new ArrayList<>(Arrays.asList(sent == null ? new java.io.File[0] : sent));
        Collections.sort(list);
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Object result;
            synchronized (this) {
                result = route(exchange);
            }
            if (result instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) result);
            } else if (result instanceof GenericJson) {
                send(exchange, 200, "application/json; charset=UTF-8", json.toByteArray(result));
            } else {
                exchange.sendResponseHeaders(result == null ? 204 : (Integer) result, -1);
            }
        } catch (HttpError e) {
            String body = "{\"error\":{\"code\":" + e.code + ",\"message\":" + json.toString(e.getMessage())
                    + ",\"errors\":[{\"domain\":\"global\",\"reason\":" + json.toString(e.reason)
                    + ",\"message\":" + json.toString(e.getMessage()) + "}]}}";
            send(exchange, e.code, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Returns byte[] (media), a GenericJson, null (204) or an Integer status with no body. */
    private Object route(HttpExchange exchange) throws IOException, HttpError {
        String account = account(exchange);
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Matcher gmail = GMAIL.matcher(path);
        Matcher file = DRIVE_FILE.matcher(path);
        if (method.equals("POST") && gmail.matches()) {
            if (!gmail.group(1).equals("me") && !gmail.group(1).equals(account)) {
                throw new HttpError(403, "forbidden", "Delegation denied for " + account);
            }
            Draft draft = json.fromInputStream(body(exchange), Draft.class);
            return gmail.group(2) == null ? createDraft(draft) : sendDraft(draft);
        } else if (path.equals("/upload/drive/v3/files")) {
            return upload(exchange, method, query);
        } else if (method.equals("GET") && path.equals("/drive/v3/files")) {
            return list(query);
        } else if (file.matches()) {
            String id = file.group(1);
            File metadata = metadata(id);
            if (method.equals("GET") && "media".equals(query.get("alt"))) {
                return Files.readAllBytes(new java.io.File(drive, id + ".data").toPath());
            } else if (method.equals("GET")) {
                return select(metadata, query.getOrDefault("fields", DEFAULT_FILE_FIELDS));
            } else if (method.equals("DELETE")) {
                Files.delete(new java.io.File(drive, id + ".data").toPath());
                Files.delete(new java.io.File(drive, id + ".json").toPath());
                return null;
            }
        }
        throw new HttpError(404, "notFound", "Not found: " + method + " " + path);
    }

    private String account(HttpExchange exchange) throws HttpError {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String prefix = "Bearer " + GoogleAuthUtil.TOKEN_PREFIX;
        if (auth == null || !auth.startsWith(prefix) || auth.length() == prefix.length()) {
            throw new HttpError(401, "authError", "Request had invalid authentication credentials.");
        }
        return auth.substring(prefix.length());
    }

    private Draft createDraft(Draft draft) throws IOException, HttpError {
        if (draft.getMessage() == null || draft.getMessage().getRaw() == null) {
            throw new HttpError(400, "invalidArgument", "Missing draft message");
        }
        String messageId = newId();
        Files.write(new java.io.File(drafts, "r" + messageId + ".eml").toPath(), draft.getMessage().decodeRaw());
        return new Draft().setId("r" + messageId).setMessage(new Message().setId(messageId)
                .setThreadId(messageId).setLabelIds(Collections.singletonList("DRAFT")));
    }

    private Message sendDraft(Draft draft) throws IOException, HttpError {
        java.io.File stored = new java.io.File(drafts, draft.getId() + ".eml");
        if (draft.getId() == null || !draft.getId().startsWith("r") || !stored.isFile()) {
            throw new HttpError(404, "notFound", "Requested entity was not found.");
        }
        String messageId = draft.getId().substring(1);
        Files.move(stored.toPath(), new java.io.File(outbox, messageId + ".eml").toPath());
        return new Message().setId(messageId).setThreadId(messageId)
                .setLabelIds(Collections.singletonList("SENT"));
    }

    private Object upload(HttpExchange exchange, String method, Map<String, String> query)
            throws IOException, HttpError {
        String type = query.get("uploadType");
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (method.equals("POST") && "multipart".equals(type) && contentType != null
                && contentType.startsWith("multipart/related")) {
            String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            List<byte[]> parts = parts(body(exchange), ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
            if (parts.size() != 2) {
                throw new HttpError(400, "badContent", "Expected metadata and media parts");
            }
            File metadata = json.createJsonParser(new java.io.ByteArrayInputStream(partBody(parts.get(0))),
                    StandardCharsets.UTF_8).parse(File.class);
            return create(metadata, partType(parts.get(1)), partBody(parts.get(1)), query.get("fields"));
        } else if (method.equals("POST") && "resumable".equals(type)) {
            if (uploads.size() >= MAX_UPLOADS) {
                throw new HttpError(429, "rateLimitExceeded", "Too many open uploads");
            }
            byte[] body = readAll(exchange);
            Upload upload = new Upload();
            upload.metadata = body.length == 0 ? new File()
                    : json.createJsonParser(new java.io.ByteArrayInputStream(body), StandardCharsets.UTF_8).parse(File.class);
            upload.fields = query.get("fields");
            upload.contentType = exchange.getRequestHeaders().getFirst("X-Upload-Content-Type");
            String uploadId = UUID.randomUUID().toString();
            uploads.put(uploadId, upload);
            exchange.getResponseHeaders().set("Location",
                    "http://127.0.0.1:" + port() + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            return 200;
        } else if (method.equals("PUT") && "resumable".equals(type) && uploads.containsKey(query.get("upload_id"))) {
            Upload upload = uploads.get(query.get("upload_id"));
            Matcher range = Pattern.compile("bytes (?:(\\d+)-\\d+|\\*)/(\\d+|\\*)")
                    .matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Range")));
            byte[] chunk = readAll(exchange);
            if (range.matches() && range.group(1) != null && Long.parseLong(range.group(1)) != upload.content.size()) {
                throw new HttpError(400, "badContent", "Chunk does not start at " + upload.content.size());
            }
            if (upload.content.size() + chunk.length > MAX_BODY) {
                throw new HttpError(413, "uploadTooLarge", "Upload too large");
            }
            upload.content.write(chunk);
            if (range.matches() && !range.group(2).equals("*")) {
                upload.total = Long.parseLong(range.group(2));
            } else if (!range.matches()) {
                upload.total = upload.content.size();
            }
            if (upload.total != upload.content.size()) {
                if (upload.content.size() > 0) {
                    exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.content.size() - 1));
                }
                return 308;
            }
            uploads.remove(query.get("upload_id"));
            return create(upload.metadata, upload.contentType, upload.content.toByteArray(), upload.fields);
        }
        throw new HttpError(400, "badRequest", "Unsupported upload: " + method + " uploadType=" + type);
    }

    private File create(File metadata, String mediaType, byte[] content, String fields) throws IOException {
        String id = "1" + UUID.randomUUID().toString().replace("-", "");
        lastCreated = Math.max(System.currentTimeMillis(), lastCreated + 1);
        DateTime now = new DateTime(false, lastCreated, 0);
        metadata.setId(id).setKind("drive#file").setCreatedTime(now).setModifiedTime(now)
                .setSize((long) content.length);
        if (metadata.getName() == null) {
            metadata.setName("Untitled");
        }
        if (metadata.getMimeType() == null) {
            metadata.setMimeType(mediaType == null ? "application/octet-stream" : mediaType);
        }
        Files.write(new java.io.File(drive, id + ".data").toPath(), content);
        Files.write(new java.io.File(drive, id + ".json").toPath(), json.toByteArray(metadata));
        return select(metadata, fields == null ? DEFAULT_FILE_FIELDS : fields);
    }

    private File metadata(String id) throws IOException, HttpError {
        java.io.File stored = new java.io.File(drive, id + ".json");
        if (id.contains(".") || !stored.isFile()) {
            throw new HttpError(404, "notFound", "File not found: " + id + ".");
        }
        try (InputStream in = Files.newInputStream(stored.toPath())) {
            return json.fromInputStream(in, File.class);
        }
    }

    private FileList list(Map<String, String> query) throws IOException, HttpError {
        // Drive's files.list filters by the search query in q, while this stub rejects any q with
        // a 400 instead of filtering.
        if (query.containsKey("q")) {
            throw new HttpError(400, "invalid", "The stand-in does not support q");
        }
        int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "100"));
        // pageToken here is a plain decimal offset into the sorted list, whereas Drive's page
        // tokens are opaque strings. A token that is not a number throws NumberFormatException,
        // which handle turns into a 500.
        int start = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        if (pageSize < 1 || pageSize > 1000 || start < 0) {
            throw new HttpError(400, "invalid", "Invalid pageSize or pageToken");
        }
        List<File> files = new ArrayList<>();
        java.io.File[] stored = drive.listFiles((d, name) -> name.endsWith(".json"));
        // Files exist only in the drive space here. A spaces value without drive, such as
        // appDataFolder alone, lists nothing, where Drive would list that space's files.
        if (Arrays.asList(query.getOrDefault("spaces", "drive").split(",")).contains("drive") && stored != null) {
            Arrays.sort(stored);
            for (java.io.File f : stored) {
                files.add(metadata(f.getName().substring(0, f.getName().length() - 5)));
            }
        }
        String orderBy = query.get("orderBy");
        Comparator<File> order = null;
        // Only createdTime, modifiedTime and name are accepted, each optionally followed by desc.
        // Other Drive sort keys, such as folder, starred or recency, give a 400 here.
        for (String key : orderBy == null ? new String[0] : orderBy.split(",")) {
            String[] words = key.trim().split("\\s+");
            Comparator<File> c;
            if (words[0].equals("createdTime")) {
                c = Comparator.comparingLong(f -> f.getCreatedTime().getValue());
            } else if (words[0].equals("modifiedTime")) {
                c = Comparator.comparingLong(f -> f.getModifiedTime().getValue());
            } else if (words[0].equals("name")) {
                c = Comparator.comparing(File::getName);
            } else {
                throw new HttpError(400, "invalid", "Invalid orderBy key: " + words[0]);
            }
            if (words.length > 1 && words[1].equalsIgnoreCase("desc")) {
                c = c.reversed();
            }
            order = order == null ? c : order.thenComparing(c);
        }
        if (order != null) {
            files.sort(order);
        }
        FileList result = new FileList().setKind("drive#fileList").setIncompleteSearch(false)
                .setFiles(new ArrayList<>(files.subList(Math.min(start, files.size()),
                        Math.min(start + pageSize, files.size()))));
        if (start + pageSize < files.size()) {
            result.setNextPageToken(String.valueOf(start + pageSize));
        }
        return select(result, query.getOrDefault("fields",
                "kind,incompleteSearch,nextPageToken,files(" + DEFAULT_FILE_FIELDS + ")"));
    }

    /** Partial response: keeps the fields named in "a,b,c(d,e)" ("*" keeps all). */
    @SuppressWarnings("unchecked")
    private <T extends GenericJson> T select(T full, String fields) {
        // Only comma lists with one parenthesised sub-list per key are parsed. Google's slash
        // form, such as files/name, becomes a single key that no field matches, so nothing is kept
        // for it.
        Map<String, String> selected = new LinkedHashMap<>();
        int depth = 0;
        int from = 0;
        for (int i = 0; i <= fields.length(); i++) {
            char c = i < fields.length() ? fields.charAt(i) : ',';
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == ',' && depth == 0) {
                String item = fields.substring(from, i).trim();
                int paren = item.indexOf('(');
                selected.put(paren < 0 ? item : item.substring(0, paren).trim(),
                        paren < 0 ? null : item.substring(paren + 1, item.lastIndexOf(')')));
                from = i + 1;
            }
        }
        if (selected.containsKey("*")) {
            return full;
        }
        T out;
        try {
            out = (T) full.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, String> e : selected.entrySet()) {
            Object value = full.get(e.getKey());
            if (value instanceof List && e.getValue() != null) {
                List<Object> items = new ArrayList<>();
                for (Object item : (List<Object>) value) {
                    items.add(item instanceof GenericJson ? select((GenericJson) item, e.getValue()) : item);
                }
                value = items;
            }
            if (value != null) {
                out.set(e.getKey(), value);
            }
        }
        return out;
    }

    private synchronized String newId() {
        lastId = Math.max(System.currentTimeMillis() * 1000, lastId + 1);
        return String.format("%016x", lastId);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static InputStream body(HttpExchange exchange) throws IOException, HttpError {
        return new java.io.ByteArrayInputStream(readAll(exchange));
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException, HttpError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        InputStream in = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            if (out.size() > MAX_BODY) {
                throw new HttpError(413, "uploadTooLarge", "Request too large");
            }
        }
        return out.toByteArray();
    }

    /** The parts between the boundary lines of a multipart body (each with its headers). */
    private static List<byte[]> parts(InputStream in, byte[] boundary) throws IOException {
        byte[] body = in.readAllBytes();
        List<byte[]> parts = new ArrayList<>();
        int start = -1;
        for (int i = 0; i + boundary.length <= body.length; i++) {
            if (Arrays.equals(body, i, i + boundary.length, boundary, 0, boundary.length)
                    && (i == 0 || body[i - 1] == '\n')) {
                if (start >= 0) {
                    int end = i - (i >= 2 && body[i - 2] == '\r' ? 2 : 1);
                    parts.add(Arrays.copyOfRange(body, start, Math.max(start, end)));
                }
                int eol = i + boundary.length;
                while (eol < body.length && body[eol] != '\n') {
                    eol++;
                }
                start = eol + 1;
                i = eol;
            }
        }
        return parts;
    }

    private static int headerEnd(byte[] part) {
        String text = new String(part, StandardCharsets.ISO_8859_1);
        int crlf = text.indexOf("\r\n\r\n");
        int lf = text.indexOf("\n\n");
        return crlf >= 0 && (lf < 0 || crlf < lf) ? crlf + 4 : lf >= 0 ? lf + 2 : 0;
    }

    private static byte[] partBody(byte[] part) {
        return Arrays.copyOfRange(part, headerEnd(part), part.length);
    }

    private static String partType(byte[] part) {
        for (String line : new String(part, 0, headerEnd(part), StandardCharsets.ISO_8859_1).split("\r?\n")) {
            if (line.toLowerCase().startsWith("content-type:")) {
                return line.substring("content-type:".length()).trim();
            }
        }
        return null;
    }
}
