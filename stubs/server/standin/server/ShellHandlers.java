/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer): the calls of the
 * start, account, settings and Me screens. Account bindings, password changes, the login's
 * captcha after wrong passwords, notice and push settings, the user centre and wallet, email
 * codes, start-up configuration and version check,
 * daily sign-in, coin tasks, themes, SSO authorisation, the professional task manager, smart
 * hardware and payment orders. Everything is kept in State (per-user settings, bindings, signs,
 * owned themes, orders); the operator's catalogue (sign rewards, coin tasks, themes, SSO apps,
 * products, places) is seeded once in register. Email codes are printed like the SMS codes.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import standin.server.StandInServer.Call;
import standin.server.StandInServer.ServerError;

final class ShellHandlers {

    private static final int LOGIN_TYPE_MOBILE = 1;
    private static final int LOGIN_TYPE_EMAIL = 7;
    private static final Random RANDOM = new Random();
    /**
     * A new account's notice switches (the bits of MessageNoticeSettingActivity): all on (system,
     * like, comment, message, master, news) but the night-time quiet.
     */
    private static final int DEFAULT_NOTICES = 126;
    /** The coin task type of the daily sign-in (SignTaskWebViewActivity.TASK_TYPE). */
    private static final int SIGN_TASK_TYPE = 19;
    private static final int WRONG_PASSWORDS_BEFORE_CAPTCHA = 3;

    private ShellHandlers() {
    }

