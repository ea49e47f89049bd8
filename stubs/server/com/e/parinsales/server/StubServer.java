// Stand-in for the app's server (http://shop.example/sales_app/), for running and testing here.
// It answers every ApiService call on 127.0.0.1 with the JSON keys the app's models read, keeps
// what is posted in memory, and serves uploaded expense images under uploads/expense/.
// Users and sites come from stubs/server/data/ (relative to the project root, the working dir).
package com.e.parinsales.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Start with {@link #start()}, point the app at {@link #baseUrl()} (system property
 * "parinsales.base_url"), and {@link #stop()} when done. The lists below hold what was posted.
 */
public class StubServer {
    private static final String PREFIX = "/sales_app/";
    private static final Path DATA = Paths.get("stubs/server/data");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    public final List<JsonObject> attendances = new ArrayList<>();
    public final List<JsonObject> liveLocations = new ArrayList<>();
    public final List<JsonObject> visits = new ArrayList<>();
    public final List<JsonObject> leaves = new ArrayList<>();
    public final List<JsonObject> expenses = new ArrayList<>();

    private final Gson gson = new Gson();
    private final List<String[]> users = rows("users.txt");
    private final List<JsonObject> sites = new ArrayList<>();
    private final Path uploads = Files.createTempDirectory("parinsales-uploads");
    private final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    private String version = System.getProperty("parinsales.stub.version", "8");
    private int lastId;

    public static StubServer start() throws IOException {
        StubServer stubServer = new StubServer();
        stubServer.server.start();
        return stubServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The version the app is told; null makes the version call answer success:false.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    private StubServer() throws IOException {
        for (String[] site : rows("sites.txt")) {
            JsonObject s = new JsonObject();
            s.addProperty("site_id", site[0]);
            s.addProperty("site_name", site[1]);
            s.addProperty("site_address", site[2]);
            s.addProperty("site_city", site[3]);
            s.addProperty("site_landmark", site[4]);
            sites.add(s);
        }

        on("get_app_version", f -> {
            JsonObject r = reply(version != null, version != null ? "" : "Version not available");
            r.addProperty("version", version);
            return r;
        });

        on("login", f -> {
            for (String[] u : users) {
                if (u[1].equals(f.get("username")) && u[2].equals(f.get("password"))) {
                    JsonObject user = new JsonObject();
                    user.addProperty("id", u[0]);
                    user.addProperty("name", u[3]);
                    user.addProperty("type", u[4]);
                    user.addProperty("todayStatus", onLeaveToday(u[0]) ? "2" : "1");
                    user.addProperty("designation", u[5]);
                    user.addProperty("mobile", u[6]);
                    JsonObject r = reply(true, "Login successful");
                    r.add("user", user);
                    return r;
                }
            }
            return reply(false, "Invalid username or password");
        });

        on("submit_attendance", f -> {
            JsonObject day = gson.fromJson(f.get("body"), JsonObject.class);
            String date = str(day.getAsJsonObject("start_data"), "start_date");
            for (JsonObject a : attendances) {
                if (str(a, "user_id").equals(str(day, "user_id")) && date != null && date.equals(str(a.getAsJsonObject("start_data"), "start_date"))) {
                    if (a.getAsJsonObject("end_data").has("end_date"))
                        return reply(false, "Attendance for given date was already been submitted");
                    attendances.remove(a);
                    break;
                }
            }
            if (!day.has("end_data")) day.add("end_data", new JsonObject());
            attendances.add(day);
            return reply(true, day.getAsJsonObject("end_data").has("end_date") ? "Attendance submitted successfully" : "Attendance started");
        });

        on("get_attendance", f -> list("attendance", attendances, f, "start_data", "start_date"));

        on("send_multiple_live_location", f -> {
            for (JsonElement e : gson.fromJson(f.get("location_history"), JsonArray.class)) {
                e.getAsJsonObject().addProperty("user_id", f.get("user_id"));
                liveLocations.add(e.getAsJsonObject());
            }
            return reply(true, "Live locations saved");
        });

        on("submit_visit", f -> {
            JsonObject v = new JsonObject();
            v.addProperty("visit_id", String.valueOf(++lastId));
            v.addProperty("user_id", f.get("user_id"));
            v.addProperty("party_name", f.get("party_name"));
            v.addProperty("mobile", f.get("mobile_phone"));
            v.addProperty("referance", f.get("reference"));
            v.addProperty("followup_date", dateOrNone(f.get("follow_up_date")));
            v.addProperty("description", f.get("description"));
            v.addProperty("remarks", f.get("remarks"));
            v.addProperty("building", f.get("building"));
            v.addProperty("status", f.get("status"));
            v.add("start_data", gson.fromJson(f.get("start_data"), JsonObject.class));
            v.add("end_data", gson.fromJson(f.get("end_data"), JsonObject.class));
            v.add("visit_history", new JsonArray());
            visits.add(v);
            return reply(true, "Visit submitted successfully");
        });

        on("get_visits", f -> list("visit", visits, f, "start_data", "start_date"));

        on("submit_visit_follow_up", f -> {
            for (JsonObject v : visits) {
                if (str(v, "visit_id").equals(f.get("visit_id"))) {
                    JsonObject followUp = new JsonObject();
                    followUp.addProperty("tvh_date", f.get("follow_up_date") + ", " + f.get("follow_up_time"));
                    followUp.addProperty("desc", f.get("description"));
                    followUp.addProperty("next_date", dateOrNone(f.get("next_follow_up_date")));
                    // Newest first, as the follow-up screen adds new entries at the top.
                    JsonArray history = new JsonArray();
                    history.add(followUp);
                    history.addAll(v.getAsJsonArray("visit_history"));
                    v.add("visit_history", history);
                    v.addProperty("followup_date", dateOrNone(f.get("next_follow_up_date")));
                    v.addProperty("status", f.get("visit_status"));
                    return reply(true, "Visit follow up submitted successfully");
                }
            }
            return reply(false, "Visit not found");
        });

        on("submit_leave", f -> {
            JsonObject l = new JsonObject();
            l.addProperty("id", String.valueOf(++lastId));
            l.addProperty("user_id", f.get("user_id"));
            l.addProperty("engineer_id", f.get("engineer_id"));
            l.addProperty("from_date", f.get("from_date"));
            l.addProperty("to_date", f.get("to_date"));
            l.addProperty("day_status", f.get("day_status"));
            l.addProperty("total_days", f.get("total_days"));
            l.addProperty("tl_sunday", f.get("sunday"));
            l.addProperty("remarks_day", f.get("remarks_day"));
            l.addProperty("remarks_leave", f.get("remarks_leave"));
            l.addProperty("status", "0");
            l.addProperty("created_date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")));
            leaves.add(l);
            return reply(true, "Leave submitted successfully");
        });

        on("get_leaves", f -> list("leave", leaves, f, null, "from_date"));

        on("get_approvals_leaves", f -> {
            List<JsonObject> sent = new ArrayList<>();
            for (JsonObject l : leaves) {
                if (str(l, "engineer_id").equals(f.get("engineer_id"))) sent.add(l);
            }
            return list("leave", sent, f, null, "from_date");
        });

        on("update_leave_status", f -> {
            for (JsonObject l : leaves) {
                if (str(l, "id").equals(f.get("id"))) {
                    l.addProperty("status", f.get("status"));
                    // Only the leave's approver sees it, so the approver is the one who acted.
                    for (String[] u : users) {
                        if (u[0].equals(str(l, "engineer_id"))) l.addProperty("action_by", u[3]);
                    }
                    return reply(true, "1".equals(f.get("status")) ? "Leave approved" : "Leave rejected");
                }
            }
            return reply(false, "Leave not found");
        });

        on("get_engineers", f -> {
            JsonArray engineers = new JsonArray();
            for (String[] u : users) {
                if (u[4].equals("6") || u[4].equals("7")) {
                    JsonObject e = new JsonObject();
                    e.addProperty("u_id", u[0]);
                    e.addProperty("u_name", u[3]);
                    e.addProperty("u_mobile", u[6]);
                    engineers.add(e);
                }
            }
            JsonObject r = reply(true, "");
            r.add("engg_list", engineers);
            return r;
        });

        on("get_general_sites", f -> sites(""));

        on("search_general_sites", f -> sites(f.getOrDefault("keyword", "")));

        on("submit_expense", f -> {
            JsonObject e = new JsonObject();
            e.addProperty("user_id", f.get("user_id"));
            e.addProperty("type", f.get("type"));
            e.addProperty("location", f.get("location"));
            e.addProperty("site_name", "");
            for (JsonObject s : sites) {
                if (str(s, "site_id").equals(f.get("site_id"))) e.add("site_name", s.get("site_name"));
            }
            e.addProperty("expense_date", f.get("expense_date"));
            e.addProperty("grand_total", f.get("grand_total"));
            e.add("expense_item", gson.fromJson(f.get("expense_item"), JsonArray.class));
            if (f.containsKey("check_in_data")) e.add("check_in_data", gson.fromJson(f.get("check_in_data"), JsonObject.class));
            if (f.containsKey("check_out_data")) e.add("check_out_data", gson.fromJson(f.get("check_out_data"), JsonObject.class));
            // The detail screen reads five slots whenever there is any image.
            JsonArray images = new JsonArray();
            for (int i = 1; i <= 5 && f.keySet().stream().anyMatch(k -> k.startsWith("image_")); i++) {
                JsonObject image = new JsonObject();
                image.addProperty("image", f.getOrDefault("image_" + i, ""));
                images.add(image);
            }
            e.add("images", images);
            e.addProperty("created_date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")));
            expenses.add(e);
            return reply(true, "Expense submitted successfully");
        });

        on("get_expenses", f -> list("expense", expenses, f, null, "expense_date"));

        server.createContext(PREFIX + "uploads/expense/", exchange -> {
            Path image = uploads.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.exists(image)) send(exchange, 200, Files.readAllBytes(image));
            else send(exchange, 404, new byte[0]);
        });
    }

    private interface Api {
        JsonObject answer(Map<String, String> fields) throws IOException;
    }

    /**
     * One path of the server; the request's form, multipart or JSON body is handed over as fields
     * (a JSON body under "body", each uploaded file as the name it was saved under).
     */
    private void on(String path, Api api) {
        server.createContext(PREFIX + path, exchange -> {
            try {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                Map<String, String> fields = new HashMap<>();
                if (type.startsWith("multipart/")) {
                    multipart(new String(body, ISO_8859_1), "--" + type.substring(type.indexOf("boundary=") + 9), fields);
                } else if (type.startsWith("application/x-www-form-urlencoded")) {
                    for (String pair : new String(body, UTF_8).split("&")) {
                        if (pair.contains("="))
                            fields.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
                    }
                } else {
                    fields.put("body", new String(body, UTF_8));
                }
                JsonObject answer = api.answer(fields);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(exchange, 200, answer.toString().getBytes(UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, new byte[0]);
            }
        });
    }

    private void multipart(String body, String boundary, Map<String, String> fields) throws IOException {
        for (String part : body.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, part.length() - 2);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (fileName.find()) {
                String saved = (++lastId) + "_" + Paths.get(fileName.group(1)).getFileName();
                Files.write(uploads.resolve(saved), content.getBytes(ISO_8859_1));
                fields.put(name.group(1), saved);
            } else {
                fields.put(name.group(1), new String(content.getBytes(ISO_8859_1), UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static JsonObject reply(boolean success, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        r.addProperty("message", message);
        return r;
    }

    /**
     * The records of the asking user (if user_id is given) whose date, dd-MM-yyyy, falls in the
     * asked month and year; the date is read from record[parent][key] or record[key].
     */
    private static JsonObject list(String key, List<JsonObject> records, Map<String, String> f, String parent, String dateKey) {
        JsonArray found = new JsonArray();
        for (JsonObject r : records) {
            String date = str(parent == null ? r : r.getAsJsonObject(parent), dateKey);
            if ((!f.containsKey("user_id") || f.get("user_id").equals(str(r, "user_id")))
                    && date != null && date.matches("\\d\\d-\\d\\d-\\d{4}")
                    && Integer.parseInt(date.substring(3, 5)) == Integer.parseInt(f.get("month"))
                    && date.substring(6).equals(f.get("year"))) {
                found.add(r);
            }
        }
        JsonObject reply = reply(true, found.size() > 0 ? "" : "No data found");
        reply.add(key, found);
        return reply;
    }

    private JsonObject sites(String keyword) {
        JsonArray found = new JsonArray();
        for (JsonObject s : sites) {
            if (str(s, "site_name").toLowerCase().contains(keyword.toLowerCase())) found.add(s);
        }
        JsonObject r = reply(true, found.size() > 0 ? "" : "No site found");
        r.add("sites", found);
        return r;
    }

    private boolean onLeaveToday(String userId) {
        LocalDate today = LocalDate.now();
        for (JsonObject l : leaves) {
            if (str(l, "user_id").equals(userId) && "1".equals(str(l, "status"))
                    && !today.isBefore(LocalDate.parse(str(l, "from_date"), DATE))
                    && !today.isAfter(LocalDate.parse(str(l, "to_date"), DATE))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A follow-up that is not a date (empty or "No follow up") is kept as 01-01-1970, which the
     * screens show as no follow-up.
     */
    private static String dateOrNone(String date) {
        return date != null && date.matches("\\d\\d-\\d\\d-\\d{4}") ? date : "01-01-1970";
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file), UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
        }
        return rows;
    }
}
