/*
 * Part of the stand-in for the app's server (stubs/server; see StandInServer): accounts and
 * sessions. A mobile account needs a verification code sent to its number; the stand-in prints
 * the code (and keeps it in State.smsCodes) instead of sending a text message. An email account
 * needs the code ShellHandlers mailed. A login is an account's own or one bound to it later
 * (ShellHandlers' bindings), each with its password. Answers are the
 * JSON of the app's beans: GetVerifyCodeBean, LoginBean, VistorLoginBean, UserInfoBean.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Random;

import standin.server.StandInServer.Call;
import standin.server.StandInServer.ServerError;

final class AccountHandlers {

    private static final int LOGIN_TYPE_MOBILE = 1;
    private static final int LOGIN_TYPE_EMAIL = 7;
    private static final int SMS_TYPE_REGISTER = 1;
    private static final int SMS_TYPE_FIND_PASSWORD = 2;

    private static final Random RANDOM = new Random();

    private AccountHandlers() {
    }

    static void register(StandInServer server) {
        server.register("business/getVerifyCode", AccountHandlers::sendSmsCode);
        server.register("business/checkVerifyCode", call -> {
            checkSmsCode(call);
            return Boolean.TRUE;
        });
        server.register("user/register", AccountHandlers::registerAccount);
        server.register("user/login", AccountHandlers::login);
        server.register("user/vistorLogin", call -> {
            call.newSessionId = call.state.newSession(State.VISITOR);
            JsonObject answer = new JsonObject();
            answer.addProperty("jumpHomePage", 1);
            answer.addProperty("sysTime", System.currentTimeMillis());
            answer.add("urls", urls(call.server));
            return answer;
        });
        server.register("user/logout", call -> {
            call.uid();
            call.state.sessions.remove(call.sessionId);
            return Boolean.TRUE;
        });
        server.register("user/getUserInfo", call -> {
            call.session();
            State.Account account = call.state.accounts.get(call.number("uid"));
            if (account == null) {
                throw new ServerError(6300, "");
            }
            JsonObject info = new JsonObject();
            info.add("user", account.user);
            info.addProperty("coin", account.coin);
            return info;
        });
    }

    private static JsonObject sendSmsCode(Call call) throws ServerError {
        String mobile = call.string("mobile");
        if (!mobile.matches("\\d{5,15}")) {
            throw new ServerError(4114, "");
        }
        boolean registered = call.state.findAccount(LOGIN_TYPE_MOBILE, mobile) != null;
        if (call.number("type") == SMS_TYPE_REGISTER && registered) {
            throw new ServerError(4104, "");
        }
        if (call.number("type") == SMS_TYPE_FIND_PASSWORD && !registered) {
            throw new ServerError(4105, "");
        }
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        call.state.smsCodes.put(smsKey(call.string("countryCode"), mobile), code);
        System.out.println("stand-in server: verification code for +" + call.string("countryCode") + " " + mobile + " is " + code);
        JsonObject answer = new JsonObject();
        answer.addProperty("sendPhone", mobile);
        return answer;
    }

    /** Where a code sent to a mobile is kept: "86" and "+86" are one country code (the app sends both). */
    private static String smsKey(String countryCode, String mobile) {
        return countryCode.replace("+", "") + ":" + mobile;
    }

    private static void checkSmsCode(Call call) throws ServerError {
        String code = call.state.smsCodes.get(smsKey(call.string("countryCode"), call.string("mobile")));
        if (code == null || !code.equals(call.string("verifyCode"))) {
            throw new ServerError(4119, "");
        }
    }

    private static JsonObject registerAccount(Call call) throws ServerError {
        int type = (int) call.number("type");
        String name = call.string("name");
        if (type == LOGIN_TYPE_MOBILE) {
            call.params.addProperty("mobile", name);
            checkSmsCode(call);
        } else if (type == LOGIN_TYPE_EMAIL && !call.string("verifyCode").equals(call.state.smsCodes.get("email:" + name))) {
            // The code ShellHandlers' business/getEmailVerifyCode sent.
            throw new ServerError(4119, "");
        }
        if (call.state.findAccount(type, name) != null) {
            throw new ServerError(type == LOGIN_TYPE_MOBILE ? 4104 : 4100, "");
        }
        State.Account account = new State.Account();
        account.loginType = type;
        account.name = name;
        account.password = call.string("password");
        account.countryCode = call.string("countryCode");
        long uid = call.state.nextId();
        account.user.addProperty("uid", uid);
        account.user.addProperty("nickName", call.string("nickName").isEmpty() ? "user" + uid : call.string("nickName"));
        account.user.addProperty("icon", call.string("icon"));
        account.user.addProperty("gender", call.number("gender"));
        account.user.addProperty("cityId", call.number("cityId"));
        account.user.add("pets", new JsonArray());
        call.state.accounts.put(uid, account);
        call.state.smsCodes.remove(type == LOGIN_TYPE_EMAIL ? "email:" + name : smsKey(account.countryCode, name));
        return answer(call, account);
    }

    private static JsonObject login(Call call) throws ServerError {
        int type = (int) call.number("type");
        State.Account account = call.state.findAccount(type, call.string("name"));
        String password = account == null ? null : account.password;
        if (account == null) {
            // Or a login bound to an account later (ShellHandlers' "bindings"), with its own password.
            for (JsonObject binding : call.state.table("bindings").values()) {
                if (binding.get("type").getAsInt() == type && binding.get("userName").getAsString().equals(call.string("name"))) {
                    account = call.state.accounts.get(binding.get("uid").getAsLong());
                    password = binding.get("pwd").getAsString();
                }
            }
        }
        if (account == null) {
            throw new ServerError(type == LOGIN_TYPE_MOBILE ? 4105 : 4101, "");
        }
        if ((type == LOGIN_TYPE_MOBILE || type == LOGIN_TYPE_EMAIL) && !password.equals(call.string("password"))) {
            throw new ServerError(4102, "");
        }
        return answer(call, account);
    }

    /**
     * A new session for the account and the login answer: its profile and the hosts, all this
     * server.
     */
    private static JsonObject answer(Call call, State.Account account) {
        call.newSessionId = call.state.newSession(account.uid());
        JsonObject answer = new JsonObject();
        answer.add("user", account.user);
        answer.addProperty("coin", account.coin);
        answer.addProperty("inviteCode", String.valueOf(account.uid()));
        answer.addProperty("sysTime", System.currentTimeMillis());
        answer.add("urls", urls(call.server));
        // This server keeps the check of incomplete profiles on (disabled item 3) and asks a
        // user without an avatar to complete theirs.
        answer.addProperty("disabled", "3");
        boolean avatar = account.user.has("icon") && account.user.get("icon").isJsonPrimitive() && !account.user.get("icon").getAsString().isEmpty();
        answer.addProperty("updateUserInfo", avatar ? 0 : 1);
        return answer;
    }

    private static JsonObject urls(StandInServer server) {
        JsonObject urls = new JsonObject();
        for (String host : new String[]{"business", "upload", "staticmap", "web", "store", "shop", "device", "news", "circle"}) {
            urls.addProperty(host, server.url());
        }
        urls.addProperty("session", server.chatHost());
        return urls;
    }
}
