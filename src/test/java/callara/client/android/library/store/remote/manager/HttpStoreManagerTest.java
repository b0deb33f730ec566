/*
 * Before each test it starts a StandInServer and points the app's HTTP layer at it through the
 * petstar.server system property, clearing the cached hosts and protocols. Each test then makes
 * controller calls and checks both what the listener received and what the server state holds.
 * Every call reports through the Result listener, whose await and awaitError drive the main looper
 * until onComplete or onError arrives. Most tests sign up first through register, which asks the
 * server for a code and submits the code the server recorded. visitor returns whichever account is
 * logged in at that moment.
 */
package callara.client.android.library.store.remote.manager;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.message.MessagingApplication;
import callara.client.android.library.utils.PetStringUtil;
import dravidor.client.android.controller.R;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Controller calls through the app's HttpStoreManager, HttpProtocolFactory, ProtoConverter and
 * NativeLibUtil to the server stand-in and back, the error paths of HttpStoreManager, and the
 * account rules the sign-up and login calls rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HttpStoreManagerTest.App.class)
public class HttpStoreManagerTest {

    /** The library's application part alone, without the app's start-up work. */
    public static class App extends Application {
        /**
         * The MessagingApplication instance is not kept; only constructing it with this
         * application matters here.
         */
        @Override
        public void onCreate() {
            super.onCreate();
            new MessagingApplication(this, 0, false, 0, 0, null) {
            };
        }
    }

    private static final String MOBILE = "13800000001";
    private static final String EMAIL = "tester@example.com";

    private StandInServer mServer;

    @Before
    public void startServer() throws Exception {
        // Started for each test and stopped in stopServer, so each test talks to its own instance
        // at its own url().
        mServer = StandInServer.start(0, 0);
        System.setProperty("petstar.server", mServer.url());
        // Both caches are reset after the property changes, so requests go to this test's server
        // and not to one from an earlier test.
        HttpProtocolFactory.getInstance().refreshHostCache();
        HttpProtocolFactory.getInstance().clearHttpProtocolCache();
    }

    @After
    public void stopServer() {
        // The property is cleared after stopping, so nothing run later picks up a stopped server's
        // address.
        mServer.stop();
        System.clearProperty("petstar.server");
    }

    @Test
    public void registerRoundTripsToTheServer() {
        Result<GetVerifyCodeBean> sent = new Result<GetVerifyCodeBean>();
        BusinessControllers.getInstance().getVerifyCode(visitor(), "86", MOBILE, 1, 0, sent);
        // The reply gives back the phone number the code was sent to.
        assertEquals(MOBILE, sent.await().sendPhone);

        LoginBean login = register();

        // The client's uid matches the one the server recorded for the mobile account; the
        // logged-in account carries that uid, and its session key maps to it in the server's
        // sessions.
        assertEquals(mServer.state.findAccount(1, MOBILE).uid(), login.user.uid);
        Account account = AccountManager.getInstance().getLoginAccount();
        assertEquals(login.user.uid, account.getUid());
        assertEquals(Long.valueOf(login.user.uid), mServer.state.sessions.get(account.getSessionKey()));
    }

    @Test
    public void serverErrorCodeIsMappedToItsText() {
        register();
        Result<Boolean> login = new Result<Boolean>();
        // Logs in with the registered mobile and a wrong password.
        UserController.getInstance().login(visitor(), 1, "", MOBILE, "wrong", "", 0, "86", "", login);

        ClientException error = login.awaitError();
        assertTrue(error instanceof HttpException);
        // The server's 4102 reaches the listener as an HttpException whose detail is the app's
        // pet_text_2392 string.
        assertEquals(4102, error.getCode());
        assertEquals(PetStringUtil.getString(R.string.pet_text_2392), error.getDetail());
    }

    @Test
    public void unknownSessionLogsInAgainAndRetries() {
        long uid = register().user.uid;
        Account account = AccountManager.getInstance().getLoginAccount();
        String oldSession = account.getSessionKey();
        // Wiping the server's sessions leaves the client with a key the server no longer knows.
        mServer.state.sessions.clear();

        Result<UserInfoBean> info = new Result<UserInfoBean>();
        UserController.getInstance().getUserInfo(account, false, uid, info);

        // The call still succeeds: the account now holds a new session key, and the server maps
        // that key to the same uid.
        assertEquals(uid, info.await().user.uid);
        assertNotEquals(oldSession, account.getSessionKey());
        assertEquals(Long.valueOf(uid), mServer.state.sessions.get(account.getSessionKey()));
    }

    @Test
    public void lostConnectionGivesTheDefaultError() {
        long uid = register().user.uid;
        // With the server stopped, the request cannot connect.
        mServer.stop();

        Result<UserInfoBean> info = new Result<UserInfoBean>();
        UserController.getInstance().getUserInfo(AccountManager.getInstance().getLoginAccount(), false, uid, info);

        ClientException error = info.awaitError();
        // A failed connection carries code 0 and the generic load_fail text rather than a server
        // message.
        assertEquals(0, error.getCode());
        assertEquals(PetStringUtil.getString(R.string.load_fail), error.getDetail());
    }

