/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer): what is paid for
 * with coins, diamonds and charm. Sticker packs (State table "face", bought ones in "faceBuy"
 * {uid, faceId, buyTime, seq}), gifts ("gift", sent ones in "giftSend" {from, to, giftId, count,
 * charm, sendTime}), the caller's coin and diamond history ("coinHistory"), the charm a user
 * has exchanged ("charm" by uid), the coin task list (with the caller's progress, counted from
 * what the other stores record of them), the diamond packages and the coin mall's
 * blocks. Coins are State.Account.coin and diamonds the "diamond" of the caller's "settings"
 * record (as ShellHandlers keeps them); buying diamonds is the pay SDK's business, which answers
 * unpaid, so no call here adds diamonds. The operator's catalogue is seeded once in register;
 * each sticker pack's zip ({id}/{id}.json with its faces, and their pictures) is served at
 * /files/face-{id}.zip.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.server.StandInServer.Call;
import standin.server.StandInServer.ServerError;

final class CoinHandlers {

    /** Charm that buys one coin. */
    private static final int CHARM_PER_COIN = 10;

    private CoinHandlers() {
    }

    static void register(StandInServer server) {
        seed(server);

        // wallet: the coin and diamond answer of ShellHandlers, with the charm of the caller
        final StandInServer.Handler wallet = server.handler("user/walletInfo");
        server.register("user/walletInfo", call -> {
            JsonObject answer = (JsonObject) wallet.handle(call);
            long uid = call.uid();
            int charm = charm(call, uid);
            int exchanged = exchanged(call, uid);
            answer.addProperty("charmValue", charm);
            answer.addProperty("exchangeCharm", exchanged);
            answer.addProperty("canExchangeCoin", (charm - exchanged) / CHARM_PER_COIN);
            return answer;
        });

        // sticker packs
        server.register("face/faceCenterList", call -> {
            long uid = call.session();
            List<JsonObject> faces = new ArrayList<JsonObject>();
            for (JsonObject face : call.state.table("face").values()) {
                faces.add(faceBean(call, face, uid));
            }
            return page(call, faces, "maps");
        });
        server.register("face/getFaceDetail", call -> {
            long uid = call.session();
            JsonObject face = face(call, call.number("faceMapId"));
            JsonObject answer = new JsonObject();
            answer.add("mapsInfo", faceBean(call, face, uid));
            JsonArray maps = new JsonArray();
            for (int i = 1; i <= face.get("faceCount").getAsInt(); i++) {
                JsonObject map = new JsonObject();
                map.add("icon", face.get("icon"));
                map.add("image", face.get("icon"));
                maps.add(map);
            }
            answer.add("maps", maps);
            return answer;
        });
        server.register("face/buyFace", call -> {
            long uid = call.uid();
            JsonObject face = face(call, call.number("faceId"));
            if (bought(call, uid, face.get("id").getAsLong()) == null) {
                int gold = face.get("gold").getAsInt();
                State.Account account = account(call);
                synchronized (account) {
                    if (account.coin < gold) {
                        throw new ServerError(6502, "");
                    }
                    account.coin -= gold;
                }
                if (gold > 0) {
                    history(call, uid, "Sticker pack " + face.get("name").getAsString(), 1, -gold);
                }
                JsonObject buy = new JsonObject();
                buy.addProperty("uid", uid);
                buy.addProperty("faceId", face.get("id").getAsLong());
                buy.addProperty("buyTime", System.currentTimeMillis());
                buy.addProperty("seq", 0);
                buy.addProperty("deleted", false);
                call.state.table("faceBuy").put(call.state.nextId(), buy);
            } else {
                bought(call, uid, face.get("id").getAsLong()).addProperty("deleted", false);
            }
            return Boolean.TRUE;
        });
        server.register("face/getFaceBuyList", call -> {
            long uid = call.uid();
            List<JsonObject> faces = new ArrayList<JsonObject>();
            for (JsonObject buy : call.state.table("faceBuy").descendingMap().values()) {
                if (buy.get("uid").getAsLong() == uid) {
                    faces.add(faceBean(call, face(call, buy.get("faceId").getAsLong()), uid));
                }
            }
            return page(call, faces, "buyRecords");
        });
        server.register("face/getUseFaceList", call -> {
            long uid = call.uid();
            List<JsonObject> buys = new ArrayList<JsonObject>();
            for (JsonObject buy : call.state.table("faceBuy").values()) {
                if (buy.get("uid").getAsLong() == uid && !buy.get("deleted").getAsBoolean()) {
                    buys.add(buy);
                }
            }
            buys.sort((a, b) -> a.get("seq").getAsInt() - b.get("seq").getAsInt());
            JsonArray use = new JsonArray();
            for (JsonObject buy : buys) {
                use.add(faceBean(call, face(call, buy.get("faceId").getAsLong()), uid));
            }
            JsonObject answer = new JsonObject();
            answer.add("useList", use);
            return answer;
        });
        server.register("face/deleteFace", call -> {
            long uid = call.uid();
            JsonObject buy = bought(call, uid, call.number("mapsId"));
            if (buy == null) {
                throw new ServerError(404, "not bought");
            }
            buy.addProperty("deleted", true);
            return Boolean.TRUE;
        });
        server.register("face/sequenceFace", call -> {
            long uid = call.uid();
            JsonArray ids = call.params.has("mapIds") ? call.params.getAsJsonArray("mapIds") : new JsonArray();
            for (int i = 0; i < ids.size(); i++) {
                JsonObject buy = bought(call, uid, ids.get(i).getAsLong());
                if (buy != null) {
                    buy.addProperty("seq", i);
                }
            }
            return Boolean.TRUE;
        });

        // gifts
        server.register("gift/giftList", call -> {
            long uid = call.uid();
            List<JsonObject> gifts = new ArrayList<JsonObject>();
            for (JsonObject gift : call.state.table("gift").values()) {
                JsonObject bean = gift.deepCopy();
                int sent = 0;
                for (JsonObject send : sends(call)) {
                    if (send.get("from").getAsLong() == uid && send.get("giftId").equals(gift.get("giftId")) && today(send)) {
                        sent += send.get("count").getAsInt();
                    }
                }
                bean.addProperty("hadSendCount", sent);
                gifts.add(bean);
            }
            JsonObject answer = NewsHandlers.byPage(call, gifts, "gifts");
            answer.addProperty("giftCount", gifts.size());
            return answer;
        });
        server.register("gift/send", call -> {
            long from = call.uid();
            long to = call.number("uid");
            NewsHandlers.user(call, to);
            if (to == from) {
                throw new ServerError(300, "cannot send to yourself");
            }
            JsonObject gift = call.state.table("gift").get(call.number("giftId"));
            if (gift == null) {
                throw new ServerError(6500, "");
            }
            int count = (int) call.number("giftCount");
            int price = gift.get("activityType").getAsInt() == 1 ? gift.get("discountCount").getAsInt() : gift.get("consumeCount").getAsInt();
            if (count <= 0 || call.number("giftPrice") != (long) price * count) {
                throw new ServerError(300, "wrong quantity or price");
            }
            int daily = gift.get("sendDailyCount").getAsInt();
            int sentToday = 0;
            for (JsonObject send : sends(call)) {
                if (send.get("from").getAsLong() == from && send.get("giftId").equals(gift.get("giftId")) && today(send)) {
                    sentToday += send.get("count").getAsInt();
                }
            }
            if (daily > 0 && sentToday + count > daily) {
                throw new ServerError(6505, "");
            }
            int cost = price * count;
            State.Account account = account(call);
            JsonObject settings = settings(call, from);
            synchronized (account) {
                if (gift.get("consumeType").getAsInt() == 3) {
                    long diamond = settings.has("diamond") ? settings.get("diamond").getAsLong() : 0;
                    if (diamond < cost) {
                        throw new ServerError(8001, "Not enough diamonds");
                    }
                    settings.addProperty("diamond", diamond - cost);
                } else {
                    if (account.coin < cost) {
                        throw new ServerError(8001, "Not enough coins");
                    }
                    account.coin -= cost;
                }
            }
            history(call, from, "Gift " + gift.get("giftName").getAsString(), gift.get("consumeType").getAsInt() == 3 ? 2 : 1, -cost);
            JsonObject send = new JsonObject();
            send.addProperty("from", from);
            send.addProperty("to", to);
            send.add("giftId", gift.get("giftId"));
            send.addProperty("count", count);
            send.addProperty("charm", gift.get("charmValue").getAsInt() * count);
            send.addProperty("sendTime", NewsHandlers.now(call));
            call.state.table("giftSend").put(call.state.nextId(), send);
            JsonObject answer = new JsonObject();
            answer.add("giftId", gift.get("giftId"));
            answer.addProperty("hadSendCount", sentToday + count);
            answer.addProperty("charmValue", charm(call, to));
            return answer;
        });
        server.register("gift/getMyGifts", call -> {
            call.session();
            long uid = call.number("uid");
            Map<Long, Integer> counts = new HashMap<Long, Integer>();
            int total = 0;
            for (JsonObject send : sends(call)) {
                if (send.get("to").getAsLong() == uid) {
                    counts.merge(send.get("giftId").getAsLong(), send.get("count").getAsInt(), Integer::sum);
                    total += send.get("count").getAsInt();
                }
            }
            List<JsonObject> gifts = new ArrayList<JsonObject>();
            for (JsonObject gift : call.state.table("gift").values()) {
                Integer count = counts.get(gift.get("giftId").getAsLong());
                if (count != null) {
                    JsonObject bean = gift.deepCopy();
                    bean.addProperty("giftCount", count);
                    gifts.add(bean);
                }
            }
            JsonObject answer = NewsHandlers.byPage(call, gifts, "gifts");
            answer.addProperty("giftCount", total);
            return answer;
        });
        server.register("gift/userGiftsWithPrice", call -> {
            call.session();
            JsonArray gifts = new JsonArray();
            for (JsonObject gift : call.state.table("gift").values()) {
                gifts.add(gift);
            }
            JsonObject answer = new JsonObject();
            answer.add("gifts", gifts);
            return answer;
        });
        server.register("gift/receives", call -> {
            call.session();
            long uid = call.number("uid");
            List<JsonObject> receives = new ArrayList<JsonObject>();
            for (JsonObject send : call.state.table("giftSend").descendingMap().values()) {
                if (send.get("to").getAsLong() == uid) {
                    JsonObject gift = call.state.table("gift").get(send.get("giftId").getAsLong()).deepCopy();
                    gift.add("giftCount", send.get("count"));
                    gift.add("charmValue", send.get("charm"));
                    JsonObject receive = new JsonObject();
                    receive.add("user", NewsHandlers.user(call, send.get("from").getAsLong()));
                    receive.add("gift", gift);
                    receive.add("sendTime", send.get("sendTime"));
                    receives.add(receive);
                }
            }
            return NewsHandlers.byPage(call, receives, "receives");
        });
        server.register("gift/fansRank", call -> {
            long me = call.session();
            long uid = call.number("uid");
            Map<Long, Integer> byFan = new HashMap<Long, Integer>();
            for (JsonObject send : sends(call)) {
                if (send.get("to").getAsLong() == uid) {
                    byFan.merge(send.get("from").getAsLong(), send.get("charm").getAsInt(), Integer::sum);
                }
            }
            List<JsonObject> ranks = new ArrayList<JsonObject>();
            for (Map.Entry<Long, Integer> fan : byFan.entrySet()) {
                JsonObject rank = new JsonObject();
                rank.add("user", NewsHandlers.user(call, fan.getKey()));
                rank.addProperty("charmValue", fan.getValue());
                ranks.add(rank);
            }
            ranks.sort((a, b) -> b.get("charmValue").getAsInt() - a.get("charmValue").getAsInt());
            JsonObject answer = NewsHandlers.byPage(call, ranks, "ranks");
            answer.addProperty("sendCharmValue", byFan.getOrDefault(me, 0));
            return answer;
        });
        server.register("gift/charmRank", call -> rank(call, "to", "charmValue"));
        server.register("gift/prideRank", call -> rank(call, "from", "prideValue"));
        server.register("gift/exchangeCoin", call -> {
            long uid = call.uid();
            State.Account account = account(call);
            synchronized (account) {
                int charm = charm(call, uid);
                int coins = (charm - exchanged(call, uid)) / CHARM_PER_COIN;
                if (coins <= 0) {
                    throw new ServerError(6504, "");
                }
                JsonObject exchange = new JsonObject();
                exchange.addProperty("charm", exchanged(call, uid) + coins * CHARM_PER_COIN);
                call.state.table("charm").put(uid, exchange);
                account.coin += coins;
                history(call, uid, "Charm exchanged", 1, coins);
                JsonObject answer = new JsonObject();
                answer.addProperty("charmValue", charm);
                answer.addProperty("coin", account.coin);
                return answer;
            }
        });

        // coin tasks, history, diamond packages, mall
        server.register("shop/getUserTaskStatusList", call -> {
            long uid = call.uid();
            JsonArray tasks = new JsonArray();
            for (JsonObject task : call.state.table("coinTasks").values()) {
                JsonObject item = task.deepCopy();
                item.addProperty("finishCount", Math.min(task.get("limit").getAsInt(), done(call, uid, task.get("taskType").getAsInt())));
                tasks.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.add("tasks", tasks);
            return answer;
        });
        server.register("shop/getUserCoinHistoryList", call -> {
            long uid = call.uid();
            List<JsonObject> records = new ArrayList<JsonObject>();
            for (JsonObject record : call.state.table("coinHistory").descendingMap().values()) {
                if (record.get("uid").getAsLong() == uid) {
                    JsonObject item = record.deepCopy();
                    item.remove("uid");
                    records.add(item);
                }
            }
            return NewsHandlers.byTime(call, records, "date", "coinHistoryList");
        });
        server.register("shop/getDiamondList", call -> {
            long uid = call.uid();
            JsonArray diamonds = new JsonArray();
            for (JsonObject diamond : call.state.table("diamondGoods").values()) {
                diamonds.add(diamond);
            }
            JsonObject settings = settings(call, uid);
            JsonObject answer = new JsonObject();
            answer.addProperty("diamond", settings.has("diamond") ? settings.get("diamond").getAsLong() : 0);
            answer.add("diamonds", diamonds);
            return answer;
        });
        server.register("shop/getMallScenes", call -> {
            call.session();
            JsonArray scenes = new JsonArray();
            for (JsonObject scene : call.state.table("mallScene").values()) {
                scenes.add(scene);
            }
            return scenes;
        });
    }

    // ---- helpers

    private static State.Account account(Call call) throws ServerError {
        State.Account account = call.state.accounts.get(call.uid());
        if (account == null) {
            throw new ServerError(6300, "");
        }
        return account;
    }

    /**
     * How often the user did what a coin task asks, as the stand-in records it: a full profile
     * (type 1), pets added (2), each five users followed (5), shares posted (6), walks (33) and
     * shares to other apps (46).
     */
    private static int done(Call call, long uid, int taskType) throws ServerError {
        switch (taskType) {
            case 1:
                return PersonHandlers.userInfo(call.state, account(call)).get("completeness").getAsInt() >= 10 ? 1 : 0;
            case 2:
                return count(call, PetHandlers.PETS, uid);
            case 5:
                return count(call, "follow", uid) / 5;
            case 6:
                return count(call, "share", uid);
            case 33:
                return count(call, "walk", uid);
            case 46:
                return count(call, "thirdShares", uid);
            default:
                return 0;
        }
    }

    /** The records of a table that the user made (their "uid"). */
    private static int count(Call call, String table, long uid) {
        return DynamicHandlers.filter(call.state.table(table).values(), record -> record.has("uid") && record.get("uid").getAsLong() == uid).size();
    }

    /** The user's "settings" record, where ShellHandlers keeps the diamonds. */
    private static JsonObject settings(Call call, long uid) {
        call.state.table("settings").putIfAbsent(uid, new JsonObject());
        return call.state.table("settings").get(uid);
    }

    private static void history(Call call, long uid, String name, int currencyType, int count) {
        JsonObject record = new JsonObject();
        record.addProperty("uid", uid);
        record.addProperty("taskName", name);
        record.addProperty("currencyType", currencyType);
        record.addProperty("coinCount", count);
        record.addProperty("date", NewsHandlers.now(call));
        record.addProperty("icon", "");
        call.state.table("coinHistory").put(call.state.nextId(), record);
    }

    private static JsonObject face(Call call, long id) throws ServerError {
        JsonObject face = call.state.table("face").get(id);
        if (face == null) {
            throw new ServerError(6500, "");
        }
        return face;
    }

    private static JsonObject bought(Call call, long uid, long faceId) {
        for (JsonObject buy : call.state.table("faceBuy").values()) {
            if (buy.get("uid").getAsLong() == uid && buy.get("faceId").getAsLong() == faceId) {
                return buy;
            }
        }
        return null;
    }

    /** The pack as a FaceBean for the caller: buyStatus 1 once bought. */
    private static JsonObject faceBean(Call call, JsonObject face, long uid) {
        JsonObject bean = face.deepCopy();
        bean.remove("faceCount");
        JsonObject buy = bought(call, uid, face.get("id").getAsLong());
        bean.addProperty("buyStatus", buy == null ? 0 : 1);
        bean.addProperty("buyTime", buy == null ? 0 : buy.get("buyTime").getAsLong());
        bean.addProperty("download", 0);
        return bean;
    }

    private static JsonObject page(Call call, List<JsonObject> records, String listField) {
        if (call.number("pageTime") > 0 && !call.params.has("pageNum")) {
            call.params.addProperty("pageNum", call.number("pageTime"));
        }
        return NewsHandlers.byPage(call, records, listField);
    }

    private static List<JsonObject> sends(Call call) {
        return new ArrayList<JsonObject>(call.state.table("giftSend").values());
    }

    private static boolean today(JsonObject send) {
        return send.get("sendTime").getAsLong() / 86400000L == System.currentTimeMillis() / 86400000L;
    }

    /** The charm the user has received in gifts. */
    private static int charm(Call call, long uid) {
        int charm = 0;
        for (JsonObject send : sends(call)) {
            if (send.get("to").getAsLong() == uid) {
                charm += send.get("charm").getAsInt();
            }
        }
        return charm;
    }

    private static int exchanged(Call call, long uid) {
        JsonObject exchange = call.state.table("charm").get(uid);
        return exchange == null ? 0 : exchange.get("charm").getAsInt();
    }

    /**
     * A leaderboard of the charm received ("to") or given ("from", pride) in gifts: rank 1 this
     * month, else all time; with the caller's own place.
     */
    private static JsonObject rank(Call call, String side, String valueField) throws ServerError {
        long me = call.session();
        long monthStart = java.time.LocalDate.now().withDayOfMonth(1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        Map<Long, Integer> values = new HashMap<Long, Integer>();
        for (JsonObject send : sends(call)) {
            if (call.number("rank") != 1 || send.get("sendTime").getAsLong() >= monthStart) {
                values.merge(send.get(side).getAsLong(), send.get("charm").getAsInt(), Integer::sum);
            }
        }
        List<JsonObject> ranks = new ArrayList<JsonObject>();
        for (Map.Entry<Long, Integer> entry : values.entrySet()) {
            JsonObject rank = new JsonObject();
            rank.add("user", NewsHandlers.user(call, entry.getKey()));
            rank.addProperty(valueField, entry.getValue());
            ranks.add(rank);
        }
        ranks.sort((a, b) -> b.get(valueField).getAsInt() - a.get(valueField).getAsInt());
        JsonObject answer = NewsHandlers.byPage(call, ranks, "ranks");
        int myRank = 0;
        for (int i = 0; i < ranks.size(); i++) {
            if (ranks.get(i).getAsJsonObject("user").get("uid").getAsLong() == me) {
                myRank = i + 1;
            }
        }
        answer.addProperty("myRank", myRank);
        answer.addProperty("myRankName", myRank == 0 ? "-" : String.valueOf(myRank));
        answer.addProperty("myCharmValue", values.getOrDefault(me, 0));
        answer.addProperty("myPrideValue", values.getOrDefault(me, 0));
        return answer;
    }

    // ---- the operator's catalogue

    private static void seed(StandInServer server) {
        State state = server.state;
        String picture = NewsHandlers.picture(server, "coin-picture", 0xf0c040);
        // sticker packs: name, price in coins, old price, faces
        Object[][] faces = {{"Happy paws", 0, 0, 4}, {"Sleepy cats", 30, 50, 4}, {"Party dogs", 60, 0, 4}};
        for (Object[] f : faces) {
            long id = state.nextId();
            JsonObject face = new JsonObject();
            face.addProperty("id", id);
            face.addProperty("name", (String) f[0]);
            face.addProperty("icon", picture);
            face.addProperty("image", picture);
            face.addProperty("content", "Stickers: " + f[0]);
            face.addProperty("type", 1);
            face.addProperty("status", 0);
            face.addProperty("gold", (Integer) f[1]);
            face.addProperty("oldGold", (Integer) f[2]);
            face.addProperty("downloadUrl", server.url() + "/files/face-" + id + ".zip");
            face.addProperty("authorName", "Pet Studio");
            face.addProperty("authorIcon", picture);
            face.addProperty("authorContent", "Drawn by the Pet Studio team.");
            face.addProperty("faceCount", (Integer) f[3]);
            state.table("face").put(id, face);
            state.files.put("face-" + id + ".zip", faceZip(id, (Integer) f[3], state.files.get("coin-picture")));
        }
        // gifts: name, consumeType (2 coins, 3 diamonds), price, charm, daily cap
        Object[][] gifts = {{"Bone", 2, 10, 10, 0}, {"Fish", 2, 20, 20, 0}, {"Crown", 3, 5, 50, 10}};
        for (Object[] g : gifts) {
            long id = state.nextId();
            JsonObject gift = new JsonObject();
            gift.addProperty("giftId", id);
            gift.addProperty("giftName", (String) g[0]);
            gift.addProperty("consumeType", (Integer) g[1]);
            gift.addProperty("consumeCount", (Integer) g[2]);
            gift.addProperty("discountCount", (Integer) g[2]);
            gift.addProperty("charmValue", (Integer) g[3]);
            gift.addProperty("sendDailyCount", (Integer) g[4]);
            gift.addProperty("icon", picture);
            gift.addProperty("flag", 0);
            gift.addProperty("activityType", 0);
            state.table("gift").put(id, gift);
        }
        // diamond packages (price in hundredths)
        int[][] packages = {{60, 600}, {300, 3000}};
        for (int[] p : packages) {
            long id = state.nextId();
            JsonObject diamond = new JsonObject();
            diamond.addProperty("goodsId", String.valueOf(id));
            diamond.addProperty("goodsName", p[0] + " diamonds");
            diamond.addProperty("icon", picture);
            diamond.addProperty("content", p[0] + " diamonds");
            diamond.addProperty("price", p[1]);
            state.table("diamondGoods").put(id, diamond);
        }
        // mall blocks: one banner, then a row of two goods opening their coin shop pages
        JsonArray banner = new JsonArray();
        banner.add(scene("Coin mall", picture, "youchong://goods/detail?goodsId=1", 100));
        state.table("mallScene").put(state.nextId(), mallScene("Coin mall", banner));
        JsonArray row = new JsonArray();
        row.add(scene("Pet treats", picture, "youchong://goods/detail?goodsId=2", 100));
        row.add(scene("Chew toy", picture, "youchong://goods/detail?goodsId=3", 200));
        state.table("mallScene").put(state.nextId(), mallScene("Popular goods", row));
    }

    private static JsonObject mallScene(String title, JsonArray scenes) {
        JsonObject bean = new JsonObject();
        bean.addProperty("title", title);
        bean.addProperty("type", 1);
        bean.addProperty("titleIsShow", 1);
        bean.addProperty("subTitleIsShow", 0);
        bean.add("scenes", scenes);
        return bean;
    }

    private static JsonObject scene(String title, String icon, String url, int coin) {
        JsonObject scene = new JsonObject();
        scene.addProperty("title", title);
        scene.addProperty("icon", icon);
        scene.addProperty("url", url);
        scene.addProperty("buyType", 2);
        scene.addProperty("coin", coin);
        scene.addProperty("stock", 10);
        return scene;
    }

    /** The pack's zip: {id}/{id}.json (a FaceSourceBean) with icon.png and one picture a face. */
    private static byte[] faceZip(long id, int count, byte[] png) {
        JsonObject source = new JsonObject();
        source.addProperty("package_id", id);
        source.addProperty("icon", "icon.png");
        JsonArray maps = new JsonArray();
        for (int i = 1; i <= count; i++) {
            JsonObject map = new JsonObject();
            map.addProperty("id", i);
            map.addProperty("name", "face " + i);
            map.addProperty("image", i + ".png");
            map.addProperty("icon_path", i + ".png");
            map.addProperty("image_path", i + ".png");
            maps.add(map);
        }
        source.add("maps", maps);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(id + "/" + id + ".json"));
            zip.write(source.toString().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(id + "/icon.png"));
            zip.write(png);
            for (int i = 1; i <= count; i++) {
                zip.putNextEntry(new ZipEntry(id + "/" + i + ".png"));
                zip.write(png);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
