/*
 * Replacement of the shop's server (not available here): one process-local server on 127.0.0.1,
 * ports 80, 8080 and 443 (TLS, with the keystore named by -Dshop.keystore), for every host the app
 * names; stubs/server/hosts points those names at this machine. Each answer is computed from the
 * request and ShopState. Every JSON answer is HTTP 200 with the app-level code in its body; image
 * paths answer a small solid-colour PNG, page paths a small HTML page. A user's key or password
 * travels over TLS only: a plain-HTTP request that carries one is refused with code 403.
 */
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public final class ShopServer {

    private static ShopServer running;

    final ShopState state = new ShopState();

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized ShopServer start(String keystore) throws Exception {
        if (running == null) {
            ShopServer server = new ShopServer();
            InetAddress local = InetAddress.getByName("127.0.0.1");
            for (int port : new int[]{80, 8080}) {
                HttpServer http = HttpServer.create(new InetSocketAddress(local, port), 50);
                http.createContext("/", server::handle);
                http.setExecutor(Executors.newCachedThreadPool());
                http.start();
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                store.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            // Sets up the JDK's TLS tables now, before a test's sandbox puts its own provider first.
            ssl.createSSLEngine();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", server::handle);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            running = server;
        }
        return running;
    }

    /** Back to the seed, so each test starts from the same data. */
    public synchronized void reset() {
        synchronized (state) {
            state.reset();
        }
    }

    // ---------------------------------------------------------------- HTTP

    /** One request: its host, path, query and form fields, and any uploaded files. */
    static final class Request {
        String host, path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        int getInt(String name, int defValue) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request();
            String host = exchange.getRequestHeaders().getFirst("Host");
            request.host = host == null ? "" : host.replaceAll(":\\d+$", "");
            request.path = exchange.getRequestURI().getPath();
            parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, request);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
            }

            String path = request.path.toLowerCase();
            if (!(exchange instanceof HttpsExchange) && (request.params.containsKey("Authorization")
                    || request.params.containsKey("api_key") || request.params.containsKey("password"))) {
                send(exchange, "application/json; charset=utf-8",
                        JSON.toJSONString(fail("403", "请使用HTTPS")).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/test/")) {
                String answer;
                synchronized (state) {
                    answer = testHook(request);
                }
                send(exchange, "text/plain; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            } else if (path.matches(".*\\.(jpg|jpeg|png|gif)$")) {
                byte[] upload;
                synchronized (state) {
                    upload = state.uploads.get(request.path.replaceFirst("^/", ""));
                }
                send(exchange, "image/png", upload != null ? upload : image(request.path));
            } else if (request.host.startsWith("api.") || request.path.contains("_api/")) {
                Object answer;
                synchronized (state) {
                    answer = route(request);
                }
                if (answer instanceof String) {
                    send(exchange, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, "application/json; charset=utf-8",
                            JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, "text/html; charset=utf-8", webPage(request).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, "application/json; charset=utf-8",
                    JSON.toJSONString(fail("500", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Finds each part by its name; text parts become params, file parts files. */
    private static void parseMultipart(byte[] body, String type, Request request) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> starts = new ArrayList<>();
        for (int i = indexOf(body, delimiter, 0); i >= 0; i = indexOf(body, delimiter, i + delimiter.length)) {
            starts.add(i);
        }
        for (int p = 0; p + 1 < starts.size(); p++) {
            int headerStart = starts.get(p) + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0 || headerEnd > starts.get(p + 1)) {
                continue;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt < 0) {
                continue;
            }
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, starts.get(p + 1) - 2);
            if (headers.contains("filename=")) {
                request.files.put(name, content);
            } else {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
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

    /** A 60x60 PNG in one colour that follows from the path. */
    private static byte[] image(String path) throws IOException {
        Random random = new Random(path.hashCode());
        BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(random.nextFloat(), 0.5f, 0.9f);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 60; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * What a test sets up or reads beside the app: the SMS last sent to a phone, the version on
     * offer, whether the splash ad shows.
     */
    private String testHook(Request r) {
        switch (r.path) {
            case "/test/sms":
                String code = state.resetCodes.get(r.get("phone"));
                return code != null ? code : String.valueOf(state.registerCodes.get(r.get("phone")));
            case "/test/version":
                state.version = r.get("version");
                return state.version;
            case "/test/screenAd":
                state.screenAd = "1".equals(r.get("show"));
                return String.valueOf(state.screenAd);
            default:
                return "";
        }
    }

    // ---------------------------------------------------------------- envelope

    static JSONObject ok(Object data) {
        return answer("200", false, "success", data);
    }

    static JSONObject fail(String code, String message) {
        return answer(code, true, message, null);
    }

    static JSONObject answer(String code, boolean error, String message, Object data) {
        JSONObject response = new JSONObject(true);
        response.put("error", error);
        response.put("message", message);
        response.put("data", data);
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("response", response);
        return answer;
    }

    /** One page (counted from 0) of a list. */
    static <T> List<T> slice(List<T> all, int page, int limit) {
        int from = Math.max(page, 0) * limit;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + limit));
    }

    static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    // ---------------------------------------------------------------- routes

    private Object route(Request r) {
        String[] parts = r.path.replaceFirst("^/([a-z_]+_api/)?v1\\.2/", "").split("/");
        String name = parts[0];
        String arg = parts.length > 1 ? parts[1] : "";
        switch (name) {
            case "login": return login(r);
            case "newRegister": return "0".equals(arg) ? registerCode(r) : register(r);
            case "recoverPassword": return "0".equals(arg) ? resetCode(r) : resetPassword(r);
            case "screenAd": return screenAd();
            case "regionList": return ok(regions("0"));
            case "version": return ok(json("version", state.version, "link",
                    "http://www.shop.example/apk/mivetix-" + state.version + ".apk",
                    "update_content", "1. 优化购物车\n2. 修复已知问题"));
            case "cate_list": return cateList();
            case "auto_cate": return autoCate(r);
            case "isValidApiKey": return authorized(r) == null ? fail("401", "api_key无效") : ok(null);
            case "userCenter": return userCenter(r);
            case "editMember": return editMember(r);
            case "goodsInfo": return goodsInfo(r, arg);
            case "supplier_goods": return supplierGoods(arg);
            case "sync_taobao": return syncTaobao(r);
            case "add_favorite": return addFavorite(r);
            case "cartAdd": return cartAdd(r);
            case "cartList": return cartList(r);
            case "cartDelete": return cartDelete(r);
            case "cartUpdate": return cartUpdate(r);
            case "cartReckon": return reckon(r, cartRows(r.get("user_id"), r.get("supplier_id")));
            case "bn_reckon": return reckon(r, buyNowRows(r));
            case "cartShippingFree": return fee(r, cartRows(r.get("user_id"), r.get("supplier_id")));
            case "bn_SF": return fee(r, buyNowRows(r));
            case "submitOrder": return submit(r, cartRows(r.get("user_id"), r.get("supplier_id")));
            case "bn_SO": return submit(r, buyNowRows(r));
            case "addressList": return addressList(r);
            case "addressSave": return addressSave(r);
            case "index": return index(r);
            case "addMeetingMember": return meeting(r);
            case "cateTree": return ok(categories("0"));
            case "category": return category(r, arg);
            case "searchWord": return searchWord();
            case "search": return search(r);
            case "favorite_goods": return goodsPage(state.favorites.get(arg), r.getInt("page", 0), "暂无收藏");
            case "move_favorite": return state.favorites.getOrDefault(r.get("user_id"), new ArrayList<>()).remove(r.get("id"))
                    ? ok(null) : fail("400", "没有该收藏");
            case "getFootmarkList": return footmarks(r);
            case "dropFootmark": return dropFootmark(r);
            case "moreMessage": return messages(r);
            case "article": return article(arg);
            case "readMessage": return readMessage(r, arg);
            case "goodsMessage": return ok(goodsItems(state.goodsGroups.getOrDefault(r.get("goods_id"), List.of())));
            case "userUpshelfGoods": return shelf(r);
            case "orderList": return orderList(r);
            case "orderInfo": return orderInfo(r, arg);
            case "orderStatus": return orderStatus(r, arg);
            default: return fail("404", "no such call: " + name);
        }
    }

    private ShopState.User authorized(Request r) {
        return state.user(r.get("Authorization"), r.get("Mobile_key"));
    }

    private JSONObject sessionData(ShopState.User user, String mobileKey) {
        return json("user_id", user.id, "user_name", user.name, "api_key", state.login(user, mobileKey),
                "cate_str", user.cateStr);
    }

    // ----- account

    private Object login(Request r) {
        ShopState.User user = state.userByNameOrPhone(r.get("user_name"));
        if (user == null || !user.password.equals(r.get("password"))) {
            return fail("401", "账号或密码错误");
        }
        return ok(sessionData(user, r.get("mobile_key")));
    }

    private static String smsCode() {
        return String.valueOf(100000 + new Random().nextInt(900000));
    }

    private Object registerCode(Request r) {
        String phone = r.get("phoneNumber");
        if (!phone.matches("1[3-9]\\d{9}")) {
            return fail("400", "手机号码格式不正确");
        }
        if (state.userByNameOrPhone(phone) != null) {
            return fail("400", "该手机号已注册");
        }
        state.registerCodes.put(phone, smsCode());
        return ok(null);
    }

    private Object register(Request r) {
        String phone = r.get("phoneNumber");
        if (state.userByNameOrPhone(phone) != null) {
            return fail("400", "该手机号已注册");
        }
        if (!state.registerCodes.containsKey(phone)) {
            return fail("400", "请先获取短信验证码");
        }
        if (!state.registerCodes.get(phone).equals(r.get("verifyCode"))) {
            return fail("400", "验证码错误");
        }
        if (r.get("password").isEmpty()) {
            return fail("400", "请设置密码");
        }
        state.registerCodes.remove(phone);
        ShopState.User user = new ShopState.User();
        user.id = state.newId();
        user.name = phone;
        user.phone = phone;
        user.password = r.get("password");
        user.email = r.get("email");
        state.users.put(user.id, user);
        return ok(sessionData(user, r.get("mobile_key")));
    }

    private Object resetCode(Request r) {
        String phone = r.get("phoneNumber");
        if (state.userByNameOrPhone(phone) == null) {
            return fail("400", "该手机号未注册");
        }
        state.resetCodes.put(phone, smsCode());
        return ok(null);
    }

    private Object resetPassword(Request r) {
        String phone = r.get("phoneNumber");
        ShopState.User user = state.userByNameOrPhone(phone);
        if (user == null) {
            return fail("400", "该手机号未注册");
        }
        if (!state.resetCodes.containsKey(phone)) {
            return fail("400", "请先获取短信验证码");
        }
        if (!state.resetCodes.get(phone).equals(r.get("verifyCode"))) {
            return fail("400", "验证码错误");
        }
        if (r.get("password").isEmpty()) {
            return fail("400", "请输入新密码");
        }
        state.resetCodes.remove(phone);
        user.password = r.get("password");
        return ok(sessionData(user, r.get("mobile_key")));
    }

    private Object cateList() {
        JSONArray tags = new JSONArray();
        for (String[] tag : ShopState.TAGS) {
            tags.add(json("cate_str", tag[0], "cate_name", tag[1]));
        }
        return ok(tags);
    }

    private Object autoCate(Request r) {
        ShopState.User user = authorized(r);
        if (user == null) {
            return fail("401", "api_key无效");
        }
        String name = ShopState.name(ShopState.TAGS, r.get("cate_str"));
        if (name == null) {
            return fail("400", "没有该类目");
        }
        user.cateStr = r.get("cate_str");
        user.cateName = name;
        return ok(null);
    }

    private Object userCenter(Request r) {
        ShopState.User user = authorized(r);
        if (user == null) {
            return fail("401", "api_key无效");
        }
        int[] counts = new int[5];
        int[] statuses = {11, 20, 30, 40, 31};
        for (ShopState.Order order : state.orders) {
            for (int i = 0; i < statuses.length; i++) {
                if (order.userId.equals(user.id) && order.status == statuses[i]) {
                    counts[i]++;
                }
            }
        }
        JSONObject base = json("user_name", user.name, "phone_mob", user.phone, "email", user.email,
                "cate_str", user.cateStr, "cate_name", user.cateName, "gender", user.gender,
                "birthday", user.birthday, "portrait", user.portrait);
        JSONObject order = json("dfk", "" + counts[0], "dfh", "" + counts[1], "yfh", "" + counts[2],
                "ysh", "" + counts[3], "thh", "" + counts[4]);
        return ok(json("base_info", base, "order", order));
    }

    private Object editMember(Request r) {
        ShopState.User user = authorized(r);
        if (user == null) {
            return fail("401", "api_key无效");
        }
        if (r.params.containsKey("email")) {
            if (!r.get("email").matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                return fail("400", "邮箱格式不正确");
            }
            user.email = r.get("email");
        }
        if (r.params.containsKey("gender")) {
            if (!r.get("gender").matches("[012]")) {
                return fail("400", "性别不正确");
            }
            user.gender = r.get("gender");
        }
        if (r.params.containsKey("birthday")) {
            if (!r.get("birthday").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                return fail("400", "生日格式不正确");
            }
            user.birthday = r.get("birthday");
        }
        byte[] portrait = r.files.get("portrait");
        if (portrait != null) {
            user.portrait = "data/avatar/" + user.id + "_" + state.newId() + ".jpg";
            state.uploads.put(user.portrait, portrait);
        }
        return ok(null);
    }

    // ----- goods

    /** A goods row of a list: goods_id, goods_name, fenxiao_price, virtual_seles, default_image. */
    static JSONObject goodsItem(ShopState.Goods g) {
        return json("goods_id", g.id, "goods_name", g.name, "fenxiao_price", g.price,
                "virtual_seles", String.valueOf(g.sales), "default_image", g.image);
    }

    private JSONArray goodsItems(List<String> ids) {
        JSONArray list = new JSONArray();
        for (String id : ids) {
            list.add(goodsItem(state.goods.get(id)));
        }
        return list;
    }

    private Object goodsInfo(Request r, String goodsId) {
        ShopState.Goods g = state.goods.get(goodsId);
        if (g == null) {
            return fail("400", "商品不存在");
        }
        ShopState.User user = authorized(r);
        if (user != null) {
            List<String> marks = state.footmarks.computeIfAbsent(user.id, k -> new ArrayList<>());
            marks.remove(g.id);
            marks.add(0, g.id);
        }
        JSONObject goods = goodsItem(g);
        goods.put("stock", String.valueOf(g.stock()));
        goods.put("up_shelf_num", String.valueOf(g.upShelf));
        goods.put("supplier_id", g.supplierId);
        goods.put("supplier_name", ShopState.name(ShopState.SUPPLIERS, g.supplierId));
        JSONArray images = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            images.add("http://pic.shop.example/data/goods/" + g.id + "_" + i + ".jpg");
        }
        JSONArray params = new JSONArray();
        params.add(json("name", "品牌", "value", ShopState.name(ShopState.SUPPLIERS, g.supplierId)));
        params.add(json("name", "分类", "value", ShopState.name(ShopState.CATEGORIES, g.cateId)));
        for (String[] prop : ShopState.PROPS) {
            params.add(json("name", prop[1], "value", propValueName(prop, g.props.get(prop[0]))));
        }
        JSONObject spec = json("spec_1_name", "颜色", "spec_2_name", "尺码");
        JSONArray firsts = new JSONArray();
        for (ShopState.Spec s : g.specs) {
            JSONObject first = null;
            for (Object f : firsts) {
                if (((JSONObject) f).getString("spec_1").equals(s.spec1)) {
                    first = (JSONObject) f;
                }
            }
            if (first == null) {
                first = json("spec_1", s.spec1, "list", new JSONArray());
                firsts.add(first);
            }
            first.getJSONArray("list").add(json("spec_1", s.spec1, "spec_2", s.spec2, "spec_id", s.id,
                    "fenxiao_price", s.price, "stock", String.valueOf(s.stock)));
        }
        spec.put("list", firsts);
        boolean favorite = user != null && state.favorites.getOrDefault(user.id, List.of()).contains(g.id);
        return ok(json("goods", goods, "images", images, "description",
                "<h3>" + g.name + "</h3><p>精选面料，做工细致。</p><img src=\"http://pic.shop.example/" + g.image + "\"/>",
                "params", params, "spec", spec, "is_favorite", favorite ? "1" : "0"));
    }

    static String propValueName(String[] prop, String vid) {
        for (int i = 2; i < prop.length; i += 2) {
            if (prop[i].equals(vid)) {
                return prop[i + 1];
            }
        }
        return "";
    }

    private Object supplierGoods(String supplierId) {
        List<String> ids = new ArrayList<>();
        for (ShopState.Goods g : state.goods.values()) {
            if (g.supplierId.equals(supplierId)) {
                ids.add(g.id);
            }
        }
        return ok(goodsItems(ids));
    }

    /** The put-on-shelf page: the goods joins the user's shelf, on sale. */
    private Object syncTaobao(Request r) {
        ShopState.Goods g = state.goods.get(r.get("goods_id"));
        if (g == null || !state.users.containsKey(r.get("user_id"))) {
            return "<html><body><h3>上架失败</h3></body></html>";
        }
        List<ShopState.Shelf> shelf = state.shelves.computeIfAbsent(r.get("user_id"), k -> new ArrayList<>());
        shelf.removeIf(item -> item.goodsId.equals(g.id));
        ShopState.Shelf item = new ShopState.Shelf();
        item.goodsId = g.id;
        shelf.add(0, item);
        g.upShelf++;
        return "<html><head><meta charset=\"utf-8\"></head><body><h3>上架成功</h3><p>" + g.name + "</p></body></html>";
    }

    private Object addFavorite(Request r) {
        if (!state.users.containsKey(r.get("user_id")) || !state.goods.containsKey(r.get("id"))) {
            return fail("400", "收藏失败");
        }
        List<String> favorites = state.favorites.computeIfAbsent(r.get("user_id"), k -> new ArrayList<>());
        if (favorites.contains(r.get("id"))) {
            return fail("400", "已收藏");
        }
        favorites.add(0, r.get("id"));
        return ok(null);
    }

    // ----- home, categories, search

    private Object index(Request r) {
        JSONArray ads = new JSONArray();
        ads.add(json("img_url", "data/ad/1.jpg", "name", "碎花连衣裙上新", "goods_id", "1006", "channel_url", "",
                "sort_order", "1"));
        ads.add(json("img_url", "data/ad/2.jpg", "name", "年终大促", "goods_id", "",
                "channel_url", "http://m.mall.example/new_index.php?route=wap&app=activity", "sort_order", "2"));
        JSONObject data = json("ad", ads, "more_url", "http://m.mall.example/new_index.php?route=wap&app=topics");
        for (int i = 1; i <= 5; i++) {
            data.put("img_" + i, json("img_" + i, "data/zt/" + i + ".jpg",
                    "img_" + i + "_url", "http://m.mall.example/new_index.php?route=wap&app=topic&id=" + i));
        }
        data.put("ad_img", json("ad_img", "http://pic.mall.example/data/zt/ad.jpg",
                "ad_img_url", "http://m.mall.example/new_index.php?route=wap&app=topic&id=ad"));
        List<ShopState.Goods> newest = new ArrayList<>(state.goods.values());
        java.util.Collections.reverse(newest);
        JSONArray xinpin = new JSONArray();
        for (ShopState.Goods g : newest.subList(0, 6)) {
            xinpin.add(json("goods_id", g.id, "goods_name", g.name, "fenxiao_price", g.price, "default_image", g.image));
        }
        data.put("xinpin", xinpin);
        return ok(data);
    }

    private Object meeting(Request r) {
        String[] meeting = state.meetings.get(r.get("meeting_id"));
        if (meeting == null || !state.users.containsKey(r.get("user_id"))) {
            return fail("400", "无效的会议二维码");
        }
        return ok("0".equals(meeting[0]) ? json("type", 0, "url", meeting[1]) : json("type", 1, "goodsId", meeting[1]));
    }

    private JSONArray categories(String parentId) {
        JSONArray list = new JSONArray();
        for (String[] cate : ShopState.CATEGORIES) {
            if (cate[2].equals(parentId)) {
                JSONObject item = json("cate_id", cate[0], "cate_name", cate[1]);
                JSONArray children = categories(cate[0]);
                if (!children.isEmpty()) {
                    item.put("0".equals(parentId) ? "chilid" : "child", children);
                }
                list.add(item);
            }
        }
        return list;
    }

    /** order 0 as listed, 1 by sales, 2 by price (sort 0 high to low, 1 low to high); pages from 0. */
    private JSONArray page(List<ShopState.Goods> goods, Request r) {
        if ("1".equals(r.get("order"))) {
            goods.sort(Comparator.comparingInt((ShopState.Goods g) -> g.sales).reversed());
        } else if ("2".equals(r.get("order"))) {
            Comparator<ShopState.Goods> byPrice = Comparator.comparingDouble(g -> Double.parseDouble(g.price));
            goods.sort("1".equals(r.get("sort")) ? byPrice : byPrice.reversed());
        }
        JSONArray list = new JSONArray();
        for (ShopState.Goods g : slice(goods, r.getInt("page", 0), r.getInt("limit", 10))) {
            list.add(goodsItem(g));
        }
        return list;
    }

    private Object category(Request r, String cateId) {
        if (ShopState.name(ShopState.CATEGORIES, cateId) == null) {
            return fail("400", "没有该分类");
        }
        List<ShopState.Goods> goods = new ArrayList<>();
        for (ShopState.Goods g : state.goods.values()) {
            if (ShopState.inCategory(g.cateId, cateId)) {
                goods.add(g);
            }
        }
        return ok(page(goods, r));
    }

    /** Four hot words a call, the next four on the next call. */
    private Object searchWord() {
        JSONArray words = new JSONArray();
        for (int i = 0; i < 4; i++) {
            words.add(json("title", ShopState.HOT_WORDS[(state.hotWordBatch * 4 + i) % ShopState.HOT_WORDS.length]));
        }
        state.hotWordBatch++;
        return ok(words);
    }

    /** Goods whose name holds kw, with each property value t names ("pid,vid_pid,vid"). */
    private Object search(Request r) {
        String kw = r.get("kw").trim().toLowerCase();
        Map<String, String> filter = new HashMap<>();
        for (String pair : r.get("t").split("_")) {
            String[] pv = pair.split(",");
            if (pv.length == 2) {
                filter.put(pv[0], pv[1]);
            }
        }
        List<ShopState.Goods> goods = new ArrayList<>();
        for (ShopState.Goods g : state.goods.values()) {
            boolean match = !kw.isEmpty() && g.name.toLowerCase().contains(kw);
            for (Map.Entry<String, String> f : filter.entrySet()) {
                match &= f.getValue().equals(g.props.get(f.getKey()));
            }
            if (match) {
                goods.add(g);
            }
        }
        if (goods.isEmpty()) {
            return ok(null);
        }
        JSONArray props = new JSONArray();
        for (String[] prop : ShopState.PROPS) {
            JSONArray values = new JSONArray();
            for (int i = 2; i < prop.length; i += 2) {
                for (ShopState.Goods g : goods) {
                    if (prop[i].equals(g.props.get(prop[0]))) {
                        values.add(json("vid", prop[i], "vname", prop[i + 1]));
                        break;
                    }
                }
            }
            props.add(json("pid", prop[0], "pname", prop[1], "vlist", values));
        }
        return ok(json("goods", page(goods, r), "prop_list", props));
    }

    // ----- favorites and footmarks

    /** One page of a user's goods list; 400 when the page is empty. */
    private Object goodsPage(List<String> ids, int page, String empty) {
        List<String> one = page < 0 || ids == null ? List.of() : slice(ids, page, 10);
        if (one.isEmpty()) {
            return fail("400", empty);
        }
        JSONArray list = goodsItems(one);
        for (Object item : list) {
            ((JSONObject) item).put("id", ((JSONObject) item).getString("goods_id"));
        }
        return ok(list);
    }

    private Object footmarks(Request r) {
        ShopState.User user = authorized(r);
        if (user == null) {
            return fail("401", "api_key无效");
        }
        return goodsPage(state.footmarks.get(user.id), r.getInt("page", 1) - 1, "暂无浏览记录");
    }

    private Object dropFootmark(Request r) {
        ShopState.User user = authorized(r);
        if (user == null) {
            return fail("401", "api_key无效");
        }
        List<String> marks = state.footmarks.computeIfAbsent(user.id, k -> new ArrayList<>());
        if ("1".equals(r.get("is_all"))) {
            marks.clear();
            return ok(null);
        }
        return marks.remove(r.get("goods_id")) ? ok(null) : fail("400", "没有该记录");
    }

    // ----- messages and shelf

    private String reader(Request r) {
        return r.get("user_id").isEmpty() || "null".equals(r.get("user_id")) ? "device:" + r.get("Mobile_key")
                : "user:" + r.get("user_id");
    }

    /** Newest first, pages from 1; each message in an array of its own. */
    private Object messages(Request r) {
        JSONArray list = new JSONArray();
        for (ShopState.Message m : slice(state.messages, r.getInt("page", 1) - 1, r.getInt("limit", 10))) {
            JSONArray one = new JSONArray();
            one.add(json("id", m.id, "type", m.type, "type_id", m.typeId, "title", m.title, "content", m.content,
                    "img_url", m.image, "push_time", m.pushTime,
                    "is_read", state.readMessages.contains(reader(r) + "/" + m.id) ? "1" : "0"));
            list.add(one);
        }
        return ok(list.isEmpty() ? null : list);
    }

    private Object article(String id) {
        for (ShopState.Message m : state.messages) {
            if (m.id.equals(id)) {
                return m.html;
            }
        }
        return "<p>文章不存在</p>";
    }

    private Object readMessage(Request r, String id) {
        String key = reader(r) + "/" + id;
        if (!state.readMessages.contains(key)) {
            state.readMessages.add(key);
        }
        return ok(null);
    }

    private Object shelf(Request r) {
        ShopState.User user = authorized(r);
        if (user == null) {
            return fail("401", "api_key无效");
        }
        JSONArray list = new JSONArray();
        for (ShopState.Shelf item : slice(state.shelves.getOrDefault(user.id, List.of()), r.getInt("page", 0),
                r.getInt("limit", 10))) {
            ShopState.Goods g = state.goods.get(item.goodsId);
            list.add(json("goods_id", g.id, "goods_name", g.name, "default_image", g.image, "fenxiao_price", g.price,
                    "if_show", item.ifShow, "closed", item.closed));
        }
        return ok(list);
    }

    // ----- orders

    private static String amount(ShopState.Order order) {
        return ShopState.money(order.goodsAmount + order.shippingFee);
    }

    private Object orderList(Request r) {
        ShopState.User user = authorized(r);
        if (user == null) {
            return fail("401", "api_key无效");
        }
        JSONArray list = new JSONArray();
        for (int i = state.orders.size() - 1; i >= 0; i--) {
            ShopState.Order order = state.orders.get(i);
            if (!order.userId.equals(user.id) || order.status != r.getInt("status", -1)) {
                continue;
            }
            JSONArray goods = new JSONArray();
            for (ShopState.OrderLine line : order.lines) {
                goods.add(json("goods_name", line.goodsName, "price", line.price, "original_price", line.originalPrice,
                        "quantity", String.valueOf(line.quantity), "specification", line.specification,
                        "goods_image", line.image));
            }
            list.add(json("order_id", order.id, "order_sn", order.sn, "shipping_fee", ShopState.money(order.shippingFee),
                    "order_amount", amount(order), "invoice_no", order.invoiceNo, "goods", goods));
        }
        return ok(list);
    }

    private ShopState.Order order(String orderId) {
        for (ShopState.Order order : state.orders) {
            if (order.id.equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    private Object orderInfo(Request r, String orderId) {
        ShopState.Order order = order(orderId);
        if (order == null || !order.userId.equals(r.get("user_id"))) {
            return fail("400", "订单不存在");
        }
        JSONArray goods = new JSONArray();
        for (ShopState.OrderLine line : order.lines) {
            goods.add(json("goods_id", line.goodsId, "goods_name", line.goodsName, "specification", line.specification,
                    "ecduo_sku", line.sku, "price", line.price, "quantity", String.valueOf(line.quantity),
                    "goods_image", line.image));
        }
        return ok(json("status", ShopState.statusText(order.status), "order_amount", amount(order),
                "shipping_fee", ShopState.money(order.shippingFee), "consignee", order.consignee, "phone_mob", order.phone,
                "region_name", order.regionName, "address", order.address, "pay_time", order.payTime,
                "name", ShopState.name(ShopState.SUPPLIERS, order.supplierId), "order_sn", order.sn, "goods", goods,
                "ship_type", order.shipType, "invoice_no", order.invoiceNo, "points2money", "0.00",
                "postscript", order.postscript));
    }

    /** Only cancelling (status 0) an unpaid order is a change the buyer may make. */
    private Object orderStatus(Request r, String orderId) {
        ShopState.User user = authorized(r);
        ShopState.Order order = order(orderId);
        if (user == null || order == null || !order.userId.equals(user.id)) {
            return fail("400", "订单不存在");
        }
        if (!"0".equals(r.get("status")) || order.status != 11) {
            return answer("200", true, "订单不能取消", null);
        }
        order.status = 0;
        for (ShopState.OrderLine line : order.lines) {
            for (ShopState.Spec spec : state.specs.values()) {
                if (("SKU" + spec.id).equals(line.sku)) {
                    spec.stock += line.quantity;
                }
            }
        }
        return answer("200", false, "Operate success", null);
    }

    // ----- cart and checkout

    private Object cartAdd(Request r) {
        ShopState.User user = authorized(r);
        if (user == null || !user.id.equals(r.get("user_id"))) {
            return fail("401", "请先登录");
        }
        ShopState.Spec spec = state.specs.get(r.get("spec_id"));
        int quantity = r.getInt("quantity", 0);
        if (spec == null || quantity < 1) {
            return fail("400", "请选择商品规格");
        }
        ShopState.CartRow row = null;
        for (ShopState.CartRow each : state.cart) {
            if (each.userId.equals(user.id) && each.specId.equals(spec.id)) {
                row = each;
            }
        }
        int total = quantity + (row == null ? 0 : row.quantity);
        if (total > spec.stock) {
            return fail("400", "库存不足");
        }
        if (row == null) {
            row = new ShopState.CartRow();
            row.recId = state.newId();
            row.userId = user.id;
            row.specId = spec.id;
            state.cart.add(row);
        }
        row.quantity = total;
        return ok(null);
    }

    private List<ShopState.CartRow> cartRows(String userId, String supplierId) {
        List<ShopState.CartRow> rows = new ArrayList<>();
        for (ShopState.CartRow row : state.cart) {
            ShopState.Spec spec = state.specs.get(row.specId);
            if (row.userId.equals(userId)
                    && (supplierId == null || state.goods.get(spec.goodsId).supplierId.equals(supplierId))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** One unsaved row for "buy now": the spec and quantity of the request. */
    private List<ShopState.CartRow> buyNowRows(Request r) {
        List<ShopState.CartRow> rows = new ArrayList<>();
        ShopState.Spec spec = state.specs.get(r.get("spec_id"));
        int quantity = r.getInt("quantity", 0);
        if (spec != null && quantity > 0) {
            ShopState.CartRow row = new ShopState.CartRow();
            row.specId = spec.id;
            row.quantity = quantity;
            rows.add(row);
        }
        return rows;
    }

    private JSONObject cartGoods(ShopState.CartRow row) {
        ShopState.Spec spec = state.specs.get(row.specId);
        ShopState.Goods g = state.goods.get(spec.goodsId);
        return json("rec_id", row.recId, "goods_id", g.id, "goods_name", g.name,
                "specification", spec.spec1 + " " + spec.spec2, "price", spec.price, "quantity", row.quantity,
                "goods_image", g.image);
    }

    private static double amount(ShopState state, List<ShopState.CartRow> rows) {
        double amount = 0;
        for (ShopState.CartRow row : rows) {
            amount += Double.parseDouble(state.specs.get(row.specId).price) * row.quantity;
        }
        return amount;
    }

    private Object cartList(Request r) {
        ShopState.User user = authorized(r);
        if (user == null) {
            return fail("401", "api_key无效");
        }
        JSONObject data = new JSONObject(true);
        int count = 0;
        for (String[] supplier : ShopState.SUPPLIERS) {
            List<ShopState.CartRow> rows = cartRows(user.id, supplier[0]);
            if (rows.isEmpty()) {
                continue;
            }
            JSONArray goods = new JSONArray();
            int quantity = 0;
            for (ShopState.CartRow row : rows) {
                goods.add(cartGoods(row));
                quantity += row.quantity;
            }
            data.put(String.valueOf(count++), json("store_name", supplier[1], "supplier_id", supplier[0],
                    "amount", ShopState.money(amount(state, rows)), "quantity", quantity, "goods", goods));
        }
        data.put("count", count);
        return ok(count == 0 ? null : data);
    }

    private ShopState.CartRow ownRow(Request r) {
        ShopState.User user = authorized(r);
        for (ShopState.CartRow row : state.cart) {
            if (user != null && row.userId.equals(user.id) && row.recId.equals(r.get("rec_id"))) {
                return row;
            }
        }
        return null;
    }

    private Object cartDelete(Request r) {
        ShopState.CartRow row = ownRow(r);
        if (row == null) {
            return fail("400", "商品不在购物车中");
        }
        state.cart.remove(row);
        return ok(null);
    }

    private Object cartUpdate(Request r) {
        ShopState.CartRow row = ownRow(r);
        int quantity = r.getInt("quantity", 0);
        if (row == null) {
            return fail("400", "商品不在购物车中");
        }
        if (quantity < 1) {
            return fail("400", "数量不正确");
        }
        if (quantity > state.specs.get(row.specId).stock) {
            return fail("400", "库存不足");
        }
        row.quantity = quantity;
        return ok(null);
    }

    private List<ShopState.Address> addresses(String userId) {
        List<ShopState.Address> list = new ArrayList<>();
        for (ShopState.Address address : state.addresses) {
            if (address.userId.equals(userId)) {
                list.add(address);
            }
        }
        return list;
    }

    private JSONArray addressItems(String userId) {
        JSONArray list = new JSONArray();
        for (ShopState.Address a : addresses(userId)) {
            list.add(json("addr_id", a.id, "consignee", a.consignee, "phone_mob", a.phone, "region_id", a.regionId,
                    "region_name", a.regionName, "address", a.address, "is_default", a.isDefault));
        }
        return list;
    }

    /** The checkout preview: shipping, the user's addresses, the goods and the fee to the default address. */
    private Object reckon(Request r, List<ShopState.CartRow> rows) {
        ShopState.User user = authorized(r);
        if (user == null) {
            return fail("401", "api_key无效");
        }
        if (rows.isEmpty()) {
            return fail("400", "没有要结算的商品");
        }
        JSONArray list = new JSONArray();
        for (ShopState.CartRow row : rows) {
            list.add(cartGoods(row));
        }
        String supplierId = state.goods.get(state.specs.get(rows.get(0).specId).goodsId).supplierId;
        String regionId = null;
        for (ShopState.Address address : addresses(user.id)) {
            if (address.isDefault == 1) {
                regionId = address.regionId;
            }
        }
        return ok(json("shipping_info", json("shipping_id", "1"), "address_info", addressItems(user.id),
                "goods_info", json("supplier_name", ShopState.name(ShopState.SUPPLIERS, supplierId), "list", list),
                "shipping_free", ShopState.money(ShopState.shippingFee(regionId, amount(state, rows)))));
    }

    private Object fee(Request r, List<ShopState.CartRow> rows) {
        if (authorized(r) == null) {
            return fail("401", "api_key无效");
        }
        if (rows.isEmpty() || ShopState.name(ShopState.REGIONS, r.get("region_id")) == null) {
            return fail("400", "无法计算运费");
        }
        return ok(json("shipping_free",
                ShopState.money(ShopState.shippingFee(r.get("region_id"), amount(state, rows)))));
    }

    /** Makes an unpaid order of the rows; cart rows leave the cart. */
    private Object submit(Request r, List<ShopState.CartRow> rows) {
        ShopState.User user = authorized(r);
        if (user == null) {
            return fail("401", "api_key无效");
        }
        if (rows.isEmpty()) {
            return fail("400", "没有要结算的商品");
        }
        if (r.get("consignee").isEmpty() || ShopState.name(ShopState.REGIONS, r.get("region_id")) == null) {
            return fail("400", "请选择收货地址");
        }
        for (ShopState.CartRow row : rows) {
            if (row.quantity > state.specs.get(row.specId).stock) {
                return fail("400", "库存不足");
            }
        }
        ShopState.Address address = new ShopState.Address();
        address.consignee = r.get("consignee");
        address.phone = r.get("phone_mob");
        address.regionName = r.get("region_name");
        address.address = r.get("address");
        String supplierId = state.goods.get(state.specs.get(rows.get(0).specId).goodsId).supplierId;
        ShopState.Order order = state.newOrder(user.id, supplierId, address);
        for (ShopState.CartRow row : rows) {
            ShopState.Spec spec = state.specs.get(row.specId);
            state.addLine(order, spec, row.quantity);
            spec.stock -= row.quantity;
            state.goods.get(spec.goodsId).sales += row.quantity;
        }
        order.shippingFee = ShopState.shippingFee(r.get("region_id"), order.goodsAmount);
        order.postscript = r.get("postscript");
        state.cart.removeAll(rows);
        return ok(json("order_sn", order.sn, "order_amount", ShopState.money(order.goodsAmount + order.shippingFee)));
    }

    private Object addressList(Request r) {
        ShopState.User user = authorized(r);
        if (user == null) {
            return fail("401", "api_key无效");
        }
        return ok(addressItems(user.id));
    }

    private Object addressSave(Request r) {
        ShopState.User user = authorized(r);
        if (user == null) {
            return fail("401", "api_key无效");
        }
        if (r.get("consignee").trim().isEmpty() || r.get("address").trim().isEmpty()) {
            return fail("400", "请填写收货人和详细地址");
        }
        if (!r.get("phone_mob").matches("1[3-9]\\d{9}")) {
            return fail("400", "手机号码格式不正确");
        }
        if (ShopState.name(ShopState.REGIONS, r.get("region_id")) == null) {
            return fail("400", "请选择所在地区");
        }
        List<ShopState.Address> own = addresses(user.id);
        ShopState.Address address = new ShopState.Address();
        address.id = state.newId();
        address.userId = user.id;
        address.consignee = r.get("consignee").trim();
        address.phone = r.get("phone_mob");
        address.regionId = r.get("region_id");
        address.regionName = r.get("region_name");
        address.address = r.get("address").trim();
        address.isDefault = own.isEmpty() || "1".equals(r.get("is_default")) ? 1 : 0;
        if (address.isDefault == 1) {
            for (ShopState.Address other : own) {
                other.isDefault = 0;
            }
        }
        state.addresses.add(address);
        return ok(json("addr_id", address.id));
    }

    // ----- splash, regions, pages

    private Object screenAd() {
        JSONObject answer = ok(json("1", json("url", "http://m.shop.example/new_index.php?route=wap&app=activity",
                "title", "年终大促", "image1", "data/ads/screen.jpg")));
        answer.getJSONObject("response").put("is_show", state.screenAd ? "1" : "0");
        return answer;
    }

    private JSONArray regions(String parentId) {
        JSONArray list = new JSONArray();
        for (String[] region : ShopState.REGIONS) {
            if (region[2].equals(parentId)) {
                JSONObject item = json("region_id", region[0], "region_name", region[1]);
                JSONArray children = regions(region[0]);
                if (!children.isEmpty()) {
                    item.put("0".equals(parentId) ? "city" : "county", children);
                }
                list.add(item);
            }
        }
        return list;
    }

    /** The shop's mobile pages, as plain HTML: the page's name and its links. */
    private String webPage(Request r) {
        String app = r.get("app");
        String title = app.isEmpty() ? r.host + r.path : app;
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><h3>").append(title).append("</h3>");
        if ("service".equals(app)) {
            html.append("<a href=\"jump:qq\">在线客服</a> <a href=\"tel:4001234567\">客服热线</a> ")
                    .append("<a href=\"jump:list\">我的反馈</a> <a href=\"jump:index\">首页</a> ")
                    .append("<a href=\"jump:return\">返回</a>");
        } else if ("pay".equals(app)) {
            html.append("<p>订单号 ").append(r.get("order_sn")).append("</p>");
        }
        return html.append("</body></html>").toString();
    }
}
