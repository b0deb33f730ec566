/*
 * Holds one user's profile, login credentials and settings as @Expose fields, and gives each
 * Account lazily created storage managers that receive this instance. Nearly every getter first
 * fetches the login account through AccountManager.getInstance().getLoginAccountNoCache(). When
 * that object's uid equals this one's, the getter reads the field from there; otherwise it reads
 * this instance's own field. Setters write the local field and, for the same uid, also write the
 * login object and persist it with saveLoginAccount, so the logged-in user's values stay in the
 * saved copy while other users' objects keep theirs locally. Derived checks such as the notice
 * flags decode bits from packed int settings, and makeUserBean and makeUserInfoBean assemble
 * transfer beans through the same getters.
 */
package callara.client.android.library.account;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetLifeBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.store.local.cache.manager.HttpCacheStoreManager;
import callara.client.android.library.store.local.cache.manager.ImageCacheStoreManager;
import callara.client.android.library.store.local.db.manager.DBStoreManager;
import callara.client.android.library.store.local.file.FaceMapStoreManager;
import callara.client.android.library.store.local.file.FileStoreManager;
import callara.client.android.library.store.local.file.GameStoreManager;
import callara.client.android.library.store.local.file.ThemeStoreManager;
import callara.client.android.library.store.local.file.VideoResourceStoreManager;
import callara.client.android.library.store.local.sharepre.manager.PreferencesStoreManager;
import callara.client.android.library.store.remote.manager.HttpStoreManager;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.BitUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Instances come from the uid constructor, from newAccount, or reflectively through the private
 * no-argument constructor; data for the logged-in uid is shared between instances only through the
 * login object that AccountManager saves.
 */
public class Account {
    /**
     * 公益账号 禁止功能编号
     */
    public static final int DISABLE_ID_COMMONWEAL = 2;
    /**
     * 手机号登录
     */
    public static final int LOGIN_TYPE_MOBILE = 1;

    /**
     * 微博登录
     */
    public static final int LOGIN_TYPE_WEIBO = 2;

    /**
     * QQ登录
     */
    public static final int LOGIN_TYPE_QQ = 3;

    /**
     * 微信登录
     */
    public static final int LOGIN_TYPE_WECHAT = 4;

    /**
     * Facebook登录
     */
    public static final int LOGIN_TYPE_FACEBOOK = 5;

    /**
     * LINE登录
     */
    public static final int LOGIN_TYPE_LINE = 6;

    /**
     * Mail登录
     */
    public static final int LOGIN_TYPE_EMAIL = 7;

    /**
     * Uids at or below this value count as visitors in isVistor, so both 0 and negative uids are
     * treated as not logged in.
     */
    public static final long VISTOR_UID = 0;
    /**
     * Identity of the account; every synced getter and setter compares it with the login account's
     * uid to choose where to read and write, and mUuid is derived from it.
     */
    @Expose
    private long mUid;
    /**
     * Public, but isNeedUpdateInfo and setIsNeedUpdateInfo route it through the login copy for the
     * logged-in uid; reading or writing the field directly skips that routing and saves nothing.
     */
    @Expose
    public boolean isNeedUpdateAccountInfo;
    /**
     * Same routing as isNeedUpdateAccountInfo, through isNeedCheckVistor and setIsNeedCheckVistor.
     */
    @Expose
    public boolean isNeedCheckVister;
    /**
     * Used by getDisplayName as the fallback when the nickname is null or empty.
     */
    @Expose
    private String mUserName;
    @Expose
    private String mPassword;
    /**
     * 登录类型{@link #LOGIN_TYPE_MOBILE}{@link #LOGIN_TYPE_WECHAT}{@link #LOGIN_TYPE_QQ}{@link #LOGIN_TYPE_WEIBO}
     */
    @Expose
    private int mLoginType;
    /**
     * Preferred over the user name by getDisplayName whenever it is non-empty.
     */
    @Expose
    private String mNickName;
    /**
     * Raw avatar value; the icon URI methods pass it to ImageDisplayer size helpers and overwrite
     * this field with getAvatar's result before doing so.
     */
    @Expose
    private String mAvatar;
    @Expose
    private String mSessionKey;
    /**
     * 等级，头衔
     */
    @Expose
    private int mLevel;
    /**
     * Vip标识
     */
    @Expose
    private int mVip;
    @Expose
    private long mBirthday;
    @Expose
    private int mOpenAge;
    @Expose
    private int mCityId;
    @Expose
    private String mCityName;
    @Expose
    private String mAddress;
    /**
     * 0保密,1男,2女
     */
    @Expose
    private int mGender;
    /**
     * May be null after deserialization; getPets turns null into an empty list, and the pet
     * helpers reassign this field from getPets before reading it.
     */
    @Expose
    private List<PetBean> mPets;
    @Expose
    private int mLikeNum;
    @Expose
    private int mFansNum;
    @Expose
    private int mAttNum;
    @Expose
    private int mShareCount;
    /**
     * Packed bit flags decoded by isShowNotice and isShowNoticeDetail from the byte array
     * Helper.int2Bytes produces; the two methods read different elements of that array.
     */
    @Expose
    private int mNoticeSetting;
    @Expose
    private String mSignText;
    /**
     * 资料完整度
     */
    @Expose
    public int mCompleteness;
    @Expose
    public int mCompletenessCoin;
    @Expose
    public String mHaunts;
    @Expose
    public String mInterest;
    @Expose
    public String mCover;

