/*
 * Signs up, builds the hardware list screen and waits until a row named "Smart feeder" from the
 * server's product data is shown.
 */
package callara.client.android.petstar.ui.hardware;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.petstar.R;

import static callara.client.android.petstar.ShellSession.frame;
import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ui.person.StandInSession.await;

/**
 * Smart hardware (job 49): the products of the server stand-in are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class HardwareTest {

    @Test
    public void productsOfTheServerAreListed() throws Exception {
        signUp(newMobile(), "secret1");
        HardwareActivity hardware = Robolectric.buildActivity(HardwareActivity.class).setup().get();
        RecyclerView list = (RecyclerView) hardware.findViewById(R.id.recycle_view);
        await(() -> {
            // Each poll calls frame() first and then scans only the list's current children for a
            // name view.
            frame();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
                // contentEquals compares against the view's CharSequence text without turning it
                // into a String; rows without a name view are skipped.
                if (name != null && "Smart feeder".contentEquals(name.getText())) {
                    return true;
                }
            }
            return false;
        });
    }
}