    @Test
    public void signUpTakesTheCountryCodeWithOrWithoutItsPlus() {
        // The code is asked for with "86" and the sign-up screen submits "+86".
        LoginBean login = register("+86");

        // The account is found under the plain number whichever form of the country code was
        // submitted.
        assertEquals(mServer.state.findAccount(1, MOBILE).uid(), login.user.uid);
    }

    @Test
    public void emailSignUpNeedsTheMailedCodeAndLoginThePassword() {
        Result<Boolean> sent = new Result<Boolean>();
        BusinessControllers.getInstance().getEmailVerifyCode(visitor(), 1, EMAIL, sent);
        sent.await();
        Result<LoginBean> wrongCode = new Result<LoginBean>();
        // "0" is not the mailed code, and the answer is 4119; the right code is then read from
        // smsCodes under "email:" plus the address.
        UserController.getInstance().register(visitor(), 7, "", EMAIL, "secret", "", 0, "", "0", "86", "", "", 1, 0, wrongCode);
        assertEquals(4119, wrongCode.awaitError().getCode());
        Result<LoginBean> signUp = new Result<LoginBean>();
        UserController.getInstance().register(visitor(), 7, "", EMAIL, "secret", "", 0, "", mServer.state.smsCodes.get("email:" + EMAIL), "86", "", "", 1, 0, signUp);
        signUp.await();

        Result<Boolean> login = new Result<Boolean>();
        // A wrong password for the new email account gives the same 4102 as for a mobile account.
        UserController.getInstance().login(visitor(), 7, "", EMAIL, "wrong", "", 0, "86", "", login);
        assertEquals(4102, login.awaitError().getCode());
    }

    @Test
    public void anEmailBoundLaterLogsIntoTheAccount() {
        long uid = register().user.uid;
        Result<Boolean> sent = new Result<Boolean>();
        // The email code is requested with 3 rather than the 1 used for sign-up, and then bound
        // while the mobile account is logged in.
        BusinessControllers.getInstance().getEmailVerifyCode(visitor(), 3, EMAIL, sent);
        sent.await();
        Result<IdBean> bound = new Result<IdBean>();
        UserController.getInstance().accountBind(visitor(), 7, EMAIL, mServer.state.smsCodes.get("email:" + EMAIL), "secret2", "", "", 0, "", bound);
        bound.await();

        Result<Boolean> login = new Result<Boolean>();
        UserController.getInstance().login(visitor(), 7, "", EMAIL, "secret2", "", 0, "86", "", login);
        login.await();
        // Logging in with the bound email and its password lands on the mobile account's uid.
        assertEquals(uid, AccountManager.getInstance().getLoginAccount().getUid());
    }

    private LoginBean register() {
        return register("86");
    }

    /** A mobile account signed up with the code asked for with "86", submitting this country code. */
    private LoginBean register(String countryCode) {
        Result<GetVerifyCodeBean> sent = new Result<GetVerifyCodeBean>();
        BusinessControllers.getInstance().getVerifyCode(visitor(), "86", MOBILE, 1, 0, sent);
        sent.await();
        Result<LoginBean> login = new Result<LoginBean>();
        // Submits the code the server recorded under "86:" plus the number, so no real SMS is
        // involved.
        UserController.getInstance().register(visitor(), 1, "", MOBILE, "secret", "", 0, "", mServer.state.smsCodes.get("86:" + MOBILE),
                countryCode, "Tester", "", 1, 0, login);
        return login.await();
    }

    /**
     * Whichever account AccountManager holds as logged in at the moment of the call.
     */
    private static Account visitor() {
        return AccountManager.getInstance().getLoginAccount();
    }

    /** Keeps what the listener heard (on the main thread) and waits for the end of the run. */
    private static class Result<T> extends Listener<T> {
        /**
         * onNext keeps only the latest value; onError also ends the wait, so await can report the
         * error rather than time out.
         */
        private T mNext;
        private ClientException mError;
        private boolean mDone;

        @Override
        public void onNext(Controller controller, T result) {
            mNext = result;
        }

        @Override
        public void onComplete(Controller controller) {
            mDone = true;
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            mError = exception;
            mDone = true;
        }

        /**
         * If the call failed, throws an AssertionError carrying the server's code and detail, so a
         * test that expects success fails with the reason.
         */
        T await() {
            waitForEnd();
            if (mError != null) {
                throw new AssertionError("error " + mError.getCode() + " " + mError.getDetail(), mError);
            }
            return mNext;
        }

        /**
         * Fails the test if the call succeeded instead.
         */
        ClientException awaitError() {
            waitForEnd();
            assertTrue("no error", mError != null);
            return mError;
        }

        private void waitForEnd() {
            // Waits at most twenty seconds of wall-clock time.
            long end = System.currentTimeMillis() + 20000;
            while (!mDone && System.currentTimeMillis() < end) {
                // The listener is called on the main looper, so the looper is idled on every pass;
                // without this, mDone would never be set.
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt stops the wait early; the check below still fails if no answer
                    // has come.
                    break;
                }
            }
            assertTrue("no answer", mDone);
        }
    }
}
