/*
 * Turns the error code in a protobuf COMMON_RESULT into an HttpException whose message is a
 * localized string when the code is known. A single instance, created lazily through the nested
 * holder class, fills a static code-to-string-resource map in its constructor, and filter reads
 * that map on every call. A code mapped to a resource id gets that string, a code mapped to the -1
 * sentinel gets an empty message, and any other code keeps the server's own errMsg.
 * getDefaultHttpException gives a fixed load-failure exception with code 0.
 */
package callara.client.android.library.exception;

import callara.client.android.library.account.Account;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.library.utils.PetStringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dravidor.client.android.controller.R;

public class HttpExceptionFilter {
    /**
     * Sentinel stored in the map in place of a string resource id; filter checks for it and then
     * leaves the message empty rather than resolving a string.
     */
    private static final int INVALIDE_ID = -1;

    /**
     * Server error codes compared against COMMON_RESULT's errCode. Only the codes the constructor
     * puts in the map are translated; others such as PARAMS_EXCEPTION (300), ACCOUNT_RELOGIN
     * (4117) or COIN_NOT_ENOUGH (8001) are declared here but keep the server's message in filter.
     */
    public static final int NO_PERMISSION = 100;
    public static final int NO_PERMISSION_VISTOR = 101;
    public static final int PARAMS_EXCEPTION = 300;
    public static final int SERVER_EXCEPTION = 500;
    public static final int ACCOUNT_REGISTERED = 4100;
    public static final int ACCOUNT_NO_REGISTER = 4101;
    public static final int ACCOUNT_PASSWORD_ERROR = 4102;
    public static final int ACCOUNT_UNENABLE = 4103;
    public static final int MOBILE_REGISTERED = 4104;
    public static final int MOBILE_NO_REGISTER = 4105;
    public static final int SMS_VERIFY_ERROR = 4106;
    public static final int ACCOUNT_BINDED = 4107;
    public static final int ACCOUNT_NO_BIND = 4108;
    public static final int ACCOUNT_MUST_NOT_UNBIND = 4109;
    public static final int ACCOUNT_BINDED_LIKE = 4110;
    public static final int USER_INVITE_CODE_NOT_EXISTS = 4111;
    public static final int USER_HAS_USED_INVITE_CODE = 4112;
    public static final int SMS_CODE_USE_TOO_MANY = 4113;
    public static final int MOBILE_PHONE_IS_ERROR = 4114;
    public static final int ACCOUNT_RELOGIN = 4117;
    public static final int ACCOUNT_PASSWORD_ERROR_MORE = 4120;
    public static final int ACCOUNT_VERIFYDODE_ERROR = 4119;
    public static final int ATTENTION_USER_IS_MAX = 5101;
    public static final int USER_HAS_NOT_PET = 6101;
    public static final int NO_DELETE_SHARE_PERMISSION = 6102;
    public static final int NOT_FIND_SHARE = 6103;
    public static final int NO_DELETE_COMMENT_PERMISSION = 6104;
    public static final int PET_NOT_EXIST = 6200;
    public static final int PET_INFO_UPDATE_ERROR = 6201;
    public static final int NO_UPDATE_PET_INFO_PERMISSION = 6202;
    public static final int PET_EXCEED_LIMITS = 6204;
    public static final int USER_NOT_EXIST = 6300;
    public static final int USER_INFO_UPDATE_ERROR = 6301;
    public static final int PET_FOOD_NO_EXIST = 6203;
    public static final int PET_DELETED = 6205;
    public static final int NO_GET_PET_INFO_PERMISSION = 6302;
    public static final int USER_AUTH_IS_PENDING = 6303;
    public static final int HELP_NOT_EXISTS = 6400;
    public static final int HELP_REVIEW_NOT_EXISTS = 6401;
    public static final int HELP_HAS_NO_RIGHT_DELETE = 6402;
    public static final int HELP_HAS_NO_RIGHT_DELETE_REVIEW = 6403;
    public static final int HELP_DELETE_FAILED = 6404;
    public static final int HELP_HAS_NO_RIGHT_DELETE_REVIEW_REPLY = 6405;
    public static final int HELP_REVIEW_REPLY_NOT_EXISTS = 6406;
    public static final int HELP_REVIEW_DELETE_FAILED = 6407;
    public static final int HELP_REPLY_DELETE_FAILED = 6408;
    public static final int HELP_ALREADY_REVIEW_BY_OTHER_EXPERT = 6409;
    public static final int STORE_GOODS_NOT_EXISTS = 6500;
    public static final int STORE_GOODS_COUNT_NOT_ENOUGH = 6501;
    public static final int STORE_USER_COIN_COUNT_NOT_ENOUGH = 6502;
    public static final int STORE_SERVER_IS_BUSY = 6503;
    public static final int STORE_EXCHANGE_FAILED = 6504;
    public static final int STORE_EXCHANGE_COUNT_EXCEED_LIMIT = 6505;
    public static final int STORE_HISTORY_EXCHANGE_COUNT_EXCEED_LIMIT = 6506;
    public static final int NO_PET_WEIGHT_STANDARD = 6600;
    public static final int NO_PET_AGE_CONVERT_DATA = 6601;
    public static final int MATE_DEDETE = 6440;
    public static final int ADOPT_DEDETE = 6431;
    public static final int NOT_FIND_MOMENT_POST = 7102;
    public static final int BLACK_CANNOT_ATTENTION = 5102;
    public static final int BLACK_CANNOT_REVIEW = 6105;
    public static final int COIN_NOT_ENOUGH = 8001;
    public static final int BEIBEI_NOT_YET_UPGRADED = 6704;

