// Stand-in for the platforms' sign-in services (Weibo, QQ, WeChat, Facebook, Line), which no
// registry serves; ShareUtils hands its logins, platform infos, token checks and clears to it.
// No OAuth and no network: authorizing answers with this phone's account on the platform (its
// client app's package names the platform), made once and kept in the app's preferences: a
// numeric open id, a nickname, a gender, an empty description and, with the petstar.server
// setting, the avatar the server stand-in serves at /files/platform-avatar.png. Each
// authorization hands out a new access token valid for TOKEN_SECONDS; clear drops it.
package standin.platform;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;
import java.util.UUID;

public final class PlatformSignIn {

    private static final long TOKEN_SECONDS = 7 * 24 * 3600;

    /** This phone's account on a platform with its access token and the token's seconds left. */
    public static final class Account {
        public String openId;
        public String accessToken;
        public long expiresIn;
        public String nickName;
        public int gender;
        public String description;
        public String avatarUrl;
    }

    private PlatformSignIn() {
    }

    /** Signs the phone's account of the platform in (made on first use) with a new token. */
    public static Account authorize(Context context, String platform) {
        SharedPreferences preferences = preferences(context);
        if (!preferences.contains(platform + ".openId")) {
            Random random = new Random();
            String openId = String.valueOf(1000000000L + random.nextInt(900000000));
            preferences.edit().putString(platform + ".openId", openId)
                    .putString(platform + ".nickName", platform + " " + openId.substring(6))
                    .putInt(platform + ".gender", 1 + random.nextInt(2)).apply();
        }
        preferences.edit().putString(platform + ".token", UUID.randomUUID().toString())
                .putLong(platform + ".expires", System.currentTimeMillis() + TOKEN_SECONDS * 1000).apply();
        return authorized(context, platform);
    }

    /** The account with its kept token, or null without a token or once it has expired. */
    public static Account authorized(Context context, String platform) {
        SharedPreferences preferences = preferences(context);
        long left = (preferences.getLong(platform + ".expires", 0) - System.currentTimeMillis()) / 1000;
        if (!preferences.contains(platform + ".token") || left <= 0) {
            return null;
        }
        String server = System.getProperty("petstar.server");
        Account account = new Account();
        account.openId = preferences.getString(platform + ".openId", "");
        account.accessToken = preferences.getString(platform + ".token", "");
        account.expiresIn = left;
        account.nickName = preferences.getString(platform + ".nickName", "");
        account.gender = preferences.getInt(platform + ".gender", 0);
        account.description = "";
        account.avatarUrl = server == null ? "" : server + "/files/platform-avatar.png";
        return account;
    }

    /** Drops the platform's token; the phone's account stays. */
    public static void clear(Context context, String platform) {
        preferences(context).edit().remove(platform + ".token").remove(platform + ".expires").apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("platform_sign_in", Context.MODE_PRIVATE);
    }
}