    @Expose
    private long mThirdExpireTime;
    @Expose
    private String mThirdToken;
    @Expose
    private String mThirdUnionId;
    @Expose
    private String mCountryCode;

    @Expose
    private String mInviteCode;
    /**
     * 金币
     */
    @Expose
    private int mCoin;
    /**
     * 活跃天数
     */
    @Expose
    private int mActiveDay;
    @Expose
    private String mCode;
    /**
     * 今日活跃
     */
    @Expose
    private int mTodayActive;
    /**
     * 认证说明
     */
    @Expose
    private String mAuthExplain;
    /**
     * 认证类型
     */
    @Expose
    private int mAuthUserType;
    /**
     * 星座
     */
    @Expose
    private int mHoroscope;
    /**
     * 职业
     */
    @Expose
    private long mOccupation;
    /**
     * 情感
     */
    @Expose
    private int mAffective;

    /**
     * Per-raceId entries searched by getPetLife and updated by setPetLife; if a raceId appears
     * more than once, getPetLife returns the first match and setPetLife updates all of them.
     */
    @Expose
    public List<PetLifeBean> mPetLifes;
    /**
     * 是否宠物生命体
     */
    @Expose
    public int mPetLife;
    /**
     * 禁用标识
     */
    @Expose
    public String mDisabled;
    /**
     * 魅力值
     */
    @Expose
    public int mCharmValue;
    /**
     * 我想养的狗狗品种
     */
    @Expose
    public List<PetBreedBean> mWantBreeds;

    /**
     * Only the value 1 counts as expert in isExpert; no getter here returns the raw int.
     */
    @Expose
    private int mExpert;

    @Expose
    private int isFriend;
    /**
     * Starts as true when an instance is built through a constructor, so data that omits this
     * field leaves sound on.
     */
    @Expose
    private boolean mShowNoticeHasSound = true;
    /**
     * Starts as true when built through a constructor, like mShowNoticeHasSound.
     */
    @Expose
    private boolean mShowNoticeHasVibrate = true;
    /**
     * 硬件基本通知设置
     */
    @Expose
    private int mHardwareNoticeSetting;


    /**
     * 是否绑定手机
     */
    @Expose
    private int isBindPhone;

    /**
     * Starts as -1 when built through a constructor; it backs getVideoSharePlaySetting and
     * setVideoSharePlaySetting.
     */
    @Expose
    private int mVoicePlaySetting = -1;

    /**
     * Starts as -1 when built through a constructor; it backs getVideoMessagePlaySetting and
     * setVideoMessagePlaySetting.
     */
    @Expose
    private int mVideoMessagePlaySetting = -1;

    /**
     * Public, and copied into UserBean by makeUserBean through getProfessionalType.
     */
    @Expose
    public int mProfessionalType;
    @Expose
    public int mMediaType;

    /**
     * Name-based UUID string derived from the decimal uid; set by the uid constructor and setUid,
     * and left null when the private constructor runs.
     */
    @Expose
    private String mUuid;

    /**
     * No-argument constructor for reflective creation such as Gson deserialization; it sets no
     * uid, so mUid stays 0 and isVistor is true until a value is filled in, while the field
     * initializers above still apply.
     */
    private Account() {

    }

    /**
     * UUID.nameUUIDFromBytes hashes the bytes of the decimal uid string, so equal uids always give
     * equal UUIDs; for example uid 123 hashes the three characters of "123".
     */
    public Account(long uid) {
        mUid = uid;
        mUuid = UUID.nameUUIDFromBytes(String.valueOf(uid).getBytes()).toString();
    }

    /**
     * Static factory with the same effect as the uid constructor.
     */
    public static Account newAccount(long uid) {
        return new Account(uid);
    }

    private HttpCacheStoreManager mHttpCacheStoreManager;

    public HttpCacheStoreManager getHttpCacheStoreManager() {
        if (mHttpCacheStoreManager == null) {
            mHttpCacheStoreManager = new HttpCacheStoreManager(this);
        }
        return mHttpCacheStoreManager;
    }

    private HttpStoreManager mHttpStoreManager;

    public HttpStoreManager getHttpStoreManager() {
        if (mHttpStoreManager == null) {
            mHttpStoreManager = new HttpStoreManager(this);
        }
        return mHttpStoreManager;
    }

    private PreferencesStoreManager mPreferencesStoreManager;

    public PreferencesStoreManager getPreferencesStoreManager() {
        if (mPreferencesStoreManager == null) {
            mPreferencesStoreManager = new PreferencesStoreManager(this);
        }
        return mPreferencesStoreManager;
    }

    private DBStoreManager mDBStoreManager;

    public DBStoreManager getDBStoreManager() {
        if (mDBStoreManager == null) {
            mDBStoreManager = new DBStoreManager(this);
        }
        return mDBStoreManager;
    }