    /**
     * Token and user-validity codes; the constructor maps all three to strings, so they never keep
     * the server text.
     */
    public static final int SSO_TOKEN_INVALID = 1001;//token 无效或已过期
    public static final int SSO_TOKEN_OVERDUE = 1002;//token 过期
    public static final int SSO_USER_INVALID = 1003;//用户无效

    /**
     * Static but filled only by the private constructor, so it stays empty until getInstance first
     * runs. ConcurrentHashMap lets threads read it concurrently while filter runs.
     */
    private static final Map<Integer, Integer> mExceptionMaps = new ConcurrentHashMap<Integer, Integer>();

    /**
     * Holder idiom: the JVM initializes SingletonHolder on first access, under its
     * class-initialization lock, so the constructor and the map fill happen once even if threads
     * race here.
     */
    public static HttpExceptionFilter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Each put pairs a code with a message resource; a repeated key would replace the earlier
     * entry. Several codes share one string: 6201 and 6301 both use pet_text_2410, and 6103, 6400
     * and 6406 all use pet_text_2407.
     */
    private HttpExceptionFilter() {
        // These three are mapped to the sentinel, so filter gives them an empty message instead of
        // the server text.
        mExceptionMaps.put(NO_PERMISSION, INVALIDE_ID);// 无权限
        mExceptionMaps.put(NO_PERMISSION_VISTOR, INVALIDE_ID);// 无权限
        mExceptionMaps.put(SERVER_EXCEPTION, INVALIDE_ID);// 服务器错误

        mExceptionMaps.put(ACCOUNT_REGISTERED, R.string.pet_text_2390);// 帐号已经被注册
        mExceptionMaps.put(ACCOUNT_NO_REGISTER, R.string.pet_text_2391);// 帐号未注册
        mExceptionMaps.put(ACCOUNT_PASSWORD_ERROR, R.string.pet_text_2392);// 密码错误
        mExceptionMaps.put(ACCOUNT_VERIFYDODE_ERROR, R.string.input_verifycode_error);// 验证码错误

        mExceptionMaps.put(ACCOUNT_UNENABLE, R.string.pet_text_2393);// 帐号不可用
        mExceptionMaps.put(MOBILE_REGISTERED, R.string.pet_text_2394);// 手机号已被注册
        mExceptionMaps.put(MOBILE_NO_REGISTER, R.string.pet_text_2395);// 手机号未注册
        mExceptionMaps.put(SMS_VERIFY_ERROR, R.string.pet_text_2396);// 验证码过期
        mExceptionMaps.put(ACCOUNT_BINDED, R.string.pet_text_2397);// 该第三方帐号已绑定手机
        mExceptionMaps.put(ACCOUNT_NO_BIND, R.string.pet_text_2398);// 该帐号未绑定第三方帐号
        mExceptionMaps.put(ACCOUNT_MUST_NOT_UNBIND, R.string.pet_text_2399);// 不允许解绑
        mExceptionMaps.put(ACCOUNT_BINDED_LIKE, R.string.pet_text_2400);// 该第三方账号同时绑定多个手机账号
        mExceptionMaps.put(USER_INVITE_CODE_NOT_EXISTS, R.string.pet_text_2401);// 邀请码不存在
        mExceptionMaps.put(USER_HAS_USED_INVITE_CODE, R.string.pet_text_2402);// 已使用过邀请码
        mExceptionMaps.put(SMS_CODE_USE_TOO_MANY, R.string.pet_text_2403);// 该号码短期内使用过多,请切换号码
        mExceptionMaps.put(MOBILE_PHONE_IS_ERROR, R.string.pet_text_526);// 手机号错误

        //关注用户数达到上限
        mExceptionMaps.put(ATTENTION_USER_IS_MAX, R.string.pet_text_2404);

        mExceptionMaps.put(USER_HAS_NOT_PET, R.string.pet_text_2405);// 用户没有宠物
        mExceptionMaps.put(NO_DELETE_SHARE_PERMISSION, R.string.pet_text_2406);// 没有删除这条分享的权限
        mExceptionMaps.put(NOT_FIND_SHARE, R.string.pet_text_2407);// 找不到这条分享
        mExceptionMaps.put(NO_DELETE_COMMENT_PERMISSION, R.string.pet_text_2408);// 没有删除这条评论的权限
        
        mExceptionMaps.put(PET_NOT_EXIST, R.string.pet_text_2409);// 找不到这只宠物
        mExceptionMaps.put(PET_INFO_UPDATE_ERROR, R.string.pet_text_2410);// 修改宠物信息错误
        // Another sentinel entry: this permission code, like 6302 and 6409 below, yields an empty
        // message.
        mExceptionMaps.put(NO_UPDATE_PET_INFO_PERMISSION, INVALIDE_ID);// 没有权限更新宠物信息
        mExceptionMaps.put(PET_FOOD_NO_EXIST, R.string.pet_text_2411);// 宠物食物不存在
        mExceptionMaps.put(PET_EXCEED_LIMITS, R.string.pet_text_2412);// 宠物数量超过限制

        mExceptionMaps.put(USER_NOT_EXIST, R.string.pet_text_2413);// 找不到这个用户
        mExceptionMaps.put(USER_INFO_UPDATE_ERROR, R.string.pet_text_2410);// 修改用户信息错误
        mExceptionMaps.put(NO_GET_PET_INFO_PERMISSION, INVALIDE_ID);// 没有权限获得宠物信息

        mExceptionMaps.put(HELP_NOT_EXISTS, R.string.pet_text_2407);// 该求助已不存在
        mExceptionMaps.put(HELP_REVIEW_NOT_EXISTS, R.string.pet_text_2414);// 该求助评论已不存在
        mExceptionMaps.put(HELP_HAS_NO_RIGHT_DELETE, R.string.pet_text_2415);// 您不能删除该求助
        mExceptionMaps.put(HELP_HAS_NO_RIGHT_DELETE_REVIEW, R.string.pet_text_2416);// 您不能删除该求助评论
        mExceptionMaps.put(HELP_DELETE_FAILED, R.string.pet_text_1256);// 该求助删除失败
        mExceptionMaps.put(HELP_HAS_NO_RIGHT_DELETE_REVIEW_REPLY, R.string.pet_text_2416);// 您不能删除该求助回复
        mExceptionMaps.put(HELP_REVIEW_REPLY_NOT_EXISTS, R.string.pet_text_2407);// 该求助回复已不存在
        mExceptionMaps.put(HELP_REVIEW_DELETE_FAILED, R.string.pet_text_1256);// 该求助评论删除失败
        mExceptionMaps.put(HELP_REPLY_DELETE_FAILED, R.string.pet_text_1256);// 该求助回复删除失败
        mExceptionMaps.put(HELP_ALREADY_REVIEW_BY_OTHER_EXPERT, INVALIDE_ID);// 已经被其它专家回复

        mExceptionMaps.put(STORE_GOODS_NOT_EXISTS, R.string.pet_text_2417);// 商品不存在
        mExceptionMaps.put(STORE_GOODS_COUNT_NOT_ENOUGH, R.string.pet_text_2418);// 商品剩余量不足
        mExceptionMaps.put(STORE_USER_COIN_COUNT_NOT_ENOUGH, R.string.pet_text_2419);// 用户积分不足
        mExceptionMaps.put(STORE_SERVER_IS_BUSY, R.string.pet_text_2420);// 服务器繁忙
        mExceptionMaps.put(STORE_EXCHANGE_FAILED, R.string.pet_text_2421);// 兑换失败
        mExceptionMaps.put(STORE_EXCHANGE_COUNT_EXCEED_LIMIT, R.string.pet_text_2422);// 兑换超过限额
        mExceptionMaps.put(STORE_HISTORY_EXCHANGE_COUNT_EXCEED_LIMIT, R.string.pet_text_2422);// 兑换超过限额

        mExceptionMaps.put(NO_PET_WEIGHT_STANDARD, R.string.pet_text_2423);// 没有宠物体重标准
        mExceptionMaps.put(NO_PET_AGE_CONVERT_DATA, R.string.pet_text_2424);// 没有宠物年龄换算数据

        //黑名单错误码
        mExceptionMaps.put(BLACK_CANNOT_ATTENTION, R.string.pet_text_2425);// 黑名单用户不能关注
        mExceptionMaps.put(BLACK_CANNOT_REVIEW, R.string.pet_text_2426);// 黑名单用户不能回复

        mExceptionMaps.put(SSO_TOKEN_INVALID, R.string.pet_text_2427);// token 无效或已过期.
        mExceptionMaps.put(SSO_TOKEN_OVERDUE, R.string.pet_text_2428);// token 过期.
        mExceptionMaps.put(SSO_USER_INVALID, R.string.pet_text_1083);// 用户无效
    }

