package com.ralreza.bill.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the platform services that the starter calls at {@code common.baseurl}: bill type
 * metadata, reference metadata, the address of the project that owns a bill type, dictionaries,
 * the BPM centre's approval history, and the reference endpoints of other projects built on the
 * starter. It is not the platform: it answers each call from a JSON data file, read again on every
 * request, and knows nothing else. Start it with {@code mvn exec:java -Dexec.args="port data.json"}
 * or from a test with {@link #start(int, Path)}.
 */
public class PlatformStub {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "platform.json"));
    }

    /**
     * Starts the stand-in on the port (0 for a free one) with the data file.
     */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Object answer;
            try {
                JSONObject data = JSONObject.parseObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
                answer = answer(data, exchange.getRequestURI().getPath(), query(exchange),
                        "http://127.0.0.1:" + server.getAddress().getPort());
            } catch (RuntimeException e) {
                answer = failure(String.valueOf(e.getMessage()));
            }
            send(exchange, answer == null ? 404 : 200, answer == null ? "" : JSONObject.toJSONString(answer));
        });
        server.start();
        return server;
    }

    private static Object answer(JSONObject data, String path, Map<String, String> params, String self) {
        if (path.equals("/icop-support-web/billtype/findByCode")) {
            JSONObject billType = data.getJSONObject("billTypes").getJSONObject(params.get("billCode"));
            return billType == null ? failure("单据类型不存在：" + params.get("billCode")) : success(billType);
        }
        if (path.equals("/icop-metadata-web/metadate/check/getMetadataInfoByEntityId")) {
            return success(orEmpty(data.getJSONObject("references").getJSONArray(params.get("metaDataId"))));
        }
        if (path.startsWith("/icop-metadata-web/system/refer/")) {
            String system = data.getJSONObject("referSystems").getString(path.substring(path.lastIndexOf('/') + 1));
            JSONObject result = new JSONObject();
            if (system != null) {
                result.put("url", self + "/" + system);
            }
            return result;
        }
        if (path.equals("/icop-share-web/defdoc/manage/getdefdocvalue")) {
            return orEmpty(data.getJSONObject("docs").getJSONArray(params.get("typeCode")));
        }
        if (path.equals("/icop-bpmcenter-web/bpm/queryPrintHistoricProcessInfo")) {
            JSONObject result = new JSONObject();
            result.put("code", "success");
            result.put("ApproveInfo", orEmpty(data.getJSONObject("approveInfo").getJSONArray(params.get("billId"))));
            return result;
        }
        String[] parts = path.split("/", 3);
        JSONObject system = parts.length < 3 ? null : data.getJSONObject("systems").getJSONObject(parts[1]);
        return system == null ? null : answerSystem(system, "/" + parts[2], params);
    }

    /**
     * Another project's reference endpoints, with the parameters and answers of the starter's own
     * controllers. A legacy project has only the commonentity endpoint.
     */
    private static Object answerSystem(JSONObject system, String path, Map<String, String> params) {
        JSONObject rows = system.getJSONObject("rows");
        if (path.equals("/refer/findReferValues")) {
            return filter(rows.getJSONArray(params.get("billType")), params.get("foreignKey"), params.get("foreignValues"));
        }
        if (path.equals("/commonrefer/getrefervalueLst")) {
            return filter(rows.getJSONArray(params.get("referCode")), "id", params.get("valueIds"));
        }
        if (path.equals("/commonentity/queryDetailIds")) {
            return success(filter(rows.getJSONArray(params.get("entityFullName")), params.get("dbcolumn"), params.get("ids"))
                    .stream().map(row -> {
                        JSONObject item = new JSONObject();
                        item.put("billCode", row.get("billCode"));
                        return item;
                    }).collect(Collectors.toList()));
        }
        if (system.getBooleanValue("legacy")) {
            return null;
        }
        String tipField = params.get("tipField");
        if (path.equals("/entityReference/statById")) {
            return filter(rows.getJSONArray(params.get("entityFullName")), params.get("foreignName"), params.get("id"))
                    .stream().map(row -> row.getString(tipField)).collect(Collectors.toList());
        }
        if (path.equals("/entityReference/statByCreateTime")) {
            return orEmpty(rows.getJSONArray(params.get("entityFullName"))).stream().map(row -> (JSONObject) row)
                    .filter(row -> row.getString("createTime").compareTo(params.get("reviewTime")) > 0)
                    .map(row -> row.getString(tipField)).collect(Collectors.toList());
        }
        return null;
    }

    private static List<JSONObject> filter(JSONArray rows, String key, String values) {
        List<String> valueList = Arrays.asList(values.split(","));
        return orEmpty(rows).stream().map(row -> (JSONObject) row)
                .filter(row -> valueList.contains(row.getString(key)))
                .collect(Collectors.toList());
    }

    private static JSONArray orEmpty(JSONArray array) {
        return array == null ? new JSONArray() : array;
    }

    private static JSONObject success(Object backData) {
        JSONObject result = new JSONObject();
        result.put("success", true);
        result.put("backData", backData);
        return result;
    }

    private static JSONObject failure(String backMsg) {
        JSONObject result = new JSONObject();
        result.put("success", false);
        result.put("backMsg", backMsg);
        return result;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int index = pair.indexOf('=');
                params.put(URLDecoder.decode(index < 0 ? pair : pair.substring(0, index), "UTF-8"),
                        index < 0 ? "" : URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
