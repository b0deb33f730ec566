/*
 * Checks where the enter button of the listed "Smart feeder" product leads. Before sign-up it
 * leads to the start screen. After sign-up it opens a web view with the product's URL. Once a
 * package with a launcher activity is registered in the package manager, it opens that package. A
 * new activity is built after sign-up and used for both later taps.
 */
package callara.client.android.petstar.ui.hardware;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.start;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Entering a smart product (job 49): a visitor is sent to the welcome screen; a user gets the
 * vendor's web page, or the vendor's app once it is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class HardwareEnterTest {

    /**
     * The package name is used for the installed package and for the launcher activity registered
     * below, and is expected in the last started intent.
     */
    private static final String VENDOR = "com.example.feeder";

    private static HardwareActivity open() {
        HardwareActivity hardware = Robolectric.buildActivity(HardwareActivity.class).setup().get();
        RecyclerView list = hardware.findViewById(R.id.recycle_view);
        // The list is ready once a row shows the product name.
        await(() -> viewWithText(list, "Smart feeder") != null);
        return hardware;
    }

    private static void enter(HardwareActivity hardware) throws InterruptedException {
        pause();
        View row = viewWithText(hardware.findViewById(R.id.recycle_view), "Smart feeder");
        row.findViewById(R.id.come_in_btn).performClick();
    }

    @Test
    public void visitorIsStoppedAndAUserEntersTheVendorsPageOrApp() throws Exception {
        // No account has signed up yet, so the first tap is made as a visitor.
        start();
        HardwareActivity visitor = open();
        enter(visitor);
        started(visitor, StartActivity.class);

        signUp(newMobile(), "secret1");
        HardwareActivity hardware = open();
        enter(hardware);
        assertEquals("http://127.0.0.1/feeder", started(hardware, PublicWebViewActivity.class).getStringExtra("url"));

        PackageInfo app = new PackageInfo();
        app.packageName = VENDOR;
        // Besides installing the package, a ResolveInfo naming its MainActivity is registered for
        // MAIN/LAUNCHER intents limited to that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = VENDOR;
        launcher.activityInfo.name = VENDOR + ".MainActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(VENDOR), launcher);
        enter(hardware);
        Intent opened = shadowOf(hardware).getNextStartedActivity();
        // Only the package of the started intent is checked, not its activity class.
        assertEquals(VENDOR, opened.getComponent().getPackageName());
    }
}
