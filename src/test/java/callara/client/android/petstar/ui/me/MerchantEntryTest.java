/*
 * Opens MainActivity on its Me tab, searches the rows of recycle_view for merchant_entering_layout
 * and clicks it, for two accounts in turn. A mobile account's click must start
 * PublicWebViewActivity. After signUpWith creates a second account from an open id, a fresh Me
 * tab's click must start BindMobileActivity instead. The helpers keep no state, so every lookup
 * walks the list again.
 */
package callara.client.android.petstar.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.signUpWith;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.item;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me tab's merchant entry (job 37): a mobile account goes to the merchant page; an account of
 * a third-party login without a bound phone is asked to bind one first.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantEntryTest {

    /** The Me tab as MainActivity.launchToMe opens it, and its merchant entry once laid out. */
    private static MainActivity me() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).get();
        MainActivity.launchToMe(launcher);
        // getNextStartedActivity takes the intent that launchToMe recorded on the unstarted
        // launcher.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static View merchantEntry(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recycle_view);
        // Returns null while the list or its adapter is not there yet, or while no row holds the
        // entry, which lets the await in enter retry.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View entry = item(list, i).findViewById(R.id.merchant_entering_layout);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    private static void enter(MainActivity main) throws InterruptedException {
        await(() -> merchantEntry(main) != null);
        pause();
        // The entry is looked up afresh after pause() rather than reused from the poll.
        merchantEntry(main).performClick();
    }

    @Test
    public void mobileAccountEntersAndAThirdPartyOneBindsAPhoneFirst() throws Exception {
        signUp(newMobile(), "secret1");
        MainActivity main = me();
        enter(main);
        started(main, PublicWebViewActivity.class);

        // signUpWith takes the numeric type 4 and an open id, and appending newMobile() to the
        // prefix gives this account its own id.
        signUpWith(4, "wx-merchant-" + newMobile());
        MainActivity weChat = me();
        enter(weChat);
        started(weChat, BindMobileActivity.class);
    }
}