    private ImageCacheStoreManager mImageCacheStoreManager;

    public ImageCacheStoreManager getImageCacheManager() {
        if (mImageCacheStoreManager == null) {
            mImageCacheStoreManager = new ImageCacheStoreManager(this);
        }
        return mImageCacheStoreManager;
    }

    private FaceMapStoreManager mFaceMapStoreManager;

    public FaceMapStoreManager getFaceMapStoreManager() {
        if (mFaceMapStoreManager == null) {
            mFaceMapStoreManager = new FaceMapStoreManager(this);
        }
        return mFaceMapStoreManager;
    }


    /**
     * Package-visible, unlike the other manager fields, so classes in this package can read or
     * replace it directly; the getter still creates it lazily when it is null.
     */
    VideoResourceStoreManager mVideoResourceStoreManager;

    public VideoResourceStoreManager getVideoResourceStoreManager() {
        if (mVideoResourceStoreManager == null) {
            mVideoResourceStoreManager = new VideoResourceStoreManager(this);
        }
        return mVideoResourceStoreManager;
    }

    private GameStoreManager mGameStoreManager;

    public GameStoreManager getGameStoreManager() {
        if (mGameStoreManager == null) {
            mGameStoreManager = new GameStoreManager(this);
        }
        return mGameStoreManager;
    }

    private FileStoreManager mFileStoreManager;

    public FileStoreManager getFileStoreManager() {
        if (mFileStoreManager == null) {
            mFileStoreManager = new FileStoreManager(this);
        }
        return mFileStoreManager;
    }

    private ThemeStoreManager mThemeStoreManager;

    public ThemeStoreManager getThemeStoreManager() {
        if (mThemeStoreManager == null) {
            mThemeStoreManager = new ThemeStoreManager(this);
        }
        return mThemeStoreManager;
    }

    /**
     * Returns the local value without consulting the login copy, unlike most getters.
     */
    public String getUuid() {
        return mUuid;
    }

    /**
     * Local uid only; the synced getters and setters rely on this value to find the login copy, so
     * it must never be redirected there.
     */
    public long getUid() {
        return mUid;
    }

