/*
 * Process-wide holder of the active skin: a ResourceManager over either the app's own resources or
 * a skin package file loaded from disk, plus the path, package name and suffix that describe it.
 * init restores an account's stored skin at login. changeSkin validates and loads a new package on
 * a background thread, then saves it to the account's preferences. The restore and remove methods
 * go back to the app's resources. Registered listeners are told after a successful changeSkin and
 * after each reset, so views can re-apply their skinned attributes.
 */
package callara.client.android.petstar.ui.skin;

import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.library.store.local.sharepre.ThemePreferencesStore;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * 皮肤管理类，提供加载插件、获取插件内资源等功能
 */
public class SkinManager {
    public static final String ATTR_PREFIX = "skin";
    /**
     * True only while mResourceManager reads from a loaded skin package rather than the app
     * itself.
     */
    private boolean isUsedPlugin = false;
    private String mSuffix = "";
    private String mCurPluginPath = "";
    private String mCurPluginPkg = "";

    /**
     * 监听Skin改变的集合
     */
    private final List<ISkinChangedListener> mSkinChangedListeners = new ArrayList<>();
    private ResourceManager mResourceManager;

    /**
     * 使用静态内部类的另一种单例模式实现
     */
    private static class SingletonHolder {
        /**
         * Created on the first call to getInstance through class loading of the holder, which the
         * JVM does once and thread-safely.
         */
        static SkinManager sInstance = new SkinManager();
    }

    private SkinManager() {
        // Starts on the app's own resources and package with an empty suffix, the same state
        // clearPluginInfo and restoreToDefaultSkin return to.
        mResourceManager = new ResourceManager(BaseApplication.app.getResources(), BaseApplication.app.getPackageName(), mSuffix);
    }

    public static SkinManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * 当登入账号后初始化主题
     */
    public void init(Account account) {
        //每个皮肤包的地址
        String skinPluginPath = ThemePreferencesStore.getPluginPath(account);
        //每个皮肤包的Pakage包名
        String skinPluginPkg = ThemePreferencesStore.getPluginPkgName(account);
        //每个皮肤包的版本号
        int skinthemeVersion = ThemePreferencesStore.getPluginThemeVersion(account);
        //皮肤资源名后缀
        String suffix = ThemePreferencesStore.getSuffix(account);
        LogUtils.d("demo", "account--->" + account.getUid() + "   use skin--->" + skinPluginPkg);
        LogUtils.e("SkinManager skinPluginPath : " + skinPluginPath + " skinPluginPkg : " + skinPluginPkg
                + " skinthemeVersion : " + skinthemeVersion + " suffix : " + suffix);

        // Nothing stored for this account: the current skin state is kept as is.
        if (StringUtils.isEmpty(skinPluginPath)) return;

        //判断皮肤包是否还存在
        File file = new File(skinPluginPath);
        try {
            if (!file.exists()) {       //主题不存在
                clearPluginInfo(account);
            } else {        //主题存在但是主题的版本与设定的版本不一致，删除
                // A stored version other than 310 discards the package file and the stored info;
                // only 310 loads it.
                if (skinthemeVersion != 310) {
                    file.delete();
                    clearPluginInfo(account);
                } else {        //使用自定义的主题
                    mSuffix = suffix;
                    mCurPluginPath = skinPluginPath;
                    mCurPluginPkg = skinPluginPkg;
                    loadPlugin(mCurPluginPath, mCurPluginPkg, mSuffix);
                }
            }
        } catch (Exception e) {
            if (file.exists()) {
                file.delete();
            }
            clearPluginInfo(account);
            e.printStackTrace();
        }
    }

    /**
     * 判断给定的主题是否是当前使用的主题
     */
    public boolean isCurrTheme(Account account, ThemeBean item) {
        if (item == null) {
            return false;
        }

        // With no skin package loaded, the item flagged isDefault == 1 is the current one.
        if (!isUsedPlugin && item.isDefault == 1) {
            return true;
        }

        //比较当前的主题包与已经设定过的主题包
        String storeTheme = account.getThemeStoreManager().getLocalThemePath(item.downloadUrl);
        // Otherwise the item is current only when its downloaded local path equals the loaded
        // package path; an empty stored path never matches.
        if (!StringUtils.isEmpty(storeTheme) && storeTheme.equals(mCurPluginPath)) {
            return true;
        }

        return false;
    }

