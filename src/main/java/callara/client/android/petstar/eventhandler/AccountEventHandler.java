/*
 * Turns account events from the EventBus into logouts. A passive logout or an admin kick logs out
 * at once on the main thread. A token expiry tries a blocking relogin on a background queue and
 * logs out only when the server returns one of five listed error codes. Each path calls the shared
 * ProxyApplication instance to do the app-level logout.
 */
package callara.client.android.petstar.eventhandler;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.events.TokenExpireEvent;
import callara.client.android.library.events.message.AdminKickEvent;
import callara.client.android.library.events.message.PassiveLogoutEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.ProxyApplication;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncQueueExecutorWithHttp;
import callara.client.android.utils.executor.MainThreadExecutor;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountEventHandler {
    /**
     * This object is used both for app-level logout and as the application context for toasts.
     */
    private ProxyApplication mProxyApplication;

    public AccountEventHandler(ProxyApplication proxyApplication) {
        this.mProxyApplication = proxyApplication;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PassiveLogoutEvent event) {
        Account account = AccountManager.getInstance().getLoginAccount();
        // The controller logout for the current login account runs before the app-level logout.
        // The app-level logout receives an exception carrying a localized message.
        UserController.getInstance().logout(account, null);
        mProxyApplication.logout(new ClientException(PetStringUtil.getString(R.string.pet_text_898)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdminKickEvent event) {
        // The server-supplied text is shown to the user and also becomes the message of the logout
        // exception.
        ToastUtils.show(mProxyApplication.getApplication(), event.content);
        Account account = AccountManager.getInstance().getLoginAccount();
        UserController.getInstance().logout(account, null);
        mProxyApplication.logout(new ClientException(event.content));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final TokenExpireEvent event) {
        // Without a network connection the expiry is ignored entirely; this handler schedules no
        // retry.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
            return;
        }
        // reloginSync blocks, so it runs on the HTTP executor queue instead of the main thread
        // that delivered the event.
        AsyncQueueExecutorWithHttp.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserController.getInstance().reloginSync(event.account);
                } catch (Exception exception) {
                    // Failures that are not ClientException, and ClientExceptions with any other
                    // code, are swallowed, so the session is left as it is.
                    if (exception instanceof ClientException) {
                        final ClientException clientException = (ClientException) exception;
                        // For example, code 4103 leads to logout, while code 4104 does nothing.
                        if (clientException.getCode() == 4102 || clientException.getCode() == 4103
                                || clientException.getCode() == 4101 || clientException.getCode() == 4105
                                || clientException.getCode() == 4117) {
                            // Logout is moved back to the main thread, matching the other two
                            // handlers, which already run there through ThreadMode.MAIN.
                            MainThreadExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    mProxyApplication.logout(clientException);
                                }
                            });
                        }
                    }
                }
            }
        });
    }
}
