// The backend replacement's endpoints for QiNiuToken/setToken2, the Qiniu form upload, trends/trendCreate and the sign/* catalogues: posting.
//
// setToken2 and the upload are not form calls under the envelope: Backend.serve hands their raw
// exchanges to serve() below. setToken2 answers the token itself as the body; the upload host
// (the system property qiniu.up, which Backend.start() points at /upload) takes Qiniu's multipart
// form (token, key, file, crc32), checks that the token was issued here, keeps the bytes in
// store.images under the key (served at /images/<key>) and answers as Qiniu does: JSON
// {"hash", "key"} with an X-Reqid header, or {"error"} with status 401 for a token it never issued.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static backend.Backend.store;

class Posting {

    static void register() {
        Backend.authed("trends/trendCreate", (call, out) -> {
            String type = Rows.required(call, "type");
            if (!type.equals("1") && !type.equals("2")) {
                throw new Backend.Refused(Backend.FAULT);
            }
            JSONObject row = new JSONObject(true);
            row.put("id", store.newId());
            row.put("userid", call.userid());
            row.put("type", type);
            row.put("trendpicture", type.equals("1") ? Rows.required(call, "trendpicture") : value(call, "trendpicture"));
            row.put("picTag", call.param("picTag") == null ? "[]" : call.param("picTag"));
            row.put("trendcontent", value(call, "trendcontent"));
            row.put("trendaddress", value(call, "trendaddress"));
            row.put("ispublic", "0".equals(call.param("ispublic")) ? "0" : "1");
            row.put("courseid", value(call, "courseid"));
            row.put("choice", "0");
            row.put("created_time", Rows.now());
            if (type.equals("2")) {
                String sports = value(call, "playcard_sport");
                String foods = value(call, "playcard_food");
                if (sports.isEmpty() && foods.isEmpty()) {
                    throw new Backend.Refused(Backend.FAULT);
                }
                // The app sends "yyyy-MM-ddHH:mm"; rows keep "yyyy-MM-dd HH:mm".
                String time = value(call, "time");
                if (time.length() > 10 && time.charAt(10) != ' ') {
                    time = time.substring(0, 10) + " " + time.substring(10);
                }
                if (time.isEmpty()) {
                    time = Rows.now().substring(0, 16);
                }
                row.put("time", time);
                row.put("countday", String.valueOf(countday(call.userid(), time.substring(0, 10))));
                row.put("weight", value(call, "weight"));
                row.put("sport_num", value(call, "sport_num").isEmpty() ? "0" : call.param("sport_num"));
                row.put("food_num", value(call, "food_num").isEmpty() ? "0" : call.param("food_num"));
                row.put("playcard_sport", names("sports", sports));
                row.put("playcard_food", names("foods", foods));
                row.put("positionX", value(call, "positionX"));
                row.put("positionY", value(call, "positionY"));
            }
            store.table("trends").add(0, row);
            out.put("data", row.getString("id"));
        });
        Backend.authed("sign/sportList", (call, out) -> out.put("data", catalogue("sports", call.param("like"))));
        Backend.authed("sign/foodsList", (call, out) -> out.put("data", catalogue("foods", call.param("like"))));
        Backend.authed("sign/tagList", (call, out) -> out.put("data", catalogue("tags", null)));
    }

    private static String value(Backend.Call call, String name) {
        return call.param(name) == null ? "" : call.param(name);
    }

    /** The user's punch-in days so far, counting the day of this one. */
    private static int countday(String userid, String day) {
        int count = 0;
        boolean sameDay = false;
        for (JSONObject row : store.where("trends", "userid", userid)) {
            if ("2".equals(row.getString("type"))) {
                count = Math.max(count, row.getIntValue("countday"));
                String time = row.getString("time") == null ? row.getString("created_time") : row.getString("time");
                sameDay |= time.startsWith(day);
            }
        }
        return sameDay ? count : count + 1;
    }

    /** The catalogue names of a CSV of ids, joined with "、". */
    private static String names(String table, String ids) {
        List<String> names = new ArrayList<String>();
        for (String id : ids.split(",")) {
            JSONObject row = store.find(table, "id", id.trim());
            if (row != null) {
                names.add(row.getString("name"));
            }
        }
        return String.join("、", names);
    }

    /** The catalogue's rows whose name holds the search word, all of them without one. */
    private static JSONArray catalogue(String table, String like) {
        JSONArray data = new JSONArray();
        for (JSONObject row : store.table(table)) {
            if (like == null || like.isEmpty() || row.getString("name").contains(like)) {
                data.add(row);
            }
        }
        return data;
    }

    /** The raw calls that Backend.serve hands on: /Admin/QiNiuToken/setToken2 and /upload. */
    static void serve(HttpExchange exchange) throws IOException {
        byte[] body = Backend.read(exchange.getRequestBody());
        if (exchange.getRequestURI().getPath().endsWith("setToken2")) {
            Backend.answer(exchange, 200, "text/plain;charset=utf-8", issueToken().getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, byte[]> form = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : null;
        byte[] file = form.get("file");
        JSONObject answer = new JSONObject(true);
        int status = 200;
        synchronized (Backend.class) {
            if (token == null || store.find("uptokens", "token", token) == null) {
                status = 401;
                answer.put("error", "bad token");
            } else if (file == null || file.length == 0) {
                status = 400;
                answer.put("error", "file is empty");
            } else {
                String hash = hash(file);
                String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash;
                store.images.put(key, file);
                answer.put("hash", hash);
                answer.put("key", key);
            }
        }
        // Put in the headers' own map: set() would write the name as "X-reqid", which the SDK's
        // case-sensitive lookup misses, so it took every answer for a failure.
        try {
            Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            ((Map<String, List<String>>) map.get(exchange.getResponseHeaders())).put("X-Reqid",
                    new ArrayList<String>(Collections.singletonList(UUID.randomUUID().toString())));
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
        Backend.answer(exchange, status, "application/json", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** A token in Qiniu's form (access key, sign, put policy), which the SDK parses before it uploads. */
    private static String issueToken() {
        JSONObject policy = new JSONObject(true);
        policy.put("scope", "health");
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        Base64.Encoder base64 = Base64.getUrlEncoder();
        String token = "health:" + base64.encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8))
                + ":" + base64.encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        synchronized (Backend.class) {
            JSONObject row = new JSONObject(true);
            row.put("token", token);
            row.put("created_time", Rows.now());
            store.table("uptokens").add(row);
        }
        return token;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersFrom = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersFrom);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersFrom);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, headersFrom, headersEnd - headersFrom, StandardCharsets.UTF_8);
                int name = headers.indexOf("name=\"");
                if (name >= 0) {
                    String partName = headers.substring(name + 6, headers.indexOf('"', name + 6));
                    int from = headersEnd + 4;
                    int to = Math.max(from, next - 2);
                    byte[] value = new byte[to - from];
                    System.arraycopy(body, from, value, 0, value.length);
                    parts.put(partName, value);
                }
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String hash(byte[] data) {
        try {
            return Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