    static void register(StandInServer server) {
        seed(server);

        // start-up
        server.register("business/getConfigure", call -> {
            call.session();
            JsonObject configure = settingsOf(call.state, "configure", 0).deepCopy();
            if (!configure.has("ads")) {
                configure.add("ads", new JsonArray());
            }
            return configure;
        });
        server.register("business/checkVersion", call -> {
            call.session();
            JsonObject version = settingsOf(call.state, "appVersion", 0);
            if (!version.has("url")) {
                // No newer version published: flag 1 means the app is up to date.
                version = new JsonObject();
                version.addProperty("flag", 1);
            }
            return version;
        });
        server.register("business/languageUpdate", call -> {
            settings(call).addProperty("language", call.number("language"));
            return Boolean.TRUE;
        });

        // codes, passwords, bindings
        server.register("business/getEmailVerifyCode", ShellHandlers::sendEmailCode);
        server.register("user/resetPassword", call -> {
            // Sent from the forgotten-password screens with a blank account, so with no session.
            int type = (int) call.number("type");
            checkCode(call, type, call.string("userName"), call.string("countryCode"), call.string("verifyCode"));
            State.Account account = call.state.findAccount(type, call.string("userName"));
            if (account == null) {
                throw new ServerError(type == LOGIN_TYPE_MOBILE ? 4105 : 4101, "");
            }
            account.password = call.string("pwd");
            return Boolean.TRUE;
        });
        server.register("user/updatePassword", call -> {
            State.Account account = account(call);
            if (!account.password.equals(call.string("oldPwd"))) {
                throw new ServerError(4102, "");
            }
            account.password = call.string("newPwd");
            return Boolean.TRUE;
        });
        server.register("user/bindList", call -> {
            State.Account account = account(call);
            JsonArray accounts = new JsonArray();
            JsonObject own = new JsonObject();
            own.addProperty("accountId", account.uid());
            own.addProperty("type", account.loginType);
            own.addProperty("thridName", account.name);
            own.addProperty("isRegAccount", 1);
            accounts.add(own);
            for (JsonObject binding : call.state.table("bindings").values()) {
                if (binding.get("uid").getAsLong() == account.uid()) {
                    accounts.add(binding);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("accounts", accounts);
            return answer;
        });
        server.register("user/accountBind", call -> {
            long uid = call.uid();
            int type = (int) call.number("type");
            String name = call.string("userName");
            if (type == LOGIN_TYPE_MOBILE || type == LOGIN_TYPE_EMAIL) {
                checkCode(call, type, name, call.string("countryCode"), call.string("code"));
            }
            if (call.state.findAccount(type, name) != null || findBinding(call.state, type, name) != null) {
                throw new ServerError(4107, "");
            }
            long id = call.state.nextId();
            JsonObject binding = new JsonObject();
            binding.addProperty("accountId", id);
            binding.addProperty("uid", uid);
            binding.addProperty("type", type);
            binding.addProperty("thridName", type == LOGIN_TYPE_MOBILE || type == LOGIN_TYPE_EMAIL ? name : call.string("thirdName"));
            binding.addProperty("userName", name);
            binding.addProperty("pwd", call.string("pwd"));
            binding.addProperty("isRegAccount", 0);
            call.state.table("bindings").put(id, binding);
            return id(id);
        });
        server.register("user/cancelBind", call -> {
            long uid = call.uid();
            JsonObject binding = call.state.table("bindings").get(call.number("accountId"));
            if (binding == null || binding.get("uid").getAsLong() != uid) {
                // The account one registered with (or someone else's) cannot be unbound.
                throw new ServerError(4109, "");
            }
            call.state.table("bindings").remove(call.number("accountId"));
            return Boolean.TRUE;
        });
        server.register("user/updateBindPhone", call -> {
            long uid = call.uid();
            String mobile = call.string("mobile");
            checkCode(call, LOGIN_TYPE_MOBILE, mobile, call.string("countryCode"), call.string("verifyCode"));
            if (call.state.findAccount(LOGIN_TYPE_MOBILE, mobile) != null || findBinding(call.state, LOGIN_TYPE_MOBILE, mobile) != null) {
                throw new ServerError(4104, "");
            }
            State.Account account = account(call);
            if (account.loginType == LOGIN_TYPE_MOBILE) {
                // The number the account signed up with is its login: it changes with the new one.
                account.name = mobile;
                account.password = call.string("pwd");
                return id(uid);
            }
            for (JsonObject binding : call.state.table("bindings").values()) {
                if (binding.get("uid").getAsLong() == uid && binding.get("type").getAsInt() == LOGIN_TYPE_MOBILE) {
                    binding.addProperty("userName", mobile);
                    binding.addProperty("thridName", mobile);
                    binding.addProperty("pwd", call.string("pwd"));
                    return id(binding.get("accountId").getAsLong());
                }
            }
            throw new ServerError(4108, "");
        });
        server.register("user/contactsUserUpload", contactsUpload("phoneContacts"));
        server.register("user/getUploadContactsUser", contactsOnServer("phoneContacts", LOGIN_TYPE_MOBILE));
        server.register("user/weiboContactsUserUpload", contactsUpload("weiboContacts"));
        server.register("user/getUploadWeiboContactsUser", contactsOnServer("weiboContacts", 2));
        server.register("user/appealUpdateBindPhone", call -> {
            JsonObject appeal = call.params.deepCopy();
            appeal.addProperty("state", 1);
            call.state.table("phoneAppeals").put(call.uid(), appeal);
            return Boolean.TRUE;
        });
        server.register("user/appealUpdateBindPhoneStatus", call -> {
            JsonObject appeal = call.state.table("phoneAppeals").get(call.uid());
            JsonObject answer = new JsonObject();
            answer.addProperty("state", appeal == null ? 0 : appeal.get("state").getAsInt());
            return answer;
        });

        // settings, user centre
        server.register("user/updateNoticeSetting", call -> {
            settings(call).addProperty("noticeSetting", call.number("noticeSetting"));
            return Boolean.TRUE;
        });
        // The login answer carries the user's notice switches (LoginBean.privacy), as saved above.
        for (String method : new String[]{"user/login", "user/register"}) {
            final StandInServer.Handler login = server.handler(method);
            server.register(method, call -> {
                Object answer = login.handle(call);
                Long uid = call.newSessionId == null ? null : call.state.sessions.get(call.newSessionId);
                if (answer instanceof JsonObject && uid != null) {
                    JsonObject settings = settingsOf(call.state, "settings", uid);
                    ((JsonObject) answer).addProperty("privacy", settings.has("noticeSetting") ? settings.get("noticeSetting").getAsInt() : DEFAULT_NOTICES);
                }
                return answer;
            });
        }
        // After three wrong passwords for a login name the server asks for a captcha (4120): the
        // picture of user/getVerifyCode, whose code the login screens send as the login's
        // "userType" (their captcha argument); a wrong captcha is 4119.
        final StandInServer.Handler passwordLogin = server.handler("user/login");
        server.register("user/login", call -> {
            String name = call.string("name");
            JsonObject failures = settingsOf(call.state, "loginFailures", 0);
            int failed = (int) number(failures, name);
            if (failed >= WRONG_PASSWORDS_BEFORE_CAPTCHA && !call.string("userType").equals(call.state.smsCodes.get("captcha:" + name))) {
                throw call.string("userType").isEmpty() ? captchaNeeded() : new ServerError(4119, "");
            }
            try {
                Object answer = passwordLogin.handle(call);
                failures.remove(name);
                call.state.smsCodes.remove("captcha:" + name);
                return answer;
            } catch (ServerError e) {
                if (e.code == 4102) {
                    failures.addProperty(name, failed + 1);
                    if (failed + 1 >= WRONG_PASSWORDS_BEFORE_CAPTCHA) {
                        throw captchaNeeded();
                    }
                }
                throw e;
            }
        });
        server.register("user/getVerifyCode", call -> {
            String code = String.valueOf(1000 + RANDOM.nextInt(9000));
            call.state.smsCodes.put("captcha:" + call.string("mobile"), code);
            System.out.println("stand-in server: captcha for " + call.string("mobile") + " is " + code);
            JsonObject answer = new JsonObject();
            answer.addProperty("verifyCode", Base64.getEncoder().encodeToString(captchaPicture()));
            return answer;
        });
        server.register("user/updatePushToken", call -> {
            settings(call).addProperty("pushToken" + call.number("type"), call.string("token"));
            return Boolean.TRUE;
        });
        server.register("user/userCenter", call -> {
            State.Account account = account(call);
            JsonObject answer = new JsonObject();
            answer.add("user", account.user);
            answer.addProperty("coin", account.coin);
            answer.addProperty("diamond", number(settings(call), "diamond"));
            int orders = 0;
            for (JsonObject order : call.state.table("orders").values()) {
                if (order.get("uid").getAsLong() == account.uid()) {
                    orders++;
                }
            }
            answer.addProperty("orderCount", orders);
            return answer;
        });
        server.register("user/walletInfo", call -> {
            State.Account account = account(call);
            JsonObject answer = new JsonObject();
            answer.addProperty("coin", account.coin);
            answer.addProperty("diamond", number(settings(call), "diamond"));
            return answer;
        });
        server.register("business/shareToThird", call -> {
            JsonObject share = call.params.deepCopy();
            share.addProperty("uid", call.session());
            call.state.table("thirdShares").put(call.state.nextId(), share);
            return Boolean.TRUE;
        });

        // daily sign-in and coin tasks
        server.register("business/signRewardList", call -> {
            int days = currentSignDays(sign(call));
            JsonArray rewards = new JsonArray();
            for (JsonObject reward : call.state.table("signRewards").values()) {
                JsonObject item = reward.deepCopy();
                item.addProperty("status", rewards.size() < days ? 1 : 0);
                rewards.add(item);
            }
            JsonObject answer = new JsonObject();
            // The days of the streak, today's included once signed: the next cell to sign is
            // rewards[signDays].
            answer.addProperty("signDays", days);
            answer.add("rewards", rewards);
            return answer;
        });
        server.register("business/signIn", call -> {
            State.Account account = account(call);
            JsonObject sign = sign(call);
            String today = LocalDate.now().toString();
            if (today.equals(string(sign, "lastDay"))) {
                throw new ServerError(300, "already signed in today");
            }
            int days = currentSignDays(sign) % call.state.table("signRewards").size() + 1;
            sign.addProperty("days", days);
            sign.addProperty("lastDay", today);
            JsonObject reward = (JsonObject) call.state.table("signRewards").values().toArray()[days - 1];
            if (reward.get("rewardType").getAsInt() == 1) {
                account.coin += reward.get("rewardCount").getAsInt();
            }
            return new JsonObject();
        });
        server.register("business/signRecommendTaskList", call -> {
            call.uid();
            JsonArray tasks = new JsonArray();
            for (JsonObject task : call.state.table("coinTasks").values()) {
                tasks.add(task);
            }
            JsonObject answer = new JsonObject();
            answer.add("tasks", tasks);
            return answer;
        });
        server.register("business/signRecommendCoinGoodsList", call -> {
            call.uid();
            JsonArray goods = new JsonArray();
            for (JsonObject item : call.state.table("coinGoods").values()) {
                goods.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.add("coinGoods", goods);
            return answer;
        });
        server.register("shop/getTaskInfo", call -> {
            call.uid();
            if (call.number("taskType") == SIGN_TASK_TYPE) {
                // The daily sign-in task: its counts are the caller's streak and today's sign-in.
                JsonObject sign = sign(call);
                JsonObject task = new JsonObject();
                task.addProperty("taskType", SIGN_TASK_TYPE);
                task.addProperty("finishCount", currentSignDays(sign));
                task.addProperty("todayFinish", LocalDate.now().toString().equals(string(sign, "lastDay")) ? 1 : 0);
                task.addProperty("limit", call.state.table("signRewards").size());
                return task;
            }
            for (JsonObject task : call.state.table("coinTasks").values()) {
                if (task.get("taskType").getAsLong() == call.number("taskType")) {
                    return task;
                }
            }
            throw new ServerError(404, "no such task");
        });

        // themes
        server.register("setting/getThemeList", call -> {
            call.session();
            return themes(call, false);
        });
        server.register("setting/getMyList", call -> {
            call.uid();
            return themes(call, true);
        });
        server.register("setting/exChange", call -> {
            State.Account account = account(call);
            JsonObject theme = call.state.table("themes").get(call.number("themeId"));
            if (theme == null) {
                throw new ServerError(6500, "");
            }
            int cost = theme.get("consumeCount").getAsInt();
            if (account.coin < cost) {
                throw new ServerError(6502, "");
            }
            account.coin -= cost;
            JsonObject owned = new JsonObject();
            owned.addProperty("uid", account.uid());
            owned.addProperty("themeId", call.number("themeId"));
            call.state.table("ownedThemes").put(call.state.nextId(), owned);
            JsonObject answer = new JsonObject();
            answer.addProperty("coin", account.coin);
            return answer;
        });

        // SSO
        server.register("business/getSsoAuthList", call -> {
            call.uid();
            JsonObject app = ssoApp(call);
            JsonObject answer = new JsonObject();
            answer.add("appInfo", app.get("appInfo"));
            answer.add("authList", app.get("authList"));
            return answer;
        });
        server.register("business/getSsoToken", call -> {
            long uid = call.uid();
            ssoApp(call);
            JsonObject grant = new JsonObject();
            grant.addProperty("uid", uid);
            grant.addProperty("appId", call.string("appId"));
            grant.addProperty("scopes", call.string("scopes"));
            String token = UUID.randomUUID().toString();
            call.state.table("ssoTokens").put(call.state.nextId(), grant);
            grant.addProperty("token", token);
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            return answer;
        });

        // professional task manager, over the experts, categories and questions of HelpHandlers
        server.register("professional/getTaskManager", call -> {
            State.Account account = account(call);
            JsonObject professional = call.state.table("professional").get(account.uid());
            JsonObject work = settingsOf(call.state, "professionalWork", account.uid());
            JsonObject answer = new JsonObject();
            answer.addProperty("professionalType", professional == null ? 0 : number(professional, "professionalType"));
            answer.addProperty("coinCount", account.coin);
            answer.addProperty("isWork", number(work, "isWork"));
            JsonArray categorys = new JsonArray();
            for (JsonObject category : call.state.table("helpCategory").values()) {
                categorys.add(category);
            }
            answer.add("categorys", categorys);
            // Today's tasks: each question put to the expert today, done once they have answered it.
            JsonArray daily = new JsonArray();
            long today = LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            for (JsonObject help : invited(call)) {
                if (number(help, "createTime") >= today) {
                    JsonObject limit = new JsonObject();
                    limit.add("taskName", help.get("title"));
                    limit.add("coinCount", help.get("costCoin"));
                    limit.addProperty("limit", 1);
                    boolean answered = false;
                    for (JsonObject review : call.state.table("helpReview").values()) {
                        answered |= number(review, "helpId") == number(help, "id") && number(review, "uid") == account.uid();
                    }
                    limit.addProperty("finishCount", answered ? 1 : 0);
                    JsonArray limits = new JsonArray();
                    limits.add(limit);
                    JsonObject task = new JsonObject();
                    task.add("limitList", limits);
                    daily.add(task);
                }
            }
            answer.add("dailyTaskList", daily);
            JsonObject monthly = new JsonObject();
            monthly.addProperty("unAnswerCount", invited(call).size());
            answer.add("monthlyTask", monthly);
            return answer;
        });
        server.register("professional/setWork", call -> {
            JsonObject work = settings(call, "professionalWork");
            work.addProperty("isWork", 1);
            work.addProperty("type", call.string("type"));
            return Boolean.TRUE;
        });
        server.register("professional/setUnWork", call -> {
            settings(call, "professionalWork").addProperty("isWork", 0);
            return Boolean.TRUE;
        });
        server.register("professional/getTaskList", call -> {
            JsonArray tasks = new JsonArray();
            for (JsonObject help : invited(call)) {
                JsonObject task = new JsonObject();
                // Type 1: a question the asker put to this expert.
                task.addProperty("type", 1);
                task.add("createTime", help.get("createTime"));
                JsonObject view = help.deepCopy();
                State.Account asker = call.state.accounts.get(help.get("uid").getAsLong());
                if (asker != null) {
                    view.add("user", asker.user);
                }
                task.add("help", view);
                tasks.add(task);
            }
            JsonObject answer = new JsonObject();
            answer.add("tasks", tasks);
            answer.addProperty("count", tasks.size());
            answer.addProperty("inviteTimeOut", 30 * 60 * 1000L);
            answer.addProperty("systemTimeOut", 30 * 60 * 1000L);
            return answer;
        });

        // places (POI) whose name or address holds the keyword, pageIndex from 1
        server.register("business/searchPOI", call -> {
            call.session();
            String keyword = call.string("keyword").toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject place : call.state.table("places").values()) {
                if (!keyword.isEmpty() && (string(place, "name") + " " + string(place, "address")).toLowerCase(Locale.ROOT).contains(keyword)) {
                    found.add(place);
                }
            }
            long pageSize = call.number("pageSize") > 0 ? call.number("pageSize") : 20;
            long page = Math.max(1, call.number("pageIndex"));
            JsonArray places = new JsonArray();
            for (int i = (int) ((page - 1) * pageSize); i < found.size() && i < page * pageSize; i++) {
                places.add(found.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.add("placeList", places);
            answer.addProperty("count", found.size());
            return answer;
        });

        // breed wiki: the breed's introduction page on the news host
        server.register("services/getPetIntroduce", call -> {
            call.session();
            if (!call.state.table(PetHandlers.BREEDS).containsKey(call.number("breedId"))) {
                throw new ServerError(404, "no such breed");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("introduceUrl", call.server.url() + "/wiki/breed.html?id=" + call.number("breedId"));
            return answer;
        });

        // hardware, payment
        server.register("hardware/smartProductList", call -> {
            call.session();
            JsonArray products = new JsonArray();
            for (JsonObject product : call.state.table("smartProducts").values()) {
                products.add(product);
            }
            JsonObject answer = new JsonObject();
            answer.add("productList", products);
            return answer;
        });
        server.register("shop/createAliPayOrder", call -> order(call, "alipay"));
        server.register("shop/createWechatPayOrder", call -> order(call, "wechat"));
        server.register("shop/createUnicomPayOrder", call -> {
            JsonObject order = order(call, "unicom");
            JsonObject answer = new JsonObject();
            answer.addProperty("htmlStr", "<html><body>Order " + order.get("tokenId").getAsString() + " waits for payment.</body></html>");
            return answer;
        });
        server.register("shop/prepayment", call -> {
            long uid = call.uid();
            for (JsonObject order : call.state.table("orders").values()) {
                if (order.get("uid").getAsLong() == uid && order.get("tokenId").getAsString().equals(call.string("outTradeId"))) {
                    return order;
                }
            }
            throw new ServerError(6500, "");
        });
    }

    /** Keeps the caller's uploaded contacts (account and name), added to those sent before. */
    private static StandInServer.Handler contactsUpload(final String table) {
        return call -> {
            JsonObject contacts = settings(call, table);
            JsonArray all = contacts.has("list") ? contacts.getAsJsonArray("list") : new JsonArray();
            JsonObject upload = call.params.getAsJsonObject("uploadContacts");
            if (upload != null && upload.has("list")) {
                all.addAll(upload.getAsJsonArray("list"));
            }
            contacts.add("list", all);
            return Boolean.TRUE;
        };
    }

    /** The caller's uploaded contacts that have an account here (of that login type), with its user. */
    private static StandInServer.Handler contactsOnServer(final String table, final int loginType) {
        return call -> {
            JsonObject contacts = settings(call, table);
            JsonArray users = new JsonArray();
            if (contacts.has("list")) {
                for (JsonElement element : contacts.getAsJsonArray("list")) {
                    JsonObject contact = element.getAsJsonObject();
                    State.Account account = call.state.findAccount(loginType, string(contact, "account"));
                    if (account != null && account.uid() != call.uid()) {
                        JsonObject user = contact.deepCopy();
                        user.add("user", account.user);
                        users.add(user);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("users", users);
            return answer;
        };
    }

    /**
     * The operator's catalogue: a seven-day sign-in cycle, the coin tasks, coin goods, a free and
     * a coin theme, one SSO app, a smart product and the places a search finds.
     */
    private static void seed(StandInServer server) {
        State state = server.state;
        for (int day = 1; day <= 7; day++) {
            JsonObject reward = new JsonObject();
            reward.addProperty("rewardType", 1);
            reward.addProperty("rewardName", day * 5 + " coins");
            reward.addProperty("rewardCount", day * 5);
            reward.addProperty("icon", "");
            state.table("signRewards").put((long) day, reward);
        }
        String[][] tasks = {{"1", "Complete your profile", "20"}, {"2", "Add a pet", "20"}, {"5", "Follow 5 pet owners", "10"},
                {"6", "Post a photo", "10"}, {"33", "Walk your pet", "10"}, {"46", "Share to friends", "5"}};
        for (String[] task : tasks) {
            JsonObject item = new JsonObject();
            long id = state.nextId();
            item.addProperty("id", id);
            item.addProperty("taskType", Integer.parseInt(task[0]));
            item.addProperty("taskName", task[1]);
            item.addProperty("coinCount", Integer.parseInt(task[2]));
            item.addProperty("limit", 1);
            state.table("coinTasks").put(id, item);
        }
        JsonObject goods = new JsonObject();
        goods.addProperty("name", "Pet treats");
        goods.addProperty("coinCount", 100);
        goods.addProperty("url", "");
        state.table("coinGoods").put(state.nextId(), goods);
        theme(server, "Default", 0, 1);
        theme(server, "Spring", 50, 0);
        JsonObject sso = new JsonObject();
        JsonObject appInfo = new JsonObject();
        appInfo.addProperty("appId", "standin-app");
        appInfo.addProperty("appName", "Stand-in partner app");
        sso.add("appInfo", appInfo);
        JsonArray scopes = new JsonArray();
        for (String[] scope : new String[][]{{"user_info", "Your nickname and avatar", "1"}, {"pet_info", "Your pets", "2"}}) {
            JsonObject item = new JsonObject();
            item.addProperty("scope", scope[0]);
            item.addProperty("name", scope[1]);
            item.addProperty("selectType", Integer.parseInt(scope[2]));
            // A required scope (type 1) comes checked: SsoActivity sends it only then.
            item.addProperty("isChecked", "1".equals(scope[2]));
            scopes.add(item);
        }
        sso.add("authList", scopes);
        sso.addProperty("appSecret", "standin-secret");
        state.table("ssoApps").put(1L, sso);
        JsonObject product = new JsonObject();
        product.addProperty("name", "Smart feeder");
        product.addProperty("introduce", "Feeds your pet on time");
        product.addProperty("packageName", "com.example.feeder");
        product.addProperty("url", "http://127.0.0.1/feeder");
        state.table("smartProducts").put(state.nextId(), product);
        for (String[] place : new String[][]{{"Happy Paws Pet Hospital", "12 Garden Road, Guangzhou"},
                {"Riverside Dog Park", "River Street, Guangzhou"}, {"Central Pet Shop", "3 Main Street, Shanghai"}}) {
            JsonObject item = new JsonObject();
            item.addProperty("name", place[0]);
            item.addProperty("address", place[1]);
            state.table("places").put(state.nextId(), item);
        }
    }

    private static void theme(StandInServer server, String name, int cost, int isDefault) {
        long id = server.state.nextId();
        JsonObject theme = new JsonObject();
        theme.addProperty("themeId", id);
        theme.addProperty("themeName", name);
        // consumeType 1 is free, 2 costs coins.
        theme.addProperty("consumeType", cost > 0 ? 2 : 1);
        theme.addProperty("consumeCount", cost);
        theme.addProperty("isDefault", isDefault);
        theme.addProperty("packageName", "standin.theme." + name.toLowerCase());
        // The skin version this app's ThemeStoreManager takes.
        theme.addProperty("lessVersion", 310);
        theme.addProperty("downloadUrl", server.url() + "/files/theme-" + id + ".skin");
        server.state.table("themes").put(id, theme);
        if (isDefault == 0) {
            server.state.files.put("theme-" + id + ".skin", skin(name));
        }
    }

    private static ServerError captchaNeeded() {
        return new ServerError(4120, "Wrong password too many times: enter the code in the picture");
    }

    /** The captcha's picture: a plain grey PNG (its code is printed, as the SMS codes are). */
    private static byte[] captchaPicture() {
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xDDDDDD);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * The theme's skin package: a zip naming the theme, with no resources of its own, so the
     * app takes it as its skin and keeps its own colours and pictures.
     */
    private static byte[] skin(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("theme.txt"));
            zip.write(name.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * The catalogue (or the caller's own themes), status 1 where the caller owns the theme: the
     * default one, and those exchanged.
     */
    private static JsonObject themes(Call call, boolean ownedOnly) throws ServerError {
        long uid = call.session();
        JsonArray themes = new JsonArray();
        for (JsonObject theme : call.state.table("themes").values()) {
            boolean owned = theme.get("isDefault").getAsInt() == 1;
            for (JsonObject item : call.state.table("ownedThemes").values()) {
                owned |= item.get("uid").getAsLong() == uid && item.get("themeId").getAsLong() == theme.get("themeId").getAsLong();
            }
            if (!ownedOnly || owned) {
                JsonObject copy = theme.deepCopy();
                copy.addProperty("status", owned ? 1 : 0);
                themes.add(copy);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("themes", themes);
        answer.addProperty("count", themes.size());
        return answer;
    }

    private static JsonObject ssoApp(Call call) throws ServerError {
        for (JsonObject app : call.state.table("ssoApps").values()) {
            if (app.getAsJsonObject("appInfo").get("appId").getAsString().equals(call.string("appId"))) {
                return app;
            }
        }
        throw new ServerError(1003, "unknown app");
    }

    private static JsonObject order(Call call, String payType) throws ServerError {
        JsonObject order = new JsonObject();
        order.addProperty("uid", call.uid());
        order.addProperty("goodsId", call.string("goodsId"));
        order.addProperty("tokenId", UUID.randomUUID().toString());
        order.addProperty("type", payType);
        // Stays unpaid: the payment SDK stand-ins never pay.
        order.addProperty("paid", false);
        call.state.table("orders").put(call.state.nextId(), order);
        return order;
    }

    private static Boolean sendEmailCode(Call call) throws ServerError {
        String email = call.string("emailNum");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ServerError(300, "");
        }
        boolean registered = call.state.findAccount(LOGIN_TYPE_EMAIL, email) != null;
        long type = call.number("emailType");
        if (type == 1 && registered) {
            throw new ServerError(4100, "");
        }
        if (type == 2 && !registered) {
            throw new ServerError(4101, "");
        }
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        call.state.smsCodes.put("email:" + email, code);
        System.out.println("stand-in server: verification code for " + email + " is " + code);
        return Boolean.TRUE;
    }

    /**
     * The code sent to a mobile (kept by AccountHandlers under "countryCode:mobile") or an email.
     */
    private static void checkCode(Call call, int type, String name, String countryCode, String code) throws ServerError {
        // The app sends the country code with or without its "+" (the sign-up screen keeps it).
        String key = type == LOGIN_TYPE_EMAIL ? "email:" + name : countryCode.replace("+", "") + ":" + name;
        String sent = call.state.smsCodes.get(key);
        if (sent == null || !sent.equals(code)) {
            throw new ServerError(4119, "");
        }
        call.state.smsCodes.remove(key);
    }

    /** The questions put to the caller as an expert (HelpHandlers' "help" records), newest first. */
    private static List<JsonObject> invited(Call call) throws ServerError {
        long uid = call.uid();
        List<JsonObject> helps = new ArrayList<JsonObject>();
        for (JsonObject help : call.state.table("help").descendingMap().values()) {
            if (number(help, "expertUid") == uid) {
                helps.add(help);
            }
        }
        return helps;
    }

    private static JsonObject findBinding(State state, int type, String name) {
        for (JsonObject binding : state.table("bindings").values()) {
            if (binding.get("type").getAsInt() == type && binding.get("userName").getAsString().equals(name)) {
                return binding;
            }
        }
        return null;
    }

    private static State.Account account(Call call) throws ServerError {
        State.Account account = call.state.accounts.get(call.uid());
        if (account == null) {
            throw new ServerError(6300, "");
        }
        return account;
    }

    /** The caller's own settings record (language, notices, push tokens, diamonds). */
    private static JsonObject settings(Call call) throws ServerError {
        return settings(call, "settings");
    }

    private static JsonObject settings(Call call, String table) throws ServerError {
        return settingsOf(call.state, table, call.uid());
    }

    private static JsonObject settingsOf(State state, String table, long key) {
        JsonObject record = state.table(table).get(key);
        if (record == null) {
            state.table(table).putIfAbsent(key, new JsonObject());
            record = state.table(table).get(key);
        }
        return record;
    }

    private static JsonObject sign(Call call) throws ServerError {
        return settings(call, "signs");
    }

    /**
     * The streak still standing: it ends when yesterday and today were both missed.
     */
    private static int currentSignDays(JsonObject sign) {
        String last = string(sign, "lastDay");
        LocalDate today = LocalDate.now();
        if (last.equals(today.toString()) || last.equals(today.minusDays(1).toString())) {
            return (int) number(sign, "days");
        }
        return 0;
    }

    private static JsonObject id(long id) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        return answer;
    }

    private static long number(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? 0 : element.getAsLong();
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }
}