    /**
     * Recomputes mUuid for the new uid. Only if the login account already carries that new uid
     * does it copy the UUID there and save; the login copy's uid itself is never changed here.
     * Example: changing from 5 to 9 while uid 9 is logged in updates the saved UUID, while
     * changing to 9 when 5 is logged in saves nothing.
     */
    public void setUid(long uid) {
        mUid = uid;
        mUuid = UUID.nameUUIDFromBytes(String.valueOf(mUid).getBytes()).toString();
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mUuid = mUuid;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    /**
     * Uses the local uid only, so it needs no call to AccountManager.
     */
    public boolean isVistor() {
        return mUid <= VISTOR_UID;
    }

    /**
     * Reads from the login copy when that copy has this uid, so a stale local field cannot hide
     * the persisted value; for other uids the local field is returned. The other synced getters
     * follow this shape.
     */
    public String getUserName() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mUserName;
        }
        return mUserName;
    }


    /**
     * Writes the local field first, then, when this uid is logged in, writes the login copy and
     * persists it with saveLoginAccount; for other uids the change lives only in this object. The
     * other synced setters follow this shape.
     */
    public void setUserName(String userName) {
        mUserName = userName;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mUserName = userName;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public String getPassword() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mPassword;
        }
        return mPassword;
    }

    /**
     * Keeps the password as given, both in this object's field and, for the logged-in uid, in the
     * saved login copy.
     */
    public void setPassword(String password) {
        mPassword = password;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mPassword = password;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }


    /**
     * Returns 0 when the type was never set, since 0 is the field default and matches none of the
     * LOGIN_TYPE_ constants.
     */
    public int getLoginType() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mLoginType;
        }
        return mLoginType;
    }

    /**
     * Accepts any int; nothing here checks it against the LOGIN_TYPE_ constants.
     */
    public void setLoginType(int loginType) {
        mLoginType = loginType;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mLoginType = loginType;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public String getThirdToken() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mThirdToken;
        }
        return mThirdToken;
    }

    public void setThirdToken(String thirdToken) {
        mThirdToken = thirdToken;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mThirdToken = thirdToken;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public long getThirdExpireTime() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mThirdExpireTime;
        }
        return mThirdExpireTime;
    }

    public void setThirdExpireTime(long thirdExpireTime) {
        mThirdExpireTime = thirdExpireTime;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mThirdExpireTime = thirdExpireTime;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public String getThirdUnionId() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mThirdUnionId;
        }
        return mThirdUnionId;
    }

    public void setThirdUnionId(String thirdUnionId) {
        mThirdUnionId = thirdUnionId;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mThirdUnionId = thirdUnionId;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public String getCountryCode() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mCountryCode;
        }
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mCountryCode = countryCode;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public String getNickName() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mNickName;
        }

        return mNickName;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mNickName = nickName;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    /**
     * Falls back to getUserName when the nickname is null or empty, so each call can make two
     * AccountManager lookups. Example: nickname "" and user name "a1" gives "a1".
     */
    public String getDisplayName() {
        String nickName = getNickName();
        if (TextUtils.isEmpty(nickName)) {
            return getUserName();
        }
        return nickName;
    }

    public String getAvatar() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mAvatar;
        }
        return mAvatar;
    }

    /**
     * The icon URI getters read through getAvatar, so a change made here shows up in them on their
     * next call.
     */
    public void setAvatar(String avatar) {
        mAvatar = avatar;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mAvatar = avatar;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    /**
     * Refreshes mAvatar from getAvatar before building the URL, so the local field ends up holding
     * the login copy's avatar without being saved. When UriUtils.parseUri returns null the method
     * yields Uri.EMPTY, so callers never receive null.
     */
    public Uri getSmallIconUri() {
        mAvatar = getAvatar();
        Uri uri = UriUtils.parseUri(ImageDisplayer.getS60PicUrl(mAvatar));
        return uri == null ? Uri.EMPTY : uri;
    }

    /**
     * Same steps as getSmallIconUri, but the URL comes from ImageDisplayer.getWebP160PicUrl.
     */
    public Uri getBigIconUri() {
        mAvatar = getAvatar();
        Uri uri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mAvatar));
        return uri == null ? Uri.EMPTY : uri;
    }

    /**
     * Same steps as getSmallIconUri, but the URL comes from ImageDisplayer.getS150PicUrl.
     */
    public Uri getWebIconUri() {
        mAvatar = getAvatar();
        Uri uri = UriUtils.parseUri(ImageDisplayer.getS150PicUrl(mAvatar));
        return uri == null ? Uri.EMPTY : uri;
    }

    /**
     * Returns a new ArrayList on each call, empty when the stored list is null, so callers may add
     * or remove entries without touching stored data. The PetBean elements themselves are shared,
     * so editing a returned pet edits the stored one.
     */
    public List<PetBean> getPets() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            List<PetBean> pests = account.mPets == null ? new ArrayList<>() : new ArrayList<>(account.mPets);
            return pests;
        }

        List<PetBean> pests = mPets == null ? new ArrayList<>() : new ArrayList<>(mPets);
        return pests;
    }

    /**
     * Stores the caller's list itself, not a copy, in this object and in the login copy, so later
     * edits the caller makes to that list change the stored lists too.
     */
    public void setPets(List<PetBean> pets) {
        mPets = pets;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mPets = pets;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    /**
     * Overwrites mPets with a fresh copy from getPets, then returns the first non-null pet with a
     * matching id, or null when none matches or the list is empty.
     */
    public PetBean getPet(long petId) {
        mPets = getPets();
        for (PetBean pet : mPets) {
            if (pet != null && pet.id == petId) {
                return pet;
            }
        }
        return null;
    }

    /**
     * Removes every pet with the id, not just the first, because the loop continues after a
     * removal. For the logged-in uid each removal also pushes the current list to the login copy;
     * for other uids only mPets changes. Example: ids [3, 7, 3] and petId 3 leave [7].
     */
    public void delPet(long petId) {
        mPets = getPets();
        for (Iterator<PetBean> iterator = mPets.iterator(); iterator.hasNext(); ) {
            PetBean pet = iterator.next();
            if (pet != null && pet.id == petId) {
                iterator.remove();
                Account account = AccountManager.getInstance().getLoginAccountNoCache();
                if (account.getUid() == mUid) {
                    // setPets on the login copy persists the list, so each removal saves the list
                    // as it stands at that point.
                    account.setPets(mPets);
                    AccountManager.getInstance().saveLoginAccount(account);
                }
            }
        }
    }

    /**
     * Same scan as getPet, but it reports only whether a match exists; null entries are skipped.
     */
    public boolean isMyPet(long petId) {
        mPets = getPets();
        for (PetBean pet : mPets) {
            if (pet != null && pet.id == petId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes mPets as a side effect; getFirstPet and getLastPet depend on that refresh to index
     * into the current list.
     */
    public boolean hasPet() {
        mPets = getPets();
        return !mPets.isEmpty();
    }

    /**
     * True only for exactly one entry; null entries count toward the size.
     */
    public boolean hasSinglePet() {
        mPets = getPets();
        return mPets.size() == 1;
    }

    /**
     * Calls hasPet first because hasPet is what loads mPets; indexing mPets without it could read
     * a stale or null list. Returns null when there are no pets, and also when the first entry
     * itself is null.
     */
    public PetBean getFirstPet() {
        if (hasPet()) {
            return mPets.get(0);
        }
        return null;
    }

    /**
     * Index size - 1 is valid because hasPet has just confirmed the list is non-empty; for [a, b,
     * c] it returns c.
     */
    public PetBean getLastPet() {
        if (hasPet()) {
            return mPets.get(mPets.size() - 1);
        }
        return null;
    }

    public String getSessionKey() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mSessionKey;
        }
        return mSessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.mSessionKey = sessionKey;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mSessionKey = sessionKey;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    /**
     * Reads the public isNeedUpdateAccountInfo field, preferring the login copy for the logged-in
     * uid.
     */
    public boolean isNeedUpdateInfo() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.isNeedUpdateAccountInfo;
        }
        return isNeedUpdateAccountInfo;
    }

    public void setIsNeedUpdateInfo(boolean update) {
        this.isNeedUpdateAccountInfo = update;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.isNeedUpdateAccountInfo = update;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    /**
     * Reads the public isNeedCheckVister field, preferring the login copy for the logged-in uid.
     */
    public boolean isNeedCheckVistor() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.isNeedCheckVister;
        }
        return isNeedCheckVister;
    }

    public void setIsNeedCheckVistor(boolean update) {
        this.isNeedCheckVister = update;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.isNeedCheckVister = update;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getLevel() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mLevel;
        }
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mLevel = level;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getVip() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mVip;
        }
        return mVip;
    }

    public void setVip(int vip) {
        mVip = vip;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mVip = vip;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public long getBirthday() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mBirthday;
        }
        return mBirthday;
    }

    public void setBirthday(long birthday) {
        mBirthday = birthday;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mBirthday = birthday;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getOpenAge() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mOpenAge;
        }
        return mOpenAge;
    }

    public void setOpenAge(int age) {
        mOpenAge = age;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mOpenAge = age;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public String getAddress() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mAddress;
        }
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mAddress = address;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getGender() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mGender;
        }
        return mGender;
    }

    public void setGender(int gender) {
        mGender = gender;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mGender = gender;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    /**
     * True only for gender 1; 0, 2 and any other value give false.
     */
    public boolean isBoy() {
        return getGender() == 1;
    }

    public int getAuthUserType() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mAuthUserType;
        }
        return mAuthUserType;
    }

    public void setAuthUserType(int authUserType) {
        mAuthUserType = authUserType;

        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mAuthUserType = authUserType;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    /**
     * True only when the auth type is 1; isRedskin checks 2, so the two can never both be true.
     */
    public boolean isAuthFlag() {
        return getAuthUserType() == 1;
    }

    public boolean isRedskin() {
        return getAuthUserType() == 2;
    }

    /**
     * True when UserController marks this uid as special and the uid is not 10005; otherwise the
     * result is isExpert's. For uid 10005 only isExpert decides. The check uses the local uid.
     */
    public boolean isAuthFlagSpecial() {
        if (UserController.getInstance().isSpecialUser(mUid) && mUid != 10005) {
            return true;
        }
        return isExpert();
    }

    public void setExpert(int expert) {
        mExpert = expert;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mExpert = expert;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    /**
     * Only 1 counts; 0, 2 or any other stored value gives false.
     */
    public boolean isExpert() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mExpert == 1;
        }
        return mExpert == 1;
    }

    /**
     * Clamps to zero on read as well as on write, so a negative value that arrives by another
     * path, such as deserialization, still reads as 0; for example -4 reads as 0.
     */
    public int getLikeNum() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return Math.max(0, account.mLikeNum);
        }

        return Math.max(0, mLikeNum);
    }

    /**
     * Clamps both copies, so setLikeNum(-1) stores 0 locally and, for the logged-in uid, 0 in the
     * login copy too.
     */
    public void setLikeNum(int likeNum) {
        mLikeNum = Math.max(0, likeNum);
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mLikeNum = Math.max(0, likeNum);
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    /**
     * Same read-side clamping as getLikeNum.
     */
    public int getFansNum() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return Math.max(0, account.mFansNum);
        }
        return Math.max(0, mFansNum);
    }

    public void setFansNum(int fansNum) {
        mFansNum = Math.max(0, fansNum);
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mFansNum = Math.max(0, fansNum);
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getAttNum() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return Math.max(0, account.mAttNum);
        }
        return Math.max(0, mAttNum);
    }

    public void setAttNum(int attNum) {
        mAttNum = Math.max(0, attNum);
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mAttNum = Math.max(0, attNum);
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getShareCount() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return Math.max(0, account.mShareCount);
        }
        return Math.max(0, mShareCount);
    }

    /**
     * Unlike the other counter setters, the local field keeps the raw value while the login copy
     * gets the clamped one; getShareCount clamps on read, so setShareCount(-2) reads back as 0
     * either way.
     */
    public void setShareCount(int shareCount) {
        mShareCount = shareCount;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mShareCount = Math.max(0, shareCount);
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public String getSignText() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mSignText;
        }
        return mSignText;
    }

    public void setSignText(String signText) {
        mSignText = signText;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mSignText = signText;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getCityId() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mCityId;
        }
        return mCityId;
    }

    public void setCityId(int cityId) {
        mCityId = cityId;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mCityId = cityId;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public String getCityName() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mCityName;
        }
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mCityName = cityName;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getCompleteness() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mCompleteness;
        }
        return mCompleteness;
    }

    public void setCompleteness(int completeness) {
        mCompleteness = completeness;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mCompleteness = completeness;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getCompletenessCoin() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mCompletenessCoin;
        }
        return mCompletenessCoin;
    }

    public void setCompletenessCoin(int completenessCoin) {
        mCompletenessCoin = completenessCoin;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mCompletenessCoin = completenessCoin;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public String getHaunts() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mHaunts;
        }
        return mHaunts;
    }

    public void setHaunts(String haunts) {
        mHaunts = haunts;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mHaunts = haunts;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public String getInterest() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mInterest;
        }
        return mInterest;
    }

    public void setInterest(String interest) {
        mInterest = interest;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mInterest = interest;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    /**
     * Returns the matching entry's petLife from the login copy. This
     * happens only when the login account has an entry for raceId. In every other case this
     * instance's own mPetLife is returned.
     */
    public int getPetLife(int raceId) {
        // For the logged-in uid getPetLifes returns a copy drawn from the login account, so the
        // loop searches the persisted entries and the first entry with the raceId wins.
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            List<PetLifeBean> petLifes = getPetLifes();
            for (PetLifeBean petLife : petLifes) {
                if (petLife.raceId == raceId) {
                    return petLife.petLife;
                }
            }
        }
        return mPetLife;
    }

    /**
     * Always stores petLife in mPetLife. For the logged-in uid it also updates every entry with
     * the raceId, or appends a new entry when none exists, and saves the list through setPetLifes;
     * for other uids mPetLifes is left unchanged. Example: entries [{raceId 1, petLife 0}] and
     * setPetLife(2, 1) append {raceId 2, petLife 1}.
     */
    public void setPetLife(int raceId, int petLife) {
        mPetLife = petLife;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            List<PetLifeBean> petLifes = getPetLifes();
            boolean exist = false;
            // The copied list holds the same PetLifeBean objects as the login copy, so this
            // assignment edits them in place; setPetLifes then persists the change.
            for (PetLifeBean petLifeBean : petLifes) {
                if (petLifeBean.raceId == raceId) {
                    petLifeBean.petLife = petLife;
                    exist = true;
                }
            }
            if (!exist) {
                PetLifeBean petLifeBean = new PetLifeBean();
                petLifeBean.petLife = petLife;
                petLifeBean.raceId = raceId;
                petLifes.add(petLifeBean);
            }
            setPetLifes(petLifes);
        }
    }

    /**
     * The parameter shadows the field, hence this.mPetLifes; the list is stored as given, not
     * copied.
     */
    public void setPetLifes(List<PetLifeBean> mPetLifes) {
        this.mPetLifes = mPetLifes;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mPetLifes = mPetLifes;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    /**
     * Returns a new list on each call, empty for null, in the same way as getPets.
     */
    public List<PetLifeBean> getPetLifes() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            List<PetLifeBean> petLifes = account.mPetLifes == null ? new ArrayList<>() : new ArrayList<>(account.mPetLifes);
            return petLifes;
        }

        List<PetLifeBean> petLifes = mPetLifes == null ? new ArrayList<>() : new ArrayList<>(mPetLifes);
        return petLifes;
    }

    public String getCover() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mCover;
        }
        return mCover;
    }

    public void setCover(String cover) {
        mCover = cover;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mCover = cover;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    /**
     * Returns the stored list itself rather than a copy, and may return null, unlike getPets and
     * getPetLifes; changes a caller makes to it change the stored data.
     */
    public List<PetBreedBean> getWantBreedIds() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mWantBreeds;
        }
        return mWantBreeds;
    }


    public void setWantBreeds(List<PetBreedBean> wantBreeds) {
        mWantBreeds = wantBreeds;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mWantBreeds = wantBreeds;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    /**
     * Raw packed value; isShowNotice and isShowNoticeDetail decode individual bits from it.
     */
    public int getNoticeSetting() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mNoticeSetting;
        }
        return mNoticeSetting;
    }

    /**
     * Replaces all bits at once, so to change one flag a caller must combine it with the current
     * value from getNoticeSetting.
     */
    public void setNoticeSetting(int noticeSetting) {
        mNoticeSetting = noticeSetting;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mNoticeSetting = noticeSetting;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    /**
     * Refreshes mNoticeSetting from getNoticeSetting, then reads element 3 of the Helper.int2Bytes
     * array. If bit 5 is clear, notices are off. If bit 5 is set and bit 0 is also set, notices
     * show only when PetTimeUtils.isHarassTime() is false; with bit 0 clear they always show. Bit
     * positions are as BitUtils.checkBitValue numbers them.
     */
    public boolean isShowNotice() {
        mNoticeSetting = getNoticeSetting();
        int bitValue = 5;
        byte[] mNoticeSettingBytes = Helper.int2Bytes(mNoticeSetting);
        byte mNoticeSettingHigh = mNoticeSettingBytes[3];
        if (BitUtils.checkBitValue(mNoticeSettingHigh, bitValue)) {
            int isNoticeHarassTimeBitValue = 0;
            if (BitUtils.checkBitValue(mNoticeSettingHigh, isNoticeHarassTimeBitValue)) {
                return !PetTimeUtils.isHarassTime();
            }
            return true;
        }
        return false;
    }

    /**
     * Reads bit 0 of element 2 of the same byte array; a clear bit means details are shown and a
     * set bit hides them.
     */
    public boolean isShowNoticeDetail() {
        mNoticeSetting = getNoticeSetting();
        int bitValue = 0;
        byte[] mNoticeSettingBytes = Helper.int2Bytes(mNoticeSetting);
        byte mNoticeSettingNoDetail = mNoticeSettingBytes[2];
        if (!BitUtils.checkBitValue(mNoticeSettingNoDetail, bitValue)) {
            return true;
        }
        return false;
    }

    /**
     * Kept as a separate boolean, not as a bit of mNoticeSetting, so the bit-decoding methods
     * never affect it.
     */
    public boolean isShowNoticeHasSound() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mShowNoticeHasSound;
        }
        return mShowNoticeHasSound;
    }

    public void setShowNoticeHasSound(boolean showNoticeHasSound) {
        mShowNoticeHasSound = showNoticeHasSound;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mShowNoticeHasSound = showNoticeHasSound;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public boolean isShowNoticeHasVibrate() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mShowNoticeHasVibrate;
        }
        return mShowNoticeHasVibrate;
    }

    public void setShowNoticeHasVibrate(boolean showNoticeHasVibrate) {
        mShowNoticeHasVibrate = showNoticeHasVibrate;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mShowNoticeHasVibrate = showNoticeHasVibrate;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getHardwareNoticeSetting() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mHardwareNoticeSetting;
        }
        return mHardwareNoticeSetting;
    }

    /**
     * Replaces every hardware flag at once; the three hardware checks each read one bit of this
     * value.
     */
    public void setHardwareNoticeSetting(int hardwareNoticeSetting) {
        mHardwareNoticeSetting = hardwareNoticeSetting;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mHardwareNoticeSetting = hardwareNoticeSetting;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    /**
     * Each hardware notice check refreshes mHardwareNoticeSetting and tests one bit of element 3
     * of the Helper.int2Bytes output: bit 0 here, bit 1 for Bluetooth disconnect and bit 2 for low
     * power. A set bit means the notice is shown.
     */
    public boolean isShowHardwareOverFenceNotice() {
        mHardwareNoticeSetting = getHardwareNoticeSetting();
        int bitValue = 0;
        byte[] hardwareNoticeSettingBytes = Helper.int2Bytes(mHardwareNoticeSetting);
        byte hardwareNoticeSettingNoDetail = hardwareNoticeSettingBytes[3];
        if (BitUtils.checkBitValue(hardwareNoticeSettingNoDetail, bitValue)) {
            return true;
        }
        return false;
    }

    /**
     * Same decoding as isShowHardwareOverFenceNotice, using bit 1.
     */
    public boolean isShowHardwareBluetoothDisConnectNotice() {
        mHardwareNoticeSetting = getHardwareNoticeSetting();
        int bitValue = 1;
        byte[] hardwareNoticeSettingBytes = Helper.int2Bytes(mHardwareNoticeSetting);
        byte hardwareNoticeSettingNoDetail = hardwareNoticeSettingBytes[3];
        if (BitUtils.checkBitValue(hardwareNoticeSettingNoDetail, bitValue)) {
            return true;
        }
        return false;
    }

    /**
     * Same decoding as isShowHardwareOverFenceNotice, using bit 2.
     */
    public boolean isShowHardwarePowerLowNotice() {
        mHardwareNoticeSetting = getHardwareNoticeSetting();
        int bitValue = 2;
        byte[] hardwareNoticeSettingBytes = Helper.int2Bytes(mHardwareNoticeSetting);
        byte hardwareNoticeSettingNoDetail = hardwareNoticeSettingBytes[3];
        if (BitUtils.checkBitValue(hardwareNoticeSettingNoDetail, bitValue)) {
            return true;
        }
        return false;
    }

    public String getInviteCode() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mInviteCode;
        }
        return mInviteCode;
    }

    public void setInviteCode(String inviteCode) {
        mInviteCode = inviteCode;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mInviteCode = inviteCode;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getCoin() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mCoin;
        }
        return mCoin;
    }

    public void setCoin(int coin) {
        mCoin = coin;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mCoin = coin;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getActiveDay() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mActiveDay;
        }
        return mActiveDay;
    }

    public void setActiveDay(int activeDay) {
        mActiveDay = activeDay;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mActiveDay = activeDay;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public String getCode() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mCode;
        }
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mCode = code;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getTodayActive() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mTodayActive;
        }
        return mTodayActive;
    }

    public void setTodayActive(int todayActive) {
        mTodayActive = todayActive;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mTodayActive = todayActive;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public String getAuthExplain() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mAuthExplain;
        }
        return mAuthExplain;
    }

    public void setAuthExplain(String authExplain) {
        mAuthExplain = authExplain;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mAuthExplain = authExplain;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getHoroscope() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mHoroscope;
        }
        return mHoroscope;
    }

    public void setHoroscope(int horoscope) {
        mHoroscope = horoscope;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mHoroscope = horoscope;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public long getOccupation() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mOccupation;
        }
        return mOccupation;
    }

    public void setOccupation(long occupation) {
        mOccupation = occupation;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mOccupation = occupation;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getAffective() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mAffective;
        }
        return mAffective;
    }

    public void setAffective(int affective) {
        mAffective = affective;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mAffective = affective;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    /**
     * Returns the string exactly as stored; no parsing happens here.
     */
    public String getDisable() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mDisabled;
        }
        return mDisabled;
    }

    public void setDisable(String disable) {
        mDisabled = disable;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mDisabled = disable;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getCharmValue() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mCharmValue;
        }
        return mCharmValue;
    }

    public void setCharmValue(int charmValue) {
        mCharmValue = charmValue;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mCharmValue = charmValue;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }


    /**
     * Stores the boolean as 1 or 0 in an int field, in this object and, for the logged-in uid, in
     * the login copy.
     */
    public void setIsBindPhone(boolean isBindPhone) {
        this.isBindPhone = isBindPhone ? 1 : 0;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.isBindPhone = isBindPhone ? 1 : 0;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }


    /**
     * Only 1 reads as bound, so any other stored int reads as false.
     */
    public boolean isBindPhone() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.isBindPhone == 1;
        }
        return isBindPhone == 1;
    }

    /**
     * Backed by mVoicePlaySetting, which starts at -1 when the object is built through a
     * constructor.
     */
    public int getVideoSharePlaySetting() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mVoicePlaySetting;
        }
        return mVoicePlaySetting;
    }

    /**
     * Writes mVoicePlaySetting, replacing the -1 starting value.
     */
    public void setVideoSharePlaySetting(int setting) {
        mVoicePlaySetting = setting;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mVoicePlaySetting = setting;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getVideoMessagePlaySetting() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mVideoMessagePlaySetting;
        }
        return mVideoMessagePlaySetting;
    }

    public void setVideoMessagePlaySetting(int setting) {
        mVideoMessagePlaySetting = setting;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mVideoMessagePlaySetting = setting;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getProfessionalType() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mProfessionalType;
        }
        return mProfessionalType;
    }

    public void setProfessionalType(int setting) {
        mProfessionalType = setting;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mProfessionalType = setting;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    public int getMediaType() {
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            return account.mMediaType;
        }
        return mMediaType;
    }

    public void setMediaType(int setting) {
        mMediaType = setting;
        Account account = AccountManager.getInstance().getLoginAccountNoCache();
        if (account.getUid() == mUid) {
            account.mMediaType = setting;
            AccountManager.getInstance().saveLoginAccount(account);
        }
    }

    /**
     * Copies profile values through the getters, so for the logged-in uid the bean reflects the
     * login copy, while uid comes from this object's mUid. Each getter makes its own
     * AccountManager lookup, and pets arrive as a fresh list from getPets.
     */
    public UserBean makeUserBean() {
        UserBean userBean = new UserBean();
        userBean.uid = mUid;
        userBean.setIcon(getAvatar());
        userBean.nickName = getNickName();
        userBean.pets = getPets();
        userBean.vip = getVip();
        userBean.authUserType = getAuthUserType();
        userBean.level = getLevel();
        userBean.birthday = getBirthday();
        userBean.cityId = getCityId();
        userBean.cityName = getCityName();
        userBean.address = getAddress();
        userBean.gender = getGender();
        userBean.signText = getSignText();
        userBean.authExplain = getAuthExplain();
        userBean.professionalType = getProfessionalType();
        userBean.mediaType = getMediaType();
        return userBean;
    }


    /**
     * Builds the nested user bean first, then overwrites user.pets with another getPets call, so
     * user.pets and pets are two separate list copies holding the same PetBean objects. Counters
     * come through the clamped getters and are never negative; wantBreeds is the stored list
     * itself and may be null.
     */
    public UserInfoBean makeUserInfoBean() {
        UserInfoBean userInfoBean = new UserInfoBean();
        userInfoBean.user = makeUserBean();
        userInfoBean.pets = getPets();
        userInfoBean.user.pets = getPets();
        userInfoBean.openAge = getOpenAge();
        userInfoBean.likeNum = getLikeNum();
        userInfoBean.fansNum = getFansNum();
        userInfoBean.attNum = getAttNum();
        userInfoBean.shareCount = getShareCount();
        userInfoBean.code = getCode();
        userInfoBean.activeDay = getActiveDay();
        userInfoBean.todayActive = getTodayActive();
        userInfoBean.authExplain = getAuthExplain();

        userInfoBean.occupation = getOccupation();
        userInfoBean.horoscope = getHoroscope();
        userInfoBean.affective = getAffective();
        userInfoBean.completeness = getCompleteness();
        userInfoBean.completenessCoin = getCompletenessCoin();
        userInfoBean.haunts = getHaunts();
        userInfoBean.coin = getCoin();
        userInfoBean.interest = getInterest();
        userInfoBean.wantBreeds = getWantBreedIds();
        userInfoBean.cover = getCover();
        userInfoBean.charmValue = getCharmValue();
        return userInfoBean;
    }

    /**
     * Does nothing for visitors, whose uid is at or below 0; otherwise it asks AccountManager to
     * write its state to disk. It does not copy this object's fields into the login copy, which
     * each setter already does.
     */
    public void updateToLoginAccount() {
        if (isVistor()) {
            return;
        }
        AccountManager.getInstance().commmitToDisk();
    }
}
