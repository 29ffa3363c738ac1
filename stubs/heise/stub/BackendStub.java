/*
 * Stand-in for the app's backend: made-up data, answers computed from the request. Billing answers unpaid;
 * only tests mark a transaction paid. Answers to paths in held wait.
 */
package heise.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendStub
{
    /** Product, issue, title; oldest first. */
    static final String[][] ISSUES = {{"ix", "ix11", "Kubernetes"}, {"ct", "ct24", "Linux Server sicher"}, {"ct", "ct25", "Notebooks"},
            {"ix", "ix12", "Linux Container sicher"}, {"ct", "ct26", "Linux Desktop"}};
    static final String PRODUCTS = "ix,ct";
    static final Map<String, String> PAGES = Map.of("hilfe", "Hilfe", "hilfe/faq", "FAQ", "hilfe/kontakt", "Kontakt");
    static final Map<String, List<String>> GROUPS = Map.of("abonnent", List.of("Sonderheft", "Neu", "Heft"),
            "einzelheft", List.of("Abo", "Neu"));
    static final Map<String, Integer> OK = Map.of("status", 200);
    static final ObjectMapper JSON = new ObjectMapper();

    public final Map<String, String> paid = new ConcurrentHashMap<>();
    public final Set<String> held = ConcurrentHashMap.newKeySet();
    final Map<String, Set<Object>> bookmarks = new ConcurrentHashMap<>();
    final Set<String> pushTokens = ConcurrentHashMap.newKeySet();
    final HttpServer server;

    public BackendStub(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException
    {
        System.out.println("Backend stand-in at " + new BackendStub(Integer.parseInt(args[0])).url());
    }

    void handle(HttpExchange http) throws IOException
    {
        String path = http.getRequestURI().getPath().replaceFirst("^/(zsdb/4|digimag)/", "");
        Map<String, String> q = new HashMap<>();
        for (String pair : (http.getRequestURI().getRawQuery() + "&" + new String(http.getRequestBody().readAllBytes(), UTF_8)).split("&"))
            q.merge(pair.split("=")[0], URLDecoder.decode((pair + "=").split("=", -1)[1], UTF_8), (a, b) -> a + "," + b);
        while (held.contains(path))
            LockSupport.parkNanos(10_000_000);
        int status = 200;
        Object body;
        try
        {
            body = answer(path, q);
        }
        catch (IllegalStateException e)
        {
            body = Map.of("status", status = Integer.parseInt(e.getMessage().substring(0, 3)), "message", e.getMessage());
        }
        byte[] out = body instanceof String xml ? xml.getBytes(UTF_8) : JSON.writeValueAsBytes(body);
        http.sendResponseHeaders(status, out.length);
        http.getResponseBody().write(out);
        http.close();
    }

    static void check(boolean ok, String message)
    {
        if (!ok)
            throw new IllegalStateException(message);
    }

    record Meta(String productId, String issueId, String title, String cover)
    {
    }

    /** Newest first. */
    static List<Meta> issues(Map<String, String> q, String products)
    {
        List<Meta> found = new ArrayList<>();
        for (String[] i : ISSUES)
            if (Arrays.asList(String.valueOf(products).split(",")).contains(i[0]))
                found.add(0, new Meta(i[0], i[1], i[2], "1".equals(q.get("images")) ? "covers/" + i[1] + "-" + q.get("type") + ".jpg" : null));
        check(!found.isEmpty(), "404 unknown product");
        return found;
    }

    Object answer(String path, Map<String, String> q) throws IOException
    {
        Set<Object> marks = bookmarks.get(String.valueOf(q.get("token")));
        List<String> group = GROUPS.get(String.valueOf(q.get("group")));
        switch (path)
        {
            case "setup":
                return Map.of("issues", Arrays.stream(PRODUCTS.split(",")).map(p -> issues(q, p).get(0)).toList());
            case "kiosk":
                return Map.of("issues", issues(q, PRODUCTS));
            case "issues":
                return Map.of("issues", issues(q, q.get("product")));
            case "issue":
                return issues(q, q.get("product")).stream().filter(i -> i.issueId().equals(q.get("issue"))).findAny()
                        .orElseThrow(() -> new IllegalStateException("404 unknown issue"));
            case "video":
                return Map.of("url", "https://video.example/" + q.get("video") + "/" + q.get("stream") + "?offset="
                        + q.get("offset") + "&platform=" + q.get("platform"));
            case "feedback":
                check(!q.getOrDefault("mail", "").isEmpty() && !q.getOrDefault("question", "").isEmpty(), "400 mail or question missing");
                return OK;
            case "dvd", "purchase/google", "purchase/amazon":
                check(paid.containsKey(q.get("transaction")), "402 not paid");
                return path.equals("dvd") ? OK : Map.of("issues", issues(q, paid.get(q.get("transaction"))));
            case "bookmarks/token":
                check(!q.getOrDefault("email", "").isEmpty(), "400 no email");
                String token = "t" + (q.get("email") + q.get("product")).hashCode();
                bookmarks.putIfAbsent(token, new LinkedHashSet<>());
                return Map.of("token", token);
            case "bookmarks/sync", "bookmarks":
                check(marks != null, "403 unknown token");
                if (path.equals("bookmarks/sync"))
                {
                    List<?> sent = JSON.readValue(q.get("bookmarks"), List.class);
                    check(q.get("action").matches("add|remove"), "400 unknown action");
                    if (q.get("action").equals("add"))
                        marks.addAll(sent);
                    else
                        marks.removeAll(sent);
                }
                return Map.of("bookmarks", marks);
            case "search":
                List<Meta> found = issues(q, q.getOrDefault("product", PRODUCTS));
                found.removeIf(i -> !Arrays.stream(q.get("query").toLowerCase().split(" ")).allMatch(i.title().toLowerCase()::contains));
                int from = Math.min(Integer.parseInt(q.get("offset")), found.size());
                return Map.of("total", found.size(), "issues", found.subList(from, Math.min(from + Integer.parseInt(q.get("limit")), found.size())));
            case "push/register":
                pushTokens.add(q.get("token"));
                return OK;
            case "push/remove":
                check(pushTokens.remove(q.get("token")), "404 unknown token");
                return OK;
            case "promotion", "notifications":
                return path.equals("promotion") ? "<promotion><title>" + group.get(0) + "</title><url>https://shop.example/" + q.get("group") + "</url></promotion>"
                        : "<notifications><notification>" + String.join("</notification><notification>", group.subList(1, group.size()))
                        + "</notification></notifications>";
            default:
                check(PAGES.containsKey(path), "404 unknown page");
                List<String> below = PAGES.keySet().stream().filter(p -> p.startsWith(path + "/")).sorted().toList();
                return Map.of("title", PAGES.get(path), "text", path, "paths", below, "pages", below.stream().map(p -> Map.of("title", PAGES.get(p))).toList());
        }
    }
}
