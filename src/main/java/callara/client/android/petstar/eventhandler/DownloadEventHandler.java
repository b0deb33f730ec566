/*
 * Reacts to download-finished events for chat backgrounds, profile covers, faces and game
 * packages. For backgrounds and covers it posts a refresh event on the common event bus only if
 * the downloaded item is still the one in use for the current login account. A successful face
 * download always posts an update, and a game download leads to installing the APK built from its
 * URL.
 */
package callara.client.android.petstar.eventhandler;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.BackgroundBean;
import callara.client.android.library.events.ChatBackgroundDownloadEvent;
import callara.client.android.library.events.CommonChatBackgroundDownloadEvent;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.events.FaceUpdateEvent;
import callara.client.android.library.events.GameDownloadEvent;
import callara.client.android.library.events.UserInfoBackgroundDownloadEvent;
import callara.client.android.library.events.person.CoverUpdateEvent;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.petstar.ProxyApplication;
import callara.client.android.petstar.ui.event.ChangeChatBackgroundEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.APKUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.FileUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadEventHandler {
    /**
     * The application from this object is the context passed to the APK installer.
     */
    private ProxyApplication mProxyApplication;

    public DownloadEventHandler(ProxyApplication proxyApplication) {
        this.mProxyApplication = proxyApplication;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatBackgroundDownloadEvent event) {
        // Errored downloads and events without a bean are ignored in this and the two handlers
        // that follow.
        if (!event.isError) {
            BackgroundBean chatBackgroundBean = event.chatBackgroundBean;
            if (chatBackgroundBean != null) {
                AccountManager accountManager = AccountManager.getInstance();
                Account loginAccount = accountManager.getLoginAccount();
                // This reads the background stored for this conversation, chosen by target type
                // and id. The refresh is posted only if the ids still match, because the user may
                // have picked another background while the download ran. For example, a finished
                // download with id 7 against a stored id of 9 posts nothing.
                BackgroundBean background = ChatPreferencesStore.getChatBackground(loginAccount, event.targetType, event.targetId);
                if (background.id == chatBackgroundBean.id) {
                    EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent(event.targetType, event.targetId));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommonChatBackgroundDownloadEvent event) {
        if (!event.isError) {
            BackgroundBean chatBackgroundBean = event.chatBackgroundBean;
            if (chatBackgroundBean != null) {
                AccountManager accountManager = AccountManager.getInstance();
                Account loginAccount = accountManager.getLoginAccount();
                // This is the same id check, made against the common background used for all
                // chats. The posted event carries no target, unlike the per-conversation one
                // above.
                BackgroundBean background = ChatPreferencesStore.getChatBackgroundComm(loginAccount);
                if (background.id == chatBackgroundBean.id) {
                    EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfoBackgroundDownloadEvent event) {
        if (!event.isError) {
            BackgroundBean backgroundBean = event.backgroundBean;
            if (backgroundBean != null) {
                AccountManager accountManager = AccountManager.getInstance();
                Account loginAccount = accountManager.getLoginAccount();
                // The current cover string is compared with the downloaded bean's bigImage; only
                // an exact match posts a CoverUpdateEvent with that cover.
                String currentCover = loginAccount.getCover();
                if (currentCover.equals(backgroundBean.bigImage)) {
                    CoverUpdateEvent coverUpdateEvent = new CoverUpdateEvent(currentCover);
                    EventBusUtil.getInstance().getCommonEventBus().post(coverUpdateEvent);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FaceDownloadEvent event) {
        if (!event.isError) {
            // No id check is made here; any successful face download triggers a generic
            // FaceUpdateEvent.
            EventBusUtil.getInstance().getCommonEventBus().post(new FaceUpdateEvent());
        }
    }

    /**
     * Despite its name, this handler runs under ThreadMode.BACKGROUND, which keeps the file work
     * below off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(GameDownloadEvent event) {
        // Processing stops on a null event, a missing game bean, an error flag or an empty
        // download URL.
        if (event == null || event.mGameBean == null || event.isError || StringUtils.isEmpty(event.mGameBean.downloadUrl)) {
            return;
        }
        final String downloadUrl = event.mGameBean.downloadUrl;
        final Account account = AccountManager.getInstance().getLoginAccount();
        // fileRename gets the local APK file and the temporary download file, both derived by the
        // account's game store manager from the same URL, before the install is scheduled.
        FileUtils.fileRename(account.getGameStoreManager().getLocalApkFile(downloadUrl), account.getGameStoreManager().getTempDownloadFile(downloadUrl));
        // The install call is posted to the main thread and uses the local APK file for the same
        // URL.
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                APKUtils.installApk(account.getGameStoreManager().getLocalApkFile(downloadUrl), mProxyApplication.getApplication());
            }
        });
    }
}
