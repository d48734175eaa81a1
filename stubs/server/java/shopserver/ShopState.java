/*
 * Replacement of the shop's server (not available here): its data, held in memory. A small seed
 * (users, categories, suppliers, goods with two-level specs, messages, regions, orders in each
 * status, ...) is made by reset(); every change the app asks for is made here.
 */
package shopserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShopState {

    static final class User {
        String id, name, phone, password, email = "", gender = "0", birthday = "", portrait = "", cateStr = "",
                cateName = "";
    }

    static final class Spec {
        String id, goodsId, spec1, spec2, price;
        int stock;
    }

    static final class Goods {
        String id, name, price, image, cateId, supplierId;
        int sales, upShelf;
        final List<Spec> specs = new ArrayList<>();
        /** pid -> vid of the search properties */
        final Map<String, String> props = new LinkedHashMap<>();

        int stock() {
            int stock = 0;
            for (Spec spec : specs) {
                stock += spec.stock;
            }
            return stock;
        }
    }

    static final class CartRow {
        String recId, userId, specId;
        int quantity;
    }

    static final class Address {
        String id, userId, consignee, phone, regionId, regionName, address;
        int isDefault;
    }

    static final class OrderLine {
        String goodsId, goodsName, specification, sku, price, originalPrice, image;
        int quantity;
    }

    static final class Order {
        String id, sn, userId, supplierId, consignee, phone, regionName, address, postscript = "", payTime = "",
                shipType = "", invoiceNo = "";
        int status;
        double goodsAmount, shippingFee;
        final List<OrderLine> lines = new ArrayList<>();
    }

    static final class Message {
        String id, type, typeId = "", title, content, image, pushTime, html;
    }

    static final class Shelf {
        String goodsId, ifShow = "1", closed = "0";
    }

    static final String[][] TAGS = {{"appliance", "家用电器"}, {"jewelry", "珠宝配饰"}, {"beauty", "美妆护肤"},
            {"men", "男装"}, {"bags", "箱包配饰"}, {"child", "母婴童装"}, {"shoes", "鞋靴"}, {"women", "女装"}};
    /** cate_id, name, parent_id */
    static final String[][] CATEGORIES = {{"1", "女装", "0"}, {"11", "上衣", "1"}, {"111", "T恤", "11"},
            {"112", "衬衫", "11"}, {"12", "裙装", "1"}, {"121", "连衣裙", "12"}, {"122", "半身裙", "12"},
            {"2", "箱包", "0"}, {"21", "女包", "2"}, {"211", "单肩包", "21"}, {"212", "双肩包", "21"},
            {"3", "美妆", "0"}, {"31", "护肤", "3"}, {"311", "面霜", "31"}, {"32", "彩妆", "3"}};
    static final String[][] SUPPLIERS = {{"5", "优品服饰店"}, {"6", "潮流箱包店"}, {"7", "美丽美妆店"}};
    /** region_id, name, parent_id */
    static final String[][] REGIONS = {{"1", "北京", "0"}, {"12", "北京市", "1"}, {"120", "东城区", "12"},
            {"121", "西城区", "12"}, {"2", "广东", "0"}, {"21", "广州市", "2"}, {"210", "天河区", "21"},
            {"22", "深圳市", "2"}, {"220", "南山区", "22"}, {"221", "福田区", "22"}};
    /** pid, name, then vid and name pairs */
    static final String[][] PROPS = {{"1", "颜色", "11", "红色", "12", "白色", "13", "黑色"},
            {"2", "适用季节", "21", "春夏", "22", "秋冬"}};
    static final String[] HOT_WORDS = {"连衣裙", "T恤", "衬衫", "双肩包", "面霜", "半身裙", "单肩包", "保湿"};
    static final String[] STATUS_TEXT = {"0", "已取消", "11", "待付款", "20", "待发货", "30", "已发货", "40", "交易完成",
            "31", "退货"};

    final Map<String, User> users = new LinkedHashMap<>();
    /** api_key -> {user_id, mobile_key} */
    final Map<String, String[]> sessions = new LinkedHashMap<>();
    /** user_id -> the one live api_key */
    final Map<String, String> liveKeys = new LinkedHashMap<>();
    final Map<String, String> registerCodes = new LinkedHashMap<>();
    final Map<String, String> resetCodes = new LinkedHashMap<>();
    final Map<String, Goods> goods = new LinkedHashMap<>();
    final Map<String, Spec> specs = new LinkedHashMap<>();
    final Map<String, List<String>> goodsGroups = new LinkedHashMap<>();
    final List<CartRow> cart = new ArrayList<>();
    final List<Address> addresses = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, List<String>> favorites = new LinkedHashMap<>();
    final Map<String, List<String>> footmarks = new LinkedHashMap<>();
    final Map<String, List<Shelf>> shelves = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final List<String> readMessages = new ArrayList<>();
    final Map<String, String[]> meetings = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    String version = "1.6";
    boolean screenAd = true;
    int hotWordBatch;
    int nextId = 5000;

    ShopState() {
        reset();
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    void reset() {
        users.clear();
        sessions.clear();
        liveKeys.clear();
        registerCodes.clear();
        resetCodes.clear();
        goods.clear();
        specs.clear();
        goodsGroups.clear();
        cart.clear();
        addresses.clear();
        orders.clear();
        favorites.clear();
        footmarks.clear();
        shelves.clear();
        messages.clear();
        readMessages.clear();
        meetings.clear();
        uploads.clear();
        version = "1.6";
        screenAd = true;
        hotWordBatch = 0;
        nextId = 5000;

        User alice = new User();
        alice.id = "1";
        alice.name = "alice";
        alice.phone = "13800000000";
        alice.password = "123456";
        alice.email = "alice@shop.example";
        alice.gender = "2";
        alice.birthday = "1990-1-2";
        alice.portrait = "data/avatar/1.jpg";
        alice.cateStr = "bags";
        alice.cateName = "箱包配饰";
        users.put(alice.id, alice);

        // cate_id, supplier, name, count, price, first sales
        Object[][] seed = {{"111", "5", "纯棉圆领T恤", 3, 59}, {"112", "5", "条纹衬衫", 2, 89},
                {"121", "5", "碎花连衣裙", 12, 129}, {"122", "5", "百褶半身裙", 2, 79}, {"211", "6", "真皮单肩包", 2, 299},
                {"212", "6", "帆布双肩包", 2, 99}, {"311", "7", "保湿面霜", 2, 159}};
        int id = 1000;
        for (Object[] row : seed) {
            int count = (Integer) row[3];
            for (int i = 0; i < count; i++) {
                Goods g = new Goods();
                g.id = String.valueOf(++id);
                g.cateId = (String) row[0];
                g.supplierId = (String) row[1];
                g.name = row[2] + (count > 1 ? " " + (i + 1) + "号" : "");
                g.price = money((Integer) row[4] + i * 10);
                g.sales = (id * 37) % 500;
                g.image = "data/goods/" + g.id + ".jpg";
                String[] colors = i % 2 == 0 ? new String[]{"红色", "白色"} : new String[]{"白色", "黑色"};
                g.props.put("1", i % 2 == 0 ? "11" : "13");
                g.props.put("2", i % 3 == 0 ? "21" : "22");
                int s = 0;
                for (String color : colors) {
                    for (String size : new String[]{"M", "L"}) {
                        Spec spec = new Spec();
                        spec.id = g.id + (++s);
                        spec.goodsId = g.id;
                        spec.spec1 = color;
                        spec.spec2 = size;
                        spec.price = g.price;
                        spec.stock = s == 4 ? 3 : 20;
                        g.specs.add(spec);
                        specs.put(spec.id, spec);
                    }
                }
                goods.put(g.id, g);
            }
        }
        goods.get("1001").upShelf = 2;
        goodsGroups.put("1", list("1001", "1004", "1006"));
        goodsGroups.put("2", list("1018", "1020"));

        Address home = new Address();
        home.id = newId();
        home.userId = "1";
        home.consignee = "张三";
        home.phone = "13800000000";
        home.regionId = "120";
        home.regionName = "北京 北京市 东城区";
        home.address = "东四大街1号";
        home.isDefault = 1;
        addresses.add(home);

        int[] statuses = {11, 20, 30, 40, 31};
        for (int i = 0; i < statuses.length; i++) {
            Order order = newOrder("1", "5", home);
            order.sn = "2026120100" + (i + 1);
            order.status = statuses[i];
            addLine(order, specs.get("10011"), 1 + i % 2);
            addLine(order, specs.get("10042"), 1);
            order.shippingFee = 10;
            if (statuses[i] != 11) {
                order.payTime = "2026-12-01 10:0" + i;
            }
            if (statuses[i] >= 30) {
                order.shipType = "顺丰";
                order.invoiceNo = "SF10000" + i;
            }
            order.postscript = i == 0 ? "请尽快发货" : "";
        }

        favorites.put("1", list("1003", "1016"));
        footmarks.put("1", list("1005", "1001"));
        Shelf onSale = new Shelf();
        onSale.goodsId = "1001";
        Shelf offShelf = new Shelf();
        offShelf.goodsId = "1019";
        offShelf.ifShow = "0";
        shelves.put("1", new ArrayList<>(List.of(onSale, offShelf)));

        String[][] seedMessages = {
                {"0", "", "平台公告", "欢迎使用米维商城，新用户专享优惠进行中。"},
                {"1", "1", "新品上市", "本周新品已上架，快来看看吧。"},
                {"2", "", "订单信息", "您的订单已发货，请注意查收。"},
                {"3", "", "商品上架", "您关注的商品已重新上架。"},
                {"4", "", "商品下架", "您上架的商品已被供应商下架。"},
                {"5", "", "客服反馈", "您的反馈已收到，客服会尽快回复。"},
                {"0", "", "物流通知", "春节期间物流时效调整通知。"},
                {"1", "2", "热卖推荐", "本月热卖商品推荐。"},
                {"0", "", "积分规则", "积分规则更新说明。"},
                {"0", "", "安全提醒", "请勿向他人透露验证码。"},
                {"0", "", "活动预告", "年终大促即将开始。"},
                {"0", "", "会员福利", "会员日专享福利。"}};
        for (int i = 0; i < seedMessages.length; i++) {
            Message message = new Message();
            message.id = String.valueOf(i + 1);
            message.type = seedMessages[i][0];
            message.typeId = seedMessages[i][1];
            message.title = seedMessages[i][2];
            message.content = seedMessages[i][3];
            message.image = "data/msg/" + message.id + ".jpg";
            message.pushTime = String.format("2026-12-%02d 10:00:00", 14 - i);
            message.html = "<h3>" + message.title + "</h3><p>" + message.content + "</p>"
                    + "<p><a href=\"http://m.shop.example/goods-1-1003.html\">查看商品</a></p>";
            messages.add(message);
        }

        meetings.put("M001", new String[]{"0", "http://m.shop.example/new_index.php?route=wap&app=meeting&id=M001"});
        meetings.put("M002", new String[]{"1", "1003"});
    }

    Order newOrder(String userId, String supplierId, Address address) {
        Order order = new Order();
        order.id = newId();
        order.sn = "20261216" + order.id;
        order.userId = userId;
        order.supplierId = supplierId;
        order.consignee = address.consignee;
        order.phone = address.phone;
        order.regionName = address.regionName;
        order.address = address.address;
        order.status = 11;
        orders.add(order);
        return order;
    }

    void addLine(Order order, Spec spec, int quantity) {
        Goods g = goods.get(spec.goodsId);
        OrderLine line = new OrderLine();
        line.goodsId = g.id;
        line.goodsName = g.name;
        line.specification = spec.spec1 + " " + spec.spec2;
        line.sku = "SKU" + spec.id;
        line.price = spec.price;
        line.originalPrice = money(Double.parseDouble(spec.price) * 1.2);
        line.image = g.image;
        line.quantity = quantity;
        order.lines.add(line);
        order.goodsAmount += Double.parseDouble(spec.price) * quantity;
    }

    /** The user of a live api_key issued for this device, or null. */
    User user(String apiKey, String mobileKey) {
        String[] session = sessions.get(apiKey);
        if (session == null || !apiKey.equals(liveKeys.get(session[0])) || !session[1].equals(mobileKey)) {
            return null;
        }
        return users.get(session[0]);
    }

    /** A new api_key for the user on this device; the one before stops working. */
    String login(User user, String mobileKey) {
        String apiKey = "k" + Long.toHexString(Double.doubleToLongBits(Math.random())) + newId();
        sessions.put(apiKey, new String[]{user.id, mobileKey});
        liveKeys.put(user.id, apiKey);
        return apiKey;
    }

    User userByNameOrPhone(String name) {
        for (User user : users.values()) {
            if (user.name.equals(name) || user.phone.equals(name)) {
                return user;
            }
        }
        return null;
    }

    static String name(String[][] table, String id) {
        for (String[] row : table) {
            if (row[0].equals(id)) {
                return row[1];
            }
        }
        return null;
    }

    static String parent(String[][] table, String id) {
        for (String[] row : table) {
            if (row[0].equals(id)) {
                return row[2];
            }
        }
        return null;
    }

    /** Whether the category is id itself or lies below it. */
    static boolean inCategory(String cateId, String id) {
        for (String c = cateId; c != null && !c.equals("0"); c = parent(CATEGORIES, c)) {
            if (c.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** 10.00 for Beijing, 15.00 elsewhere; free from 299.00 of goods. */
    static double shippingFee(String regionId, double goodsAmount) {
        if (goodsAmount >= 299) {
            return 0;
        }
        String province = regionId;
        while (province != null && !"0".equals(parent(REGIONS, province))) {
            province = parent(REGIONS, province);
        }
        return "1".equals(province) ? 10 : 15;
    }

    static String statusText(int status) {
        for (int i = 0; i < STATUS_TEXT.length; i += 2) {
            if (STATUS_TEXT[i].equals(String.valueOf(status))) {
                return STATUS_TEXT[i + 1];
            }
        }
        return "";
    }

    static String money(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }

    static List<String> list(String... values) {
        return new ArrayList<>(List.of(values));
    }
}
