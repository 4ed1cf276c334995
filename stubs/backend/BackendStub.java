/*
 * A small in-memory stand-in for the app's REST backend, for tests and local runs; it is not the
 * real server. It answers the calls listed in ../shared/PROJECT.md ("The backend") on 127.0.0.1
 * and keeps users, tokens, diaries, entries, tags and plans in memory for the life of the process.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendStub {
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final HttpServer server;
    private final Map<String, Integer> lastIds = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<Integer, Diary> diaries = new LinkedHashMap<>();
    private final Map<String, Map<Integer, Entry>> entries = Map.of("expense", new LinkedHashMap<>(),
            "income", new LinkedHashMap<>());
    private final Map<Integer, Tag> tags = new LinkedHashMap<>();
    private final List<Plan> plans = List.of(new Plan(next("plan"), "Starter", 0, 12, 3),
            new Plan(next("plan"), "Standard", 299, 6, 20), new Plan(next("plan"), "Business", 999, 12, 100));

    private BackendStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static BackendStub start() {
        try {
            BackendStub stub = new BackendStub();
            // The server thread takes the daemon flag of its starter, so it never keeps the JVM alive.
            Thread starter = new Thread(stub.server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return stub;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object reply;
        try {
            reply = route(ex);
        } catch (Refusal r) {
            code = r.code;
            reply = ex.getRequestURI().getPath().endsWith("profileWv/change-password")
                    ? map("message", map("error_msg", r.getMessage())) : map("errors", r.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            reply = map("errors", e.toString());
        }
        byte[] out = new Gson().toJson(reply).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized Object route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        if (!path.startsWith("/api/")) throw new Refusal(404, "Not found.");
        String[] seg = path.substring(5).split("/");
        int id = 0;
        if (seg.length == 3 && seg[2].matches("\\d{1,9}")) {
            id = Integer.parseInt(seg[2]);
            seg[2] = "{id}";
        }
        String kind = seg[0].replaceFirst("s$", "");
        Form p = form(ex);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return switch (ex.getRequestMethod() + " " + String.join("/", seg)) {
            case "POST auth/register-user" -> register(p);
            case "POST auth/authenticate-user" -> authenticate(p);
            case "GET diaries/site-list" -> siteList(user(auth), p.text("search_query").trim());
            case "GET diaries/edit-diary/{id}" -> map("site", json(find(diaries, user(auth), id, "diary")));
            case "POST diaries/create" -> saveDiary(user(auth), p, false);
            case "POST diaries/update" -> saveDiary(user(auth), p, true);
            case "GET diaries/delete/{id}" -> deleteDiary(user(auth), id);
            case "GET diaries/expense-income-tag-list" ->
                    map("expense_tags", tagList(user(auth), "expense"), "income_tags", tagList(user(auth), "income"));
            case "POST expenses/create", "POST income/create" -> saveEntry(user(auth), p, kind, false);
            case "POST expenses/update", "POST income/update" -> saveEntry(user(auth), p, kind, true);
            case "GET expenses/edit/{id}", "GET income/edit/{id}" -> showEntry(user(auth), kind, id);
            case "GET expenses/delete/{id}", "GET income/delete/{id}" ->
                    delete(entries.get(kind), user(auth), id, kind);
            case "POST tags/create" -> saveTag(user(auth), p, 0, false);
            case "POST tags/update/{id}" -> saveTag(user(auth), p, id, true);
            case "GET tags/delete/{id}" -> delete(tags, user(auth), id, "tag");
            case "GET profile/get" -> profile(user(auth));
            case "POST profile/update" -> updateProfile(user(auth), p);
            case "POST profileWv/change-password" -> changePassword(p);
            case "GET melberio/subscription-plans" -> planList(user(auth));
            case "POST melberio/subscribe" -> subscribe(user(auth), plan(p));
            case "POST melberio/unsubscribe" -> unsubscribe(user(auth), plan(p));
            default -> throw new Refusal(404, "Not found.");
        };
    }

    private Object register(Form p) {
        User u = new User();
        u.mobileno = p.required("mobileno");
        u.name = p.required("name");
        u.email = p.required("email");
        u.password = p.required("password");
        if (users.stream().anyMatch(other -> other.mobileno.equals(u.mobileno))) {
            throw new Refusal(422, "The mobileno has already been taken.");
        }
        u.id = next("user");
        users.add(u);
        return map("message", "Registration successful, please sign in.");
    }

    private Object authenticate(Form p) {
        for (User u : users) {
            if (u.mobileno.equals(p.text("mobileno")) && u.password.equals(p.text("password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u);
                return map("token", map("api_token", token, "currency", "\u20B9", "name", u.name));
            }
        }
        throw new Refusal(401, "Invalid mobile number or password.");
    }

    private User user(String auth) {
        User u = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (u == null) throw new Refusal(401, "Unauthenticated");
        return u;
    }

    private Object siteList(User u, String query) {
        List<Object> sites = new ArrayList<>();
        double income = 0, expense = 0;
        for (Diary d : diaries.values()) {
            if (d.userId == u.id && d.name.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) {
                sites.add(json(d));
                income += sum("income", d.id);
                expense += sum("expense", d.id);
            }
        }
        return map("sites", sites, "total_income", income, "total_expense", expense,
                "total_balance", income - expense);
    }

    private double sum(String kind, int diaryId) {
        return entries.get(kind).values().stream().filter(e -> e.diaryId == diaryId).mapToDouble(e -> e.amount).sum();
    }

    private Map<String, Object> json(Diary d) {
        return map("id", d.id, "user_id", d.userId, "site_name", d.name, "site_address", d.detail,
                "balance", sum("income", d.id) - sum("expense", d.id), "show_monthwise_entries", d.monthwise);
    }

    private <T extends Row> T find(Map<Integer, T> rows, User u, int id, String what) {
        T row = rows.get(id);
        if (row == null || row.userId != u.id) throw new Refusal(404, "No such " + what + ".");
        return row;
    }

    private <T extends Row> void add(Map<Integer, T> rows, T row, User u, String kind) {
        row.id = next(kind);
        row.userId = u.id;
        rows.put(row.id, row);
    }

    private Object delete(Map<Integer, ? extends Row> rows, User u, int id, String what) {
        rows.remove(find(rows, u, id, what).id);
        return map("message", "The " + what + " was deleted.");
    }

    private Object saveDiary(User u, Form p, boolean update) {
        Diary d = update ? find(diaries, u, p.number("diary_id"), "diary") : new Diary();
        d.name = p.required("diary_name");
        d.detail = p.text("diary_detail");
        d.monthwise = p.number("show_monthwise_entries");
        if (!update) add(diaries, d, u, "diary");
        return map("message", "The diary was " + (update ? "updated." : "created."));
    }

    private Object deleteDiary(User u, int id) {
        find(diaries, u, id, "diary");
        entries.values().forEach(kind -> kind.values().removeIf(e -> e.diaryId == id));
        return delete(diaries, u, id, "diary");
    }

    private Object saveEntry(User u, Form p, String kind, boolean update) {
        Diary d = find(diaries, u, p.number("diary_id"), "diary");
        Entry e = update ? find(entries.get(kind), u, p.number(kind + "_id"), kind) : new Entry();
        String party = p.required("party_name");
        double amount;
        try {
            amount = Double.parseDouble(p.required("amount"));
        } catch (NumberFormatException notNumber) {
            amount = Double.NaN;
        }
        if (!Double.isFinite(amount)) throw new Refusal(422, "The amount must be a number.");
        e.diaryId = d.id;
        e.party = party;
        e.amount = amount;
        e.description = p.text("description");
        e.createdAt = (p.text("date") + " " + p.text("time")).trim();
        e.tags = new ArrayList<>(p.getOrDefault("tags[]", List.of()));
        if (!update) add(entries.get(kind), e, u, kind);
        return map("message", "The " + kind + " was " + (update ? "updated." : "created."));
    }

    private Object showEntry(User u, String kind, int id) {
        Entry e = find(entries.get(kind), u, id, kind);
        return map(kind, map("id", e.id, "site_id", e.diaryId, kind.equals("expense") ? "to_name" : "from_name",
                e.party, "description", e.description, "amount", e.amount, "created_at", e.createdAt),
                kind + "_tags", e.tags);
    }

    private List<Object> tagList(User u, String group) {
        List<Object> list = new ArrayList<>();
        for (Tag t : tags.values()) {
            if (t.userId == u.id && t.group.equals(group)) list.add(map("id", t.id, "name", t.name));
        }
        return list;
    }

    private Object saveTag(User u, Form p, int id, boolean update) {
        Tag t = update ? find(tags, u, id, "tag") : new Tag();
        String name = p.required("tag_name");
        String group = p.text("tag_group");
        if (!group.equals("expense") && !group.equals("income")) {
            throw new Refusal(422, "The tag_group must be expense or income.");
        }
        t.name = name;
        t.group = group;
        if (!update) add(tags, t, u, "tag");
        return map("message", "The tag was " + (update ? "updated." : "created."));
    }

    private Object profile(User u) {
        return map("name", u.name, "email", u.email, "mobileno", u.mobileno);
    }

    private Object updateProfile(User u, Form p) {
        u.name = p.required("name");
        u.email = p.text("email");
        return map("message", "Profile updated.");
    }

    private Object changePassword(Form p) {
        User u = tokens.get(p.text("X-Auth-Token"));
        if (u == null) throw new Refusal(401, "Unauthenticated");
        String password = p.required("password");
        if (!password.equals(p.text("password_confirmation"))) {
            throw new Refusal(422, "The password confirmation does not match.");
        }
        u.password = password;
        return map("message", "Password changed.");
    }

    private Object planList(User u) {
        List<Object> list = new ArrayList<>();
        for (Plan plan : plans) {
            list.add(map("id", plan.id, "plan_name", plan.name, "amount_in_inr", plan.amount,
                    "duration_in_month", plan.months, "total_diaries", plan.diaries,
                    "is_free", plan.amount == 0 ? 1 : 0, "visibility", "public"));
        }
        return map("message", u.plan == null ? "You have no plan." : "Your current plan is " + u.plan.name + ".",
                "subscription_plans", list);
    }

    private Plan plan(Form p) {
        int id = p.number("plan_id");
        return plans.stream().filter(plan -> plan.id == id).findFirst()
                .orElseThrow(() -> new Refusal(404, "Plan not found."));
    }

    private Object subscribe(User u, Plan plan) {
        if (plan.amount != 0) {
            throw new Refusal(402, "Payment is not available here, so " + plan.name + " cannot be subscribed.");
        }
        u.plan = plan;
        return map("message", "You are subscribed to " + plan.name + ".");
    }

    private Object unsubscribe(User u, Plan plan) {
        if (u.plan != plan) throw new Refusal(422, "You are not subscribed to " + plan.name + ".");
        u.plan = null;
        return map("message", "You are unsubscribed from " + plan.name + ".");
    }

    private int next(String kind) {
        return lastIds.merge(kind, 1, Integer::sum);
    }

    private static Form form(HttpExchange ex) throws IOException {
        Form p = new Form();
        p.decode(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data")) {
            p.decode(body);
            return p;
        }
        String boundary = type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part.substring(0, Math.max(split, 0)));
            if (name.find()) p.add(name.group(1), part.substring(split + 4).replaceFirst("\r\n$", ""));
        }
        return p;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static class Form extends HashMap<String, List<String>> {
        void decode(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                String[] kv = pair.split("=", 2);
                add(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
            }
        }

        void add(String key, String value) {
            computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }

        String text(String key) {
            return containsKey(key) ? get(key).get(0) : "";
        }

        String required(String key) {
            if (text(key).trim().isEmpty()) throw new Refusal(422, "The " + key + " field is required.");
            return text(key);
        }

        int number(String key) {
            return text(key).trim().matches("\\d{1,9}") ? Integer.parseInt(text(key).trim()) : 0;
        }
    }

    private static class User {
        int id;
        String mobileno, name, email, password;
        Plan plan;
    }

    private static class Row {
        int id, userId;
    }

    private static class Diary extends Row {
        int monthwise;
        String name, detail;
    }

    private static class Entry extends Row {
        int diaryId;
        String party, description, createdAt;
        double amount;
        List<String> tags;
    }

    private static class Tag extends Row {
        String name, group;
    }

    private record Plan(int id, String name, int amount, int months, int diaries) {
    }

    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String text) {
            super(text, null, false, false);
            this.code = code;
        }
    }
}