    /**
     * 下面这些方法就是替代系统去加载颜色、背景等和提供相应的drawable、color
     */
    public int getColor(String resName, int id) {
        ResourceManager resourceManager = getResourceManager();
        if (resourceManager != null) {
            // Delegates to ResourceManager, which falls back to the app's color id if the name is
            // not found.
            return getResourceManager().getColor(resName, id);
        } else {
            try {
                return ContextCompat.getColor(BaseApplication.app, id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            return -1;
        }
    }

    public ColorStateList getColorStateList(String resName) {
        ResourceManager resourceManager = getResourceManager();
        if (resourceManager != null) {
            return getResourceManager().getColorStateList(resName);
        }
        return null;
    }

    public Drawable getDrawableByName(String resName) {
        ResourceManager resourceManager = getResourceManager();
        if (resourceManager != null) {
            return getResourceManager().getDrawableByName(resName);
        }
        return null;
    }

    /**
     * 加载皮肤插件
     */
    private void loadPlugin(String pluginPath, String pluginPkg, String suffix) throws Exception {
        //获得AssetManager对象，而且是使用反射之后获得的
        AssetManager assetManager = AssetManager.class.newInstance();
        // addAssetPath is not public API, so it is called through reflection to point the new
        // AssetManager at the package file.
        Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
        addAssetPath.invoke(assetManager, pluginPath);

        Resources superRes = BaseApplication.app.getResources();
        // Reusing the app's display metrics and configuration makes density and locale qualifiers
        // in the package resolve like the app's own.
        Resources resources = new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());

        mResourceManager = new ResourceManager(resources, pluginPkg, suffix);
        this.mCurPluginPkg = pluginPkg;
        this.mCurPluginPath = pluginPath;
        this.mSuffix = suffix;
        // Fields are only updated after every step above succeeded, so a failure leaves the
        // previous skin in place.
        isUsedPlugin = true;
    }

    private boolean checkPluginParams(String path, String pluginPkg) {
        return !(TextUtils.isEmpty(path) || TextUtils.isEmpty(pluginPkg));
    }

    /**
     * 清除皮肤信息并通知监听者
     */
    public void removeAnySkin(Account account) {
        // Unlike restoreToDefaultSkin, this also erases the account's stored skin, so the next
        // init will not reload it.
        clearPluginInfo(account);
        notifyChangedListeners();
    }

    /**
     * 判断当前是否使用了非默认的皮肤
     */
    public boolean needChangeSkin() {
        // A non-empty suffix counts as a skin even without a loaded package.
        return isUsedPlugin || !TextUtils.isEmpty(mSuffix);
    }

    public ResourceManager getResourceManager() {
        return mResourceManager;
    }

    //切换新的皮肤之后更新一下皮肤包的信息
    private void updatePluginInfo(Account account, String path, String pkg, String suffix, int skinthemeVersion) {
        LogUtils.d("demo", "updatePluginInfo account--->" + account.getUid() + "   use skin--->" + pkg);
        ThemePreferencesStore.putPluginPath(account, path);
        ThemePreferencesStore.putPluginPkg(account, pkg);
        ThemePreferencesStore.putPluginSuffix(account, suffix);
        // These stored values are what init reads back at the next login.
        ThemePreferencesStore.putPluginThemeVersion(account, skinthemeVersion);
    }

    //清除SharePrefer中关于皮肤的信息
    private void clearPluginInfo(Account account) {
        mSuffix = "";
        mCurPluginPath = "";
        mCurPluginPkg = "";
        isUsedPlugin = false;
        // Does not notify listeners; callers that need a refresh call notifyChangedListeners
        // themselves.
        mResourceManager = new ResourceManager(BaseApplication.app.getResources(), BaseApplication.app.getPackageName(), mSuffix);

        ThemePreferencesStore.clearSkinPref(account);
    }

    //恢复默认的皮肤
    public void restoreToDefaultSkin() {
        mSuffix = "";
        mCurPluginPath = "";
        mCurPluginPkg = "";
        isUsedPlugin = false;
        // Stored preferences are left intact, so a later init for the account restores the saved
        // skin.
        mResourceManager = new ResourceManager(BaseApplication.app.getResources(), BaseApplication.app.getPackageName(), mSuffix);

        notifyChangedListeners();
    }

    /**
     * 改变皮肤的方法
     */
    public void changeSkin(Account account, final String skinPluginPath, final String skinPluginPkg, final int skinthemeVersion, String skinthemeName, ISkinChangingCallback callback) {
        // Shorthand with no suffix; the version and name arguments are passed in a different
        // order.
        changeSkin(account, skinPluginPath, skinPluginPkg, skinthemeName, "", skinthemeVersion, callback);
    }

    public void changeSkin(final Account account, final String skinPluginPath, final String skinPluginPkg, final String skinthemeName, final String suffix, final int skinthemeVersion, ISkinChangingCallback callback) {
        if (callback == null) {
            // A null callback is replaced by the no-op default so the calls below need no null
            // checks.
            callback = ISkinChangingCallback.DEFAULT_SKIN_CHANGING_CALLBACK;
        }
        final ISkinChangingCallback skinChangingCallback = callback;
        skinChangingCallback.onStart();

        if (!checkPluginParams(skinPluginPath, skinPluginPkg)) {
            // An empty path or package fails immediately after onStart, without touching the
            // current skin.
            skinChangingCallback.onError(new IllegalArgumentException());
            return;
        }

        if (skinPluginPath.equals(mCurPluginPath) && skinPluginPkg.equals(mCurPluginPkg)) {
            // Asking for the skin already loaded returns after onStart with no onComplete or
            // onError.
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                File file = new File(skinPluginPath);
                try {
                    ZipFile zipFile = new ZipFile(file);
                    // The zip4j check catches truncated or corrupt files before the package is
                    // handed to AssetManager; a bad file is deleted from disk.
                    if (zipFile.isValidZipFile()) {      //是完整的压缩包，然后加载皮肤包
                        loadPlugin(skinPluginPath, skinPluginPkg, suffix);
                        updatePluginInfo(account, skinPluginPath, skinPluginPkg, suffix, skinthemeVersion);
                        ThemePreferencesStore.putPluginThemeName(account, skinthemeName);
                        return true;
                    } else {    //文件无效就删除
                        if (file.exists()) {
                            file.delete();
                        }
                        return false;
                    }
                } catch (Exception e) {
                    if (file.exists()) {
                        file.delete();
                    }
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                try {
                    if (success != null && success.booleanValue()) {
                        notifyChangedListeners();
                        skinChangingCallback.onComplete();
                    } else {
                        // On failure the account's stored skin is cleared and the app's resources
                        // restored, even if another skin was active before.
                        clearPluginInfo(account);
                        skinChangingCallback.onError(new ZipException());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    public void addChangedListener(ISkinChangedListener listener) {
        mSkinChangedListeners.add(listener);
    }

    public void removeChangedListener(ISkinChangedListener skinChangedListener) {
        mSkinChangedListeners.remove(skinChangedListener);
    }

    public void notifyChangedListeners() {
        // Iterating a copy lets a listener add or remove listeners from inside onSkinChanged
        // without a ConcurrentModificationException.
        ArrayList<ISkinChangedListener> observers = new ArrayList<>(mSkinChangedListeners);
        for (ISkinChangedListener observer : observers) {
            observer.onSkinChanged();
        }
    }

    public String getCurPluginPath() {
        // Never returns null; empty when no skin package is loaded.
        return mCurPluginPath == null ? "" : mCurPluginPath;
    }
}