    /**
     * Builds the exception for one server result. Worked cases: errCode 4102 is mapped to
     * pet_text_2392, so the message is that localized string; 500 is mapped to the sentinel, so
     * the message becomes ""; an unmapped 9999 keeps commonResult's errMsg. The error code is
     * passed on unchanged in every case.
     */
    public HttpException filter(Account account,FYPB.COMMON_RESULT commonResult) {
        int errCode = commonResult.getErrCode();
        String errMsg = commonResult.getErrMsg();
        Integer msgResId = mExceptionMaps.get(errCode);
        // A null lookup means the code is unmapped, so the server's errMsg is kept as is.
        if (msgResId != null) {
            errMsg = "";
            // The Integer is unboxed here, so this is a numeric comparison with -1, not a
            // reference check.
            if(msgResId != INVALIDE_ID)
            {
            	errMsg = PetStringUtil.getString(msgResId);
            }
        }
        // The raw errCode is kept even when the message is replaced, so callers can still branch
        // on the code.
        HttpException httpException = new HttpException(errCode,errMsg);
        return httpException;
    }
    
    /**
     * Gives a fresh exception with code 0, which the map never contains, and the generic load_fail
     * string.
     */
    public HttpException getDefaultHttpException() {
    	return new HttpException(0, PetStringUtil.getString(R.string.load_fail));
    }

    /**
     * Not loaded until getInstance first reads INSTANCE, which is what makes creating the
     * singleton lazy.
     */
    private static class SingletonHolder {
        public static final HttpExceptionFilter INSTANCE = new HttpExceptionFilter();
    }
}
