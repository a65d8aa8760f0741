package com.elnoren.stub;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's live API: the view-status reports of each stream, kept in memory in
 * the order they came. Each StubServer start begins with none.
 */
public class LiveEndpoints {
    private static final Gson gson = new Gson();
    private static final Map<String, List<Map<String, String>>> reports = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        reports.clear();
        // multipart streamName, vdoid, puid, iconUrl, userName, isStart
        server.json("/live/view-status", (params, exchange) -> {
            Map<String, String> fields = multipart(exchange.getRequestHeaders().getFirst("Content-Type"),
                    StubServer.read(exchange.getRequestBody()));
            List<Map<String, String>> list = reports.computeIfAbsent(fields.get("streamName"), k -> new ArrayList<>());
            list.add(fields);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("result", 1);
            reply.put("data", list.size());
            return gson.toJson(reply);
        });
    }

    /** The reports a stream got, oldest first. */
    public static List<Map<String, String>> reports(String streamName) {
        return reports.getOrDefault(streamName, new ArrayList<Map<String, String>>());
    }

    private static Map<String, String> multipart(String contentType, String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0];
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int nameAt = part.indexOf("name=\"");
            int valueAt = part.indexOf("\r\n\r\n");
            if (nameAt >= 0 && valueAt >= 0) {
                fields.put(part.substring(nameAt + 6, part.indexOf('"', nameAt + 6)),
                        part.substring(valueAt + 4, part.length() - 2));
            }
        }
        return fields;
    }
}
