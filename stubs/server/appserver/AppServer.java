/*
 * Stand-in for the app's game server: the backend that unnamed.ApiClient talks to, which is not
 * part of this project. A small HTTP server (JDK com.sun.net.httpserver + Gson) on loopback that
 * answers every request the client makes: POST /api/<name> with a JSON body, replying with the
 * envelope {code, msg, data} (code 0 = success, -3000 = empty card pool, 1 = refused by a rule,
 * 2 = no such record). GET /files/<name>.png serves the invite image and plain coloured pictures
 * for the art URLs it hands out.
 *
 * Its state is one user in memory, seeded from seed.json (a class-path resource) at each start:
 * wish coins, card fragments, card packages with their pools, synthesis records, sign-in days,
 * welfare levels, friends. Answers change that state as the requests ask: a draw spends coins and
 * takes a card out of the pool, a favourite toggled stays toggled, a reward claimed cannot be
 * claimed again, and so on. Daily counters reset when the date changes.
 *
 * Start: AppServer.main(port), default 18080; tests use new AppServer().start(port) / stop().
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

public class AppServer {
    public static final int DEFAULT_PORT = 18080;
    /** Stands for this server's own address in seed values; replaced per request by its Host. */
    public static final String SELF = "{server}/";
    public static final int CODE_RULE = 1;
    public static final int CODE_NOT_FOUND = 2;
    public static final int CODE_EMPTY_POOL = -3000;

    public final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    public final Random random = new Random();
    public JsonObject seed;
    public JsonObject st;
    public HttpServer server;

    /**
     * Thrown anywhere inside answer to end a request; handle turns its code and message into the
     * reply envelope's code and msg, and no data is sent with it.
     */
    public static class Failure extends RuntimeException {
        public final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        // The first argument, if given, is the port; a non-numeric argument fails here with
        // NumberFormatException before anything is bound.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new AppServer().start(port);
        System.out.println("appserver listening on 127.0.0.1:" + port);
    }

    public void start(int port) throws IOException {
        // The seed is read again on every start, so each start begins from the same state and no
        // change survives a stop.
        try (InputStreamReader in = new InputStreamReader(
                AppServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        // Requests change only st; seed stays as loaded and is read later for settings, exchange
        // tasks, the invite image and the full pools that refreshCardPool restores.
        st = seed.deepCopy();
        // Binds to loopback only, so other machines cannot reach it; backlog 0 leaves the queue
        // length to the system, and port 0 takes any free port, which getPort then reports.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context for every path: handle sorts requests by prefix itself.
        server.createContext("/", this::handle);
        server.start();
    }

    /** The bound port (useful after start(0)). */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 closes the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        // Paths are matched by prefix only, and the method is never checked, so a GET to /api/...
        // is answered like a POST.
        if (path.startsWith("/files/")) {
            out = picture(path.substring("/files/".length()));
            type = "image/png";
        } else if (path.startsWith("/api/")) {
            JsonObject reply = new JsonObject();
            try {
                String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                // A blank body counts as an empty object, so requests that need no fields may send
                // nothing; a body that is not a JSON object throws, and the catch below turns that
                // into a rule refusal.
                JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                JsonElement data;
                // All state reads and writes happen under this lock, so concurrent requests cannot
                // interleave. rollDay runs first so every answer sees today's daily counters.
                synchronized (this) {
                    rollDay();
                    data = answer(path.substring("/api/".length()), body);
                }
                reply.addProperty("code", 0);
                reply.addProperty("msg", "success");
                // A null from answer means success with no payload and is sent as JSON null.
                reply.add("data", data == null ? JsonNull.INSTANCE : data);
            } catch (Failure f) {
                reply.addProperty("code", f.code);
                reply.addProperty("msg", f.getMessage());
            } catch (RuntimeException e) {
                reply.addProperty("code", CODE_RULE);
                reply.addProperty("msg", "请求参数错误");
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            // The replacement runs on the serialised text, so every seed string holding SELF, at
            // any depth, comes out as an absolute URL on the host and port the client used. Gson
            // leaves braces and slashes unescaped, which keeps the marker intact for this match.
            out = gson.toJson(reply).replace(SELF, "http://" + host + "/").getBytes(StandardCharsets.UTF_8);
        } else {
            // Unknown paths get 404 with no body, though the JSON content type is still set.
            status = 404;
            out = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells the JDK server there is no body; an empty array is then written,
        // which sends nothing.
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The seeded invite image, or a plain picture coloured by its name for any other art. */
    public byte[] picture(String name) throws IOException {
        if (name.equals("invite.png")) {
            // invite.png is served from the seed as stored; every other name gets a generated
            // picture, so any art URL under /files/ answers.
            return Base64.getDecoder().decode(seed.get("inviteImage").getAsString());
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // Each colour channel keeps bit 6 and takes the others from the name's hash, so it lies
        // between 0x40 and 0xFF and no picture is near black. The same name always gives the same
        // colour; a hash of 0 gives 0x404040.
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    // ---- requests ----

    public JsonElement answer(String name, JsonObject b) {
        // u and set are fetched once for all cases; settings are read from the seed, so no request
        // can change them.
        JsonObject u = user();
        JsonObject set = seed.getAsJsonObject("settings");
        switch (name) {
            // account
            case "registerLogin":
                // Login changes nothing and only reports the stored account fields.
                return obj("Control", u.get("control"), "accountCode", u.get("accountCode"),
                        "isLogout", u.get("isLogout"));
            case "getUserInfo":
                return userInfo();
            case "getGlobalInfo": {
                // Copied so that attaching the card types does not write them into the stored
                // global object.
                JsonObject g = st.getAsJsonObject("global").deepCopy();
                g.add("cardTypeVoList", st.get("cardTypes"));
                return g;
            }
            case "logout":
                // Only a later bindWechat sets isLogout back to 0.
                u.addProperty("isLogout", 1);
                return null;
            case "bindWechat":
                // Any non-empty code is accepted; the code itself is not checked.
                if (str(b, "code").isEmpty()) {
                    throw new Failure(CODE_RULE, "微信授权失败");
                }
                u.addProperty("isBindingWechatAccount", 1);
                u.addProperty("isLogout", 0);
                return null;

            // friends and invites
            case "bindFriend":
                return bindFriend(str(b, "accountCode"), str(b, "inviteCode"));
            case "getMyFriends": {
                String code = str(b, "accountCode");
                JsonArray friends = new JsonArray();
                // With no account or the user's own account, the friends are listed. Any other
                // account is only looked up, which fails with CODE_NOT_FOUND when it is unknown,
                // and an existing one gets an empty list.
                if (code.isEmpty() || code.equals(str(u, "accountCode"))) {
                    for (JsonElement f : u.getAsJsonArray("friends")) {
                        JsonObject p = person(f.getAsString());
                        friends.add(obj("headAvatar", p.get("headAvatar"), "nickname", p.get("nickname")));
                    }
                } else {
                    person(code);
                }
                return friends;
            }
            case "checkFriend":
                // True once the user has been bound to an inviter through bindFriend.
                return new JsonPrimitive(!str(u, "inviter").isEmpty());
            case "updateVideoRecord": {
                String code = str(b, "accountCode");
                // Views are counted only for accounts already in the friends list, per account
                // code.
                if (!u.getAsJsonArray("friends").contains(new JsonPrimitive(code))) {
                    throw new Failure(CODE_NOT_FOUND, "好友不存在");
                }
                add(u.getAsJsonObject("friendVideoNum"), code, 1);
                return null;
            }
            case "updateRewardVideoRecord":
                // This count feeds the welfare level check in level().
                add(u, "watchVideoNum", 1);
                return null;
            case "fetchInviteImg":
                return obj("accountCode", u.get("accountCode"), "inviteImgUrl", SELF + "files/invite.png");

            // wish coins, tasks, rewards
            case "getWishCoinInfo":
                return obj("receiveMaxLimit", set.get("wishCoinLimit"), "receiveNow", daily().get("receiveNow"));
            case "receiveWishCoin":
                // countToday throws before grant runs, so a call past the limit pays nothing. With
                // wishCoinLimit 3, the fourth call on one day is refused.
                countToday("receiveNow", num(set, "wishCoinLimit"));
                return grant(reward("wish_coin", "心愿币", num(set, "wishCoinRewardNum")));
            case "claimReward":
                // Counted on its own daily key, so it does not use up the receiveWishCoin
                // allowance.
                countToday("videoRewardNum", num(set, "videoRewardLimit"));
                return grant(reward("wish_coin", "心愿币", num(set, "videoRewardNum")));
            case "getDayTasks":
                return st.get("dayTasks");
            case "getReward": {
                JsonObject task = find(st.getAsJsonArray("dayTasks"), "id", num(b, "taskId"), "任务不存在");
                // Status 3 marks a claimed task. The check comes before the progress test, so a
                // claimed task always gives this message.
                if (num(task, "taskStatus") == 3) {
                    throw new Failure(CODE_RULE, "已经领取过了");
                }
                // progressNow is used as stored in the task; nothing in this class raises it.
                if (num(task, "progressNow") < num(task, "totalProgress")) {
                    throw new Failure(CODE_RULE, "任务未完成");
                }
                task.addProperty("taskStatus", 3);
                return grant(task.getAsJsonObject("reward"));
            }
            case "getNewUserReward":
                return new JsonPrimitive(num(u, "newUserRewardClaimed"));
            case "claimNewUserReward":
                // A second claim is not an error; it answers 1 and pays nothing, while the first
                // claim answers 0.
                if (num(u, "newUserRewardClaimed") != 0) {
                    return new JsonPrimitive(1);
                }
                u.addProperty("newUserRewardClaimed", 1);
                grant(reward("wish_coin", "心愿币", num(set, "newUserRewardNum")));
                return new JsonPrimitive(0);
            case "getRechargeRewards":
                return st.get("rechargeRewards");

            // sign-in and welfare
            case "getSigninData":
                return signinData();
            case "signin": {
                JsonObject s = st.getAsJsonObject("signin");
                // At most one sign-in per calendar date, compared as ISO date strings.
                if (today().equals(str(s, "lastDate"))) {
                    throw new Failure(CODE_RULE, "今天已经签到");
                }
                // Days run in a seven-day cycle: count 0 gives day 1, count 6 gives day 7, and
                // count 7 starts again at day 1.
                int day = num(s, "count") % 7 + 1;
                add(s, "count", 1);
                s.addProperty("lastDate", today());
                JsonObject item = find(s.getAsJsonArray("items"), "signDay", day, "签到配置缺失");
                return grant(reward("wish_coin", str(item, "rewardName"), num(item, "rewardNum")));
            }
            case "getWelfare":
                return welfare();
            case "claimDayReward": {
                // The flag lives in the daily object, so rollDay clears it when the date changes.
                if (num(daily(), "dayReward") != 0) {
                    throw new Failure(CODE_RULE, "今日奖励已领取");
                }
                daily().addProperty("dayReward", 1);
                // level(level()) fails with CODE_NOT_FOUND when the welfare levels have no entry
                // for the current level, for example level 0.
                return grantAll(level(level()).getAsJsonArray("dayRewardList"));
            }
            case "claimLevelReward": {
                int level = num(b, "level");
                // Any level up to the current one may be claimed, each at most once, in any order.
                if (level > level()) {
                    throw new Failure(CODE_RULE, "等级未达到");
                }
                JsonArray claimed = st.getAsJsonObject("welfare").getAsJsonArray("claimedLevels");
                if (claimed.contains(new JsonPrimitive(level))) {
                    throw new Failure(CODE_RULE, "已经领取奖励");
                }
                claimed.add(level);
                return grantAll(level(level).getAsJsonArray("levelRewardList"));
            }
            case "getRounds":
                return st.get("rounds");
            case "getTurntableInfo":
                return obj("turntableListVoList", st.get("turntable"), "roundListVos", st.get("rounds"));
            case "getSinglePage":
                return obj("list", st.get("singlePage"));
            case "getBoxCards":
                return st.get("boxCards");

            // cards
            case "getCardTypes":
                return st.get("cardTypes");
            case "getMineCardInfo": {
                // Indexed by quality, so qualities 1 to 4 are counted and slot 0 stays unused.
                int[] byQuality = new int[5];
                for (JsonElement c : st.getAsJsonArray("cards")) {
                    // Adds owned copies, not distinct cards: two copies of one normal card count
                    // as 2.
                    byQuality[num((JsonObject) c, "cardQuality")] += owned(num((JsonObject) c, "cardId"));
                }
                return obj("normalCardNum", byQuality[1], "preciousCardNum", byQuality[2],
                        "rareCardNum", byQuality[3], "superCardNum", byQuality[4]);
            }
            case "getMineCards":
                // Owned cards only, on a single page large enough to hold them all.
                return cardList(num(b, "cardTypeId"), num(b, "cardQuality"), true, null, 1, Integer.MAX_VALUE);
            case "getCardList":
                return cardList(num(b, "cardTypeId"), 0, false, null, num(b, "page"), num(b, "pageSize"));
            case "getPackageCards":
                // The optional packs are per quality: pack 1 holds the quality-1 cards, and so on.
                return cardList(num(b, "cardTypeId"), num(b, "packId"), false, null, num(b, "page"), num(b, "pageSize"));
            case "searchCards":
                // Searches every type and quality by substring of the name, on one unbounded page.
                return cardList(0, 0, false, str(b, "keyword"), 1, Integer.MAX_VALUE);
            case "getCard":
                return card(num(b, "cardId"));
            case "toggleFocus": {
                // card() fails with CODE_NOT_FOUND for an unknown id, so only catalogue cards can
                // become favourites.
                JsonPrimitive id = new JsonPrimitive(card(num(b, "cardId")).get("cardId").getAsInt());
                JsonArray focus = u.getAsJsonArray("focus");
                // remove reports whether the id was there, so one request turns the favourite on
                // and the next turns it off. The answer is the new state.
                boolean on = !focus.remove(id);
                if (on) {
                    focus.add(id);
                }
                return new JsonPrimitive(on);
            }
            case "getCollectedCards": {
                JsonArray list = new JsonArray();
                // Listed in the order the favourites were added.
                for (JsonElement id : u.getAsJsonArray("focus")) {
                    list.add(card(id.getAsInt()));
                }
                return obj("list", list);
            }

            // card packages
            case "getCardPackages": {
                JsonArray list = new JsonArray();
                for (JsonElement p : st.getAsJsonArray("packages")) {
                    JsonObject pack = (JsonObject) p;
                    // Only the summary fields; the pools are sent by getWishPool.
                    list.add(obj("id", pack.get("id"), "cardPackageName", pack.get("cardPackageName"), "image", pack.get("image")));
                }
                return list;
            }
            case "getWishPool":
                return wishPool(pack(num(b, "packId")));
            case "buyCards": {
                JsonObject pack = pack(num(b, "packId"));
                int price = num(set, "drawPrice");
                // Coins are checked first, but spent only after draw has produced a card. An empty
                // pool therefore answers CODE_EMPTY_POOL and leaves both coins and pools as they
                // were.
                if (num(u, "wishCoin") < price) {
                    throw new Failure(CODE_RULE, "心愿币不足");
                }
                JsonArray cards = draw(pack);
                if (cards.size() == 0) {
                    throw new Failure(CODE_EMPTY_POOL, "卡池已空，请刷新卡池");
                }
                add(u, "wishCoin", -price);
                return cards;
            }
            case "openCardPackage":
                // Draws without spending coins; an empty pool gives an empty list rather than a
                // failure.
                return draw(pack(num(b, "packId")));
            case "refreshCardPool": {
                JsonObject pack = pack(num(b, "packId"));
                // Both pools are refilled from the seed copy of the same package. The deep copies
                // keep later draws from changing the seed.
                JsonObject full = find(seed.getAsJsonArray("packages"), "id", num(pack, "id"), "卡包不存在");
                pack.add("pool", full.get("pool").deepCopy());
                pack.add("superPool", full.get("superPool").deepCopy());
                return new JsonPrimitive(true);
            }

            // skins: synthesis and exchange
            case "getGiftDetail": {
                JsonObject c = card(num(b, "cardId"));
                return obj("id", c.get("cardId"), "name", c.get("name"), "picture", c.get("picture"),
                        "cardQuality", c.get("cardQuality"), "cardNumNow", c.get("cardNumNow"),
                        "status", c.get("status"), "speedup", 0);
            }
            case "fetchGiftDetail":
                return giftDetail(record(num(b, "flowId")));
            case "synthesizeSkin":
                // giftId is read as text and parsed, so both "12" and 12 are accepted.
                return giftDetail(synthesize(Integer.parseInt(str(b, "giftId")), b.getAsJsonArray("cards")));
            case "fetchSynthesisResult": {
                JsonObject r = record(num(b, "flowId"));
                // Status 2 is a success already recorded, so asking again keeps answering success.
                if (num(r, "status") == 2) {
                    return obj("isSuccess", 1); // a claimable record's synthesis succeeded
                }
                if (num(r, "status") != 1) {
                    throw new Failure(CODE_RULE, "合成已完成");
                }
                // No result can be had before the timer runs out; fetchVideoSpeed and exchange
                // move endTime.
                if (r.get("endTime").getAsLong() > System.currentTimeMillis()) {
                    throw new Failure(CODE_RULE, "商品合成中，请稍后查看结果");
                }
                // The outcome is rolled once and stored, so repeated fetches agree. With
                // probability 50, draws 0 to 49 succeed; 100 always succeeds and 0 never does.
                if (!r.has("isSuccess")) {
                    r.addProperty("isSuccess", random.nextInt(100) < num(r, "probability") ? 1 : 0);
                }
                // A failed roll leaves the record at status 1 with isSuccess 0, which is the only
                // state exchange accepts.
                if (num(r, "isSuccess") == 1) {
                    r.addProperty("status", 2);
                    r.addProperty("speedup", 0);
                }
                return obj("isSuccess", r.get("isSuccess"));
            }
            case "exchange": {
                JsonObject r = record(num(b, "flowId"));
                // Exchange restarts only a failed synthesis. Removing isSuccess lets
                // fetchSynthesisResult roll again after the new timer, with the same probability
                // and without taking fragments again.
                if (num(r, "status") != 1 || !r.has("isSuccess") || num(r, "isSuccess") != 0) {
                    throw new Failure(CODE_RULE, "该记录无需重新合成");
                }
                r.remove("isSuccess");
                r.addProperty("endTime", System.currentTimeMillis() + num(set, "synthesisMinutes") * 60000L);
                r.addProperty("speedup", 1);
                return null;
            }
            case "fetchVideoSpeed": {
                JsonObject r = record(num(b, "id"));
                // Speeding up is refused once the timer has run out or the record is no longer
                // synthesising.
                if (num(r, "status") != 1 || r.get("endTime").getAsLong() <= System.currentTimeMillis()) {
                    throw new Failure(CODE_RULE, "合成已结束");
                }
                // The daily allowance is counted before endTime moves, so a refused call changes
                // nothing.
                countToday("videoSpeedNum", num(set, "videoSpeedLimit"));
                long end = r.get("endTime").getAsLong() - num(set, "videoSpeedMinutes") * 60000L;
                // Never set before now. With 20 minutes left and videoSpeedMinutes 15, 5 minutes
                // remain; a second call ends the timer at once.
                r.addProperty("endTime", Math.max(end, System.currentTimeMillis()));
                return obj("videoSpeedNum", daily().get("videoSpeedNum"), "videoSpeedNumLimit", set.get("videoSpeedLimit"));
            }
            case "getSyntheticInfo":
                return st.get("syntheticInfo");
            case "getPrizeRecords": {
                JsonArray list = new JsonArray();
                for (JsonElement r : st.getAsJsonArray("records")) {
                    // A missing status in the request reads as 0 and matches only records stored
                    // with status 0.
                    if (num((JsonObject) r, "status") == num(b, "status")) {
                        list.add(recordCard((JsonObject) r));
                    }
                }
                return obj("list", list);
            }
            case "getExchangeInfo":
                return exchangeInfo();
            case "getExchangeDetail":
                return exchangeDetail(record(num(b, "id")));
            case "receiveReward":
                receiveReward(record(num(b, "id")));
                return null;
            case "submitInfo": {
                JsonObject r = record(num(b, "id"));
                // Contact details are taken only once all claim tasks are done (status 3), and
                // both must be non-empty.
                if (num(r, "status") != 3) {
                    throw new Failure(CODE_RULE, "奖品尚未兑换");
                }
                if (str(b, "qq").isEmpty() || str(b, "phone").isEmpty()) {
                    throw new Failure(CODE_RULE, "请填写联系方式");
                }
                r.add("qq", b.get("qq"));
                r.add("phone", b.get("phone"));
                r.addProperty("isService", 1);
                return null;
            }
            case "fetchRewardInfo": {
                // rewardId names a synthesis record; the answer describes the record's card and
                // the name of that card's type.
                JsonObject c = card(num(record(num(b, "rewardId")), "cardId"));
                JsonObject type = find(st.getAsJsonArray("cardTypes"), "cardTypeId", num(c, "cardTypeId"), "分类不存在");
                return obj("typeName", type.get("cardType"), "name", c.get("name"), "picture", c.get("picture"));
            }
            case "submitReward":
                // The source type is stored as sent, without any check.
                record(num(b, "rewardId")).add("sourceType", b.get("sourceType"));
                return new JsonPrimitive(true);
            default:
                // Unknown request names are refused with CODE_NOT_FOUND, naming the request.
                throw new Failure(CODE_NOT_FOUND, "未知接口 " + name);
        }
    }

    // ---- user, days, rewards ----

    public JsonObject user() {
        return st.getAsJsonObject("user");
    }

    public JsonObject daily() {
        return st.getAsJsonObject("daily");
    }

    public String today() {
        // The date in the JVM's default time zone, as yyyy-MM-dd; both the daily reset and sign-in
        // compare against it.
        return LocalDate.now().toString();
    }

    /** Starts a new day's counters when the date has changed; each such day counts as a login day. */
    public void rollDay() {
        // The first request after start also resets when the seeded daily date is not today, and
        // that request then counts as a login day.
        if (!today().equals(str(daily(), "date"))) {
            // The whole daily object is replaced, so any key not listed here reads as 0 afterwards
            // through num.
            st.add("daily", obj("date", today(), "receiveNow", 0, "videoRewardNum", 0, "videoSpeedNum", 0, "dayReward", 0));
            add(user(), "loginDayNum", 1);
        }
    }

    /** Counts one more use of a daily allowance, refusing once the limit is reached. */
    public void countToday(String key, int limit) {
        // With a limit of 2, the counts 0 and 1 are accepted and raised, and the third call of the
        // day is refused. A limit of 0 refuses every call.
        if (num(daily(), key) >= limit) {
            throw new Failure(CODE_RULE, "今日次数已达上限");
        }
        add(daily(), key, 1);
    }

    public JsonObject userInfo() {
        JsonObject u = user();
        int cardNum = 0;
        // Sums copies over all owned entries, so entries left at 0 after a synthesis add nothing.
        for (String id : u.getAsJsonObject("owned").keySet()) {
            cardNum += owned(Integer.parseInt(id));
        }
        return obj("accountCode", u.get("accountCode"), "nickname", u.get("nickname"),
                "headAvatar", u.get("headAvatar"), "inviteImg", SELF + "files/invite.png",
                "wishCoin", u.get("wishCoin"), "cardNum", cardNum,
                "isBindingWechatAccount", u.get("isBindingWechatAccount"));
    }

    public JsonObject reward(String key, String name, int num) {
        return obj("rewardKey", key, "rewardName", name, "rewardNum", num);
    }

    /** Pays a reward out (wish coins go onto the balance) and answers it. */
    public JsonObject grant(JsonObject reward) {
        // Only wish coins change the balance; a reward with any other key is answered without
        // effect.
        if ("wish_coin".equals(str(reward, "rewardKey"))) {
            add(user(), "wishCoin", num(reward, "rewardNum"));
        }
        return reward;
    }

    public JsonArray grantAll(JsonArray rewards) {
        for (JsonElement r : rewards) {
            grant((JsonObject) r);
        }
        // Returns the level's own stored list, not a copy.
        return rewards;
    }

    public JsonObject person(String code) {
        return find(st.getAsJsonArray("people"), "accountCode", code, "账号不存在");
    }

    /** Binds the current user to an inviter, or (with accountCode) a new friend to the current user. */
    public JsonElement bindFriend(String accountCode, String inviteCode) {
        JsonObject u = user();
        String own = str(u, "accountCode");
        // Two modes. With no accountCode, inviteCode names the user's inviter: it must not be the
        // user's own code, it can be set only once, and the account must exist.
        if (inviteCode.isEmpty()) {
            throw new Failure(CODE_RULE, "邀请码为空");
        }
        if (accountCode.isEmpty()) {
            if (inviteCode.equals(own)) {
                throw new Failure(CODE_RULE, "不能绑定自己");
            }
            if (!str(u, "inviter").isEmpty()) {
                throw new Failure(CODE_RULE, "已经绑定过好友");
            }
            person(inviteCode);
            u.addProperty("inviter", inviteCode);
            return null;
        }
        // With an accountCode, inviteCode must be the user's own code. A foreign code is first
        // looked up, so an unknown one answers CODE_NOT_FOUND rather than this rule refusal.
        if (!inviteCode.equals(own)) {
            person(inviteCode);
            throw new Failure(CODE_RULE, "只能绑定到当前账号");
        }
        person(accountCode);
        JsonArray friends = u.getAsJsonArray("friends");
        // An account is added at most once and never as its own friend.
        if (accountCode.equals(own) || friends.contains(new JsonPrimitive(accountCode))) {
            throw new Failure(CODE_RULE, "已经绑定过好友");
        }
        friends.add(accountCode);
        return null;
    }

    public JsonObject signinData() {
        JsonObject s = st.getAsJsonObject("signin");
        boolean signed = today().equals(str(s, "lastDate"));
        // Days done in the current cycle. After signing, count 7 gives 7, not 0. Before signing,
        // count 7 gives 0, a fresh cycle; with count 8, signing or not, done is 1.
        int done = signed ? (num(s, "count") - 1) % 7 + 1 : num(s, "count") % 7;
        JsonArray list = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("items")) {
            JsonObject item = ((JsonObject) e).deepCopy();
            item.addProperty("isReceive", num(item, "signDay") <= done ? 1 : 0);
            list.add(item);
        }
        // signDay is today's day after signing, or the day the next sign-in will give.
        return obj("isSign", signed ? 1 : 0, "signDay", signed ? done : done + 1, "list", list);
    }

    /** The highest welfare level whose login, video and invite counts the user has all reached. */
    public int level() {
        JsonObject u = user();
        int level = 0;
        // Levels are read in stored order, and the loop stops at the first one not met, so a met
        // level placed after an unmet one is never reached. A user who meets no level is at 0.
        for (JsonElement e : st.getAsJsonObject("welfare").getAsJsonArray("levels")) {
            JsonObject lv = (JsonObject) e;
            if (num(u, "loginDayNum") < num(lv, "loginDayNum") || num(u, "watchVideoNum") < num(lv, "watchVideoNum")
                    || u.getAsJsonArray("friends").size() < num(lv, "inviteNum")) {
                break;
            }
            level = num(lv, "level");
        }
        return level;
    }

    public JsonObject level(int level) {
        return find(st.getAsJsonObject("welfare").getAsJsonArray("levels"), "level", level, "等级不存在");
    }

    public JsonObject welfare() {
        JsonObject u = user();
        JsonArray claimed = st.getAsJsonObject("welfare").getAsJsonArray("claimedLevels");
        JsonArray vos = new JsonArray();
        for (JsonElement e : st.getAsJsonObject("welfare").getAsJsonArray("levels")) {
            JsonObject vo = ((JsonObject) e).deepCopy();
            vo.addProperty("isReceiveLevelReward", claimed.contains(vo.get("level")) ? 1 : 0);
            vos.add(vo);
        }
        boolean received = num(daily(), "dayReward") != 0;
        // Local midnight at the start of tomorrow, in epoch milliseconds; sent only after today's
        // reward has been claimed, and 0 otherwise.
        long tomorrow = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return obj("level", level(), "isReceiveDayReward", received ? 1 : 0, "nextReceiveTime", received ? tomorrow : 0,
                "loginDayNum", u.get("loginDayNum"), "watchVideoNum", u.get("watchVideoNum"),
                "inviteNum", u.getAsJsonArray("friends").size(), "welfareListVos", vos);
    }

    // ---- cards and pools ----

    public int owned(int cardId) {
        // Cards never owned have no entry and read as 0.
        return num(user().getAsJsonObject("owned"), String.valueOf(cardId));
    }

    /** A catalogue card as the client sees it: the user's count, favourite mark and synthesis state. */
    public JsonObject card(int cardId) {
        // Copied so that the per-user fields added below never go into the catalogue.
        JsonObject c = find(st.getAsJsonArray("cards"), "cardId", cardId, "卡片不存在").deepCopy();
        boolean synthesising = false;
        for (JsonElement r : st.getAsJsonArray("records")) {
            // A card shows status 2 while any of its synthesis records is still at status 1, and 1
            // otherwise.
            synthesising |= num((JsonObject) r, "cardId") == cardId && num((JsonObject) r, "status") == 1;
        }
        c.addProperty("id", cardId);
        c.addProperty("cardNumNow", owned(cardId));
        c.addProperty("isFocus", user().getAsJsonArray("focus").contains(new JsonPrimitive(cardId)) ? 1 : 0);
        c.addProperty("isNew", 0);
        c.addProperty("isService", 0);
        c.addProperty("status", synthesising ? 2 : 1);
        c.addProperty("speedup", 0);
        return c;
    }

    /** One page of catalogue cards; 0 in cardTypeId or quality means any. */
    public JsonObject cardList(int cardTypeId, int quality, boolean ownedOnly, String keyword, int page, int pageSize) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : st.getAsJsonArray("cards")) {
            JsonObject c = (JsonObject) e;
            int id = num(c, "cardId");
            if ((cardTypeId == 0 || num(c, "cardTypeId") == cardTypeId) && (quality == 0 || num(c, "cardQuality") == quality)
                    && (!ownedOnly || owned(id) > 0) && (keyword == null || str(c, "name").contains(keyword))) {
                all.add(card(id));
            }
        }
        JsonArray list = new JsonArray();
        // Pages start at 1; page 0 or below counts as page 1. Page 2 of size 10 takes matches 10
        // to 19, and a pageSize of 0 gives an empty list.
        int from = Math.max(page - 1, 0) * pageSize;
        for (int i = from; i < all.size() && i - from < pageSize; i++) {
            list.add(all.get(i));
        }
        return obj("list", list);
    }

    public JsonObject pack(int packId) {
        return find(st.getAsJsonArray("packages"), "id", packId, "卡包不存在");
    }

    public JsonObject wishPool(JsonObject pack) {
        int[] byQuality = new int[5];
        JsonObject info = new JsonObject();
        int remain = 0;
        for (String poolKey : new String[] {"pool", "superPool"}) {
            JsonArray cards = new JsonArray();
            JsonObject pool = pack.getAsJsonObject(poolKey);
            for (String id : pool.keySet()) {
                JsonObject c = card(Integer.parseInt(id));
                // In pool views, cardNumNow is the count left in the pool, not the user's count.
                c.add("cardNumNow", pool.get(id));
                byQuality[num(c, "cardQuality")] += num(pool, id);
                remain += num(pool, id);
                cards.add(c);
            }
            info.add(poolKey.equals("pool") ? "wishPollCardVoList" : "wishSuperPollCardVoList", cards);
        }
        // Per-quality totals add both pools together; remain is their sum.
        info.addProperty("normalCard", byQuality[1]);
        info.addProperty("preciousCard", byQuality[2]);
        info.addProperty("rareCard", byQuality[3]);
        info.addProperty("superCard", byQuality[4]);
        info.addProperty("remainCardPackageNum", remain);
        return info;
    }

    /** Takes one card out of the package's pools, weighted by what is left, and gives it to the user. */
    public JsonArray draw(JsonObject pack) {
        List<JsonObject> pools = List.of(pack.getAsJsonObject("pool"), pack.getAsJsonObject("superPool"));
        int total = 0;
        for (JsonObject pool : pools) {
            for (String id : pool.keySet()) {
                total += num(pool, id);
            }
        }
        JsonArray cards = new JsonArray();
        // An empty pool returns an empty list and changes nothing.
        if (total == 0) {
            return cards;
        }
        // Weighted by remaining count. With pool {A:2, B:1} and superPool {C:1}, total is 4: picks
        // 0 and 1 give A, 2 gives B, 3 gives C.
        int pick = random.nextInt(total);
        for (JsonObject pool : pools) {
            for (String id : pool.keySet()) {
                pick -= num(pool, id);
                if (pick < 0) {
                    // A count can reach 0, but its key stays; with weight 0 it is never picked
                    // again.
                    add(pool, id, -1);
                    add(user().getAsJsonObject("owned"), id, 1);
                    cards.add(card(Integer.parseInt(id)));
                    return cards;
                }
            }
        }
        return cards;
    }

    // ---- synthesis records ----

    public JsonObject record(int id) {
        return find(st.getAsJsonArray("records"), "id", id, "记录不存在");
    }

    /**
     * Takes the fragments ([{cardId, num}]) from the user and starts a timed synthesis of the skin.
     * The chance comes from the skin's own fragments (1: 0%, 2: 50%, 3: 100%) plus 5% per other one.
     */
    public JsonObject synthesize(int giftId, JsonArray cards) {
        // The skin and each fragment must be catalogue cards, or the request fails with
        // CODE_NOT_FOUND.
        card(giftId);
        int main = 0;
        int total = 0;
        JsonArray used = new JsonArray();
        for (JsonElement e : cards) {
            JsonObject part = (JsonObject) e;
            int id = num(part, "cardId");
            card(id);
            // Every entry needs a positive num and at least that many owned copies.
            if (num(part, "num") <= 0 || owned(id) < num(part, "num")) {
                throw new Failure(CODE_RULE, "碎片数量不足");
            }
            total += num(part, "num");
            if (id == giftId) {
                main += num(part, "num");
            }
        }
        // At least one of the skin's own fragments and at least three fragments in all are
        // required, so 1 own and 2 others is the smallest accepted set.
        if (main == 0) {
            throw new Failure(CODE_RULE, "请至少获得一张该皮肤碎片");
        }
        if (total < 3) {
            throw new Failure(CODE_RULE, "至少有三张卡片才能合成");
        }
        // The skin's own fragments come first: the in-progress dialog builds its slots from them.
        used.add(obj("cardId", giftId, "num", main));
        for (JsonElement e : cards) {
            if (num((JsonObject) e, "cardId") != giftId) {
                used.add(e);
            }
        }
        // Fragments are taken only after every check has passed, so a refused request takes
        // nothing.
        for (JsonElement e : cards) {
            add(user().getAsJsonObject("owned"), str((JsonObject) e, "cardId"), -num((JsonObject) e, "num"));
        }
        // Capped at 100. Two own fragments and three others give 50 + 15 = 65; one own and two
        // others give 10; three own give 100.
        int probability = Math.min(100, (main >= 3 ? 100 : main == 2 ? 50 : 0) + 5 * (total - main));
        JsonArray records = st.getAsJsonArray("records");
        // The new id is one above the highest existing id, or 1 when there are no records.
        int id = 0;
        for (JsonElement r : records) {
            id = Math.max(id, num((JsonObject) r, "id"));
        }
        // Starts at status 1 with a synthesisMinutes timer, speedup allowed and the first claim
        // task.
        JsonObject record = obj("id", id + 1, "cardId", giftId, "status", 1, "speedup", 1, "probability", probability,
                "endTime", System.currentTimeMillis() + num(seed.getAsJsonObject("settings"), "synthesisMinutes") * 60000L,
                "cards", used, "taskIndex", 0, "isService", 0);
        records.add(record);
        return record;
    }

    public JsonObject giftDetail(JsonObject r) {
        JsonObject c = card(num(r, "cardId"));
        JsonArray parts = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("cards")) {
            JsonObject part = card(num((JsonObject) e, "cardId"));
            // Each fragment view shows, in cardNumNow, how many were used in the synthesis.
            part.add("cardNumNow", ((JsonObject) e).get("num"));
            parts.add(part);
        }
        return obj("id", c.get("cardId"), "flowId", r.get("id"), "name", c.get("name"), "picture", c.get("picture"),
                "cardQuality", c.get("cardQuality"), "cardNumNow", c.get("cardNumNow"), "status", r.get("status"),
                "speedup", r.get("speedup"), "syntheticEndTime", r.get("endTime"),
                "probability", String.valueOf(num(r, "probability")), "syntheticCardList", parts);
    }

    /** A record as a prize-record list item; its id is the record's (the flowId). */
    public JsonObject recordCard(JsonObject r) {
        JsonObject c = card(num(r, "cardId"));
        // The record's own fields replace the card's, so id here is the flowId and status is the
        // record's 1 to 3.
        c.add("id", r.get("id"));
        c.add("status", r.get("status"));
        c.add("speedup", r.get("speedup"));
        c.add("syntheticEndTime", r.get("endTime"));
        c.add("isService", r.get("isService"));
        return c;
    }

    public JsonObject exchangeInfo() {
        boolean[] has = new boolean[4];
        for (JsonElement r : st.getAsJsonArray("records")) {
            // Statuses index a four-slot array; only 1 to 3 are listed, while slot 0 is set but
            // never reported.
            has[num((JsonObject) r, "status")] = true;
        }
        JsonArray statuses = new JsonArray();
        for (int s = 1; s <= 3; s++) {
            if (has[s]) {
                statuses.add(s);
            }
        }
        return obj("exchangeStatusList", statuses, "isExchangeRed", has[1] || has[2] ? 1 : 0,
                "isSyntheticRed", has[1] ? 1 : 0, "isReceiveRed", has[2] ? 1 : 0, "isHaveExchangeRed", has[3] ? 1 : 0);
    }

    /** How far the user is with a claim task: wish coins (types 1, 4), sign-in days (2), welfare level (3). */
    public int progress(int taskType) {
        switch (taskType) {
            case 2:
                return num(st.getAsJsonObject("signin"), "count");
            case 3:
                return level();
            default:
                // Types 1 and 4, and any other type number, measure the wish coin balance.
                return num(user(), "wishCoin");
        }
    }

    public JsonObject exchangeDetail(JsonObject r) {
        if (num(r, "status") == 1) {
            throw new Failure(CODE_RULE, "商品合成中");
        }
        JsonArray tasks = seed.getAsJsonArray("exchangeTasks");
        // Clamped to the last task, so an exchanged record, whose taskIndex equals the task count,
        // still shows that task, with full progress.
        JsonObject task = (JsonObject) tasks.get(Math.min(num(r, "taskIndex"), tasks.size() - 1));
        JsonObject c = card(num(r, "cardId"));
        return obj("id", r.get("id"), "name", c.get("name"), "picture", c.get("picture"),
                "cardQuality", c.get("cardQuality"), "taskType", task.get("taskType"),
                "totalTaskProcess", task.get("totalTaskProcess"),
                "processNow", num(r, "status") == 3 ? num(task, "totalTaskProcess") : progress(num(task, "taskType")));
    }

    /** Completes the record's current claim task (paying the coins it asks); after the last it is exchanged. */
    public void receiveReward(JsonObject r) {
        if (num(r, "status") != 2) {
            throw new Failure(CODE_RULE, num(r, "status") == 3 ? "奖品已经领取" : "商品合成中");
        }
        JsonArray tasks = seed.getAsJsonArray("exchangeTasks");
        // One task is completed per call, in seed order, starting from taskIndex 0.
        JsonObject task = (JsonObject) tasks.get(num(r, "taskIndex"));
        int type = num(task, "taskType");
        int total = num(task, "totalTaskProcess");
        if (progress(type) < total) {
            throw new Failure(CODE_RULE, "未达到领取条件");
        }
        // Coin tasks spend exactly the amount they required; sign-in and level tasks cost nothing.
        if (type == 1 || type == 4) {
            add(user(), "wishCoin", -total);
        }
        add(r, "taskIndex", 1);
        // With two tasks, the first call moves taskIndex from 0 to 1 and the second to 2, which
        // sets status 3.
        if (num(r, "taskIndex") >= tasks.size()) {
            r.addProperty("status", 3);
        }
    }

    // ---- JSON helpers ----

    public JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        // Arguments alternate key and value, and a lone trailing key is ignored. JSON values are
        // kept as they are, and anything else, null included, goes through Gson.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return o;
    }

    public static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Missing or null reads as 0, so counters need no seeding; getAsInt also accepts numeric
        // strings.
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Missing or null reads as an empty string, which the callers treat as not set.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static void add(JsonObject o, String key, int delta) {
        // A missing key starts from 0, so the first add of 1 stores 1.
        o.addProperty(key, num(o, key) + delta);
    }

    public static JsonObject find(JsonArray array, String key, Object value, String missing) {
        for (JsonElement e : array) {
            // Values are compared as text, so the number 3 matches both 3 and "3"; the first match
            // is returned.
            if (str((JsonObject) e, key).equals(String.valueOf(value))) {
                return (JsonObject) e;
            }
        }
        // Each lookup passes its own message, and the request fails with CODE_NOT_FOUND.
        throw new Failure(CODE_NOT_FOUND, missing);
    }
}
