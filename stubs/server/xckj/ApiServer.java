/*
 * start is skipped once a system property marks the server as running. handle merges query-string
 * and form-body parameters, with the body winning on duplicate keys. It serves the update log as
 * XML, passes paths under the API prefix to answer, and gives 404 for anything else. answer is
 * synchronized, so card and order state changes one request at a time. Login, exam and invoice
 * calls need an issued, activated card whose password matches, and orders are priced as count
 * times the card type's price.
 */
package xckj;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the app's API server (http://host/api/app/xckj.asmx/<method> and app_update_log.xml),
 * which can't be had here. It runs on 127.0.0.1:80 and keeps its own state, seeded from
 * stubs/server/data.json: agencies, card types with their prices, issued cards (an active card logs in),
 * the exam's question bank and the update log. The app's host names reach it through stubs/hosts.
 */
public class ApiServer {
    private static final String API = "/api/app/xckj.asmx/";

    private final JSONObject data;
    // 卡号 -> {no, pass, type, order, active}
    private final Map<String, JSONObject> cards = new HashMap<>();
    // 订单号 -> 该订单的卡号
    private final Map<String, List<String>> orders = new HashMap<>();
    private final List<Map<String, String>> invoices = new ArrayList<>();
    private final Random random = new Random();

    /** starts the server once in this JVM */
    public static synchronized void start() throws IOException {
        if (System.getProperty("xckj.server") != null) {
            return;
        }
        ApiServer api = new ApiServer(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", api::handle);
        server.start();
        System.setProperty("xckj.server", "started");
    }

    ApiServer(String json) {
        data = JSON.parseObject(json);
        for (int i = 0; i < data.getJSONArray("cards").size(); i++) {
            addCard(data.getJSONArray("cards").getJSONObject(i));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String body;
        String type = "application/json; charset=utf-8";
        if (path.equals("/app/app_update_log.xml")) {
            body = updateLog();
            type = "text/xml; charset=utf-8";
        } else if (path.startsWith(API)) {
            body = answer(path.substring(API.length()), params).toJSONString();
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    synchronized JSONObject answer(String method, Map<String, String> p) {
        switch (method) {
            case "Xckjw_User_Login": {
                JSONObject card = user(p);
                if (card == null) {
                    return refusal("用户名或密码错误");
                }
                return list(new JSONObject()
                        .fluentPut("user_name", card.getString("no"))
                        .fluentPut("pass_word", card.getString("pass"))
                        .fluentPut("user_xxk_type", card.getIntValue("type")));
            }
            case "Xckjw_User_Reg_Fzjg":
                return new JSONObject().fluentPut("code", 200).fluentPut("list", data.getJSONArray("agencies"));
            case "getXXK_type":
                return new JSONObject().fluentPut("code", 200).fluentPut("list", data.getJSONArray("cardTypes"));
            case "Xckjw_User_Apply_Order_2020":
                return order(p);
            case "Xckjw_User_Get_Order_Card": {
                List<String> nos = orders.get(p.get("orderno"));
                if (nos == null) {
                    return refusal("订单不存在");
                }
                StringBuilder cardno = new StringBuilder();
                for (String no : nos) {
                    cardno.append(cardno.length() == 0 ? "" : "|").append(no).append(",").append(cards.get(no).getString("pass"));
                }
                return list(new JSONObject().fluentPut("code", 200).fluentPut("cardno", cardno.toString()));
            }
            case "Xckjw_User_Activation":
                return activate(p);
            case "Xckjw_User_Exam":
                if (user(p) == null) {
                    return new JSONObject().fluentPut("code", 201).fluentPut("message", "用户名或密码错误");
                }
                return new JSONObject().fluentPut("code", 200).fluentPut("list", data.getJSONArray("questions"));
            case "Xckjw_User_exam_add": {
                if (user(p) == null) {
                    return new JSONObject().fluentPut("code", 201).fluentPut("message", "用户名或密码错误");
                }
                int fenshu = grade(p.get("dx_answer_id"), p.get("dx_answer")) + grade(p.get("pd_answer_id"), p.get("pd_answer"));
                return new JSONObject().fluentPut("code", 200).fluentPut("list", new JSONObject()
                        .fluentPut("fenshu", fenshu).fluentPut("isHege", fenshu >= 60 ? "1" : "0"));
            }
            case "Xckjw_User_fapiao_add":
                if (user(p) == null) {
                    return refusal("用户名或密码错误");
                }
                if (!orders.containsKey(p.get("orderid"))) {
                    return refusal("订单不存在");
                }
                invoices.add(p);
                return new JSONObject().fluentPut("status", 1);
            default:
                return refusal("未知的请求：" + method);
        }
    }

    // 下单: 金额 = 数量 x 卡类型单价, 并发出相应数量的学习卡
    private JSONObject order(Map<String, String> p) {
        JSONObject type = null;
        for (int i = 0; i < data.getJSONArray("cardTypes").size(); i++) {
            if (data.getJSONArray("cardTypes").getJSONObject(i).getString("ID").equals(p.get("cardtype"))) {
                type = data.getJSONArray("cardTypes").getJSONObject(i);
            }
        }
        if (type == null) {
            return refusal("购卡类型不存在");
        }
        if (!"10".equals(p.get("Paytype")) && !"11".equals(p.get("Paytype"))) {
            return refusal("支付方式不正确");
        }
        int count;
        try {
            count = Integer.parseInt(p.get("OrderCount"));
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (count < 1) {
            return refusal("购卡数量不正确");
        }
        String orderId = String.format("XC%06d", orders.size() + 1);
        for (int i = 0; i < count; i++) {
            addCard(new JSONObject().fluentPut("no", String.valueOf(20260001 + cards.size()))
                    .fluentPut("pass", String.format("%06d", random.nextInt(1000000)))
                    .fluentPut("type", type.getIntValue("ID")).fluentPut("order", orderId).fluentPut("active", false));
        }
        return list(new JSONObject().fluentPut("code", 200).fluentPut("orderid", orderId)
                .fluentPut("Mymoney", count * type.getIntValue("price")));
    }

    // 激活: 卡须已发出, 密码正确, 且尚未激活
    private JSONObject activate(Map<String, String> p) {
        JSONObject card = cards.get(p.get("username"));
        if (card == null) {
            return refusal("学习卡不存在");
        }
        if (!card.getString("pass").equals(p.get("userpassword"))) {
            return refusal("学习卡密码错误");
        }
        if (card.getBooleanValue("active")) {
            return refusal("该学习卡已激活");
        }
        card.put("active", true);
        card.put("user", p);
        return list(new JSONObject().fluentPut("code", 200));
    }

    // 得分: 答对的题目分值之和
    private int grade(String ids, String answers) {
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        String[] id = ids.split(",");
        String[] answer = (answers == null ? "" : answers).split(",", -1);
        int fenshu = 0;
        for (int i = 0; i < id.length && i < answer.length; i++) {
            for (int k = 0; k < data.getJSONArray("questions").size(); k++) {
                JSONObject q = data.getJSONArray("questions").getJSONObject(k);
                if (q.getString("id").equals(id[i]) && q.getString("true_answer").equals(answer[i])) {
                    fenshu += q.getIntValue("f_a");
                }
            }
        }
        return fenshu;
    }

    // 已激活且密码正确的用户
    private JSONObject user(Map<String, String> p) {
        JSONObject card = cards.get(p.get("username"));
        if (card == null || !card.getBooleanValue("active") || !card.getString("pass").equals(p.get("userpassword"))) {
            return null;
        }
        return card;
    }

    private void addCard(JSONObject card) {
        cards.put(card.getString("no"), card);
        orders.computeIfAbsent(card.getString("order"), k -> new ArrayList<>()).add(card.getString("no"));
    }

    private String updateLog() {
        StringBuilder xml = new StringBuilder("<root><item>");
        JSONObject update = data.getJSONObject("update");
        for (String key : new String[]{"CreateTime", "Version", "Content", "Source", "Url"}) {
            xml.append("<").append(key).append(">").append(update.getString(key)).append("</").append(key).append(">");
        }
        return xml.append("</item></root>").toString();
    }

    private static JSONObject list(JSONObject list) {
        return new JSONObject().fluentPut("list", list);
    }

    private static JSONObject refusal(String message) {
        return list(new JSONObject().fluentPut("code", 201).fluentPut("message", message));
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
