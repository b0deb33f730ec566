/*
 * Sets the first-open flag to false for account "ann" in the Robolectric application context. It
 * reads back false for her, while "bo", never set, still reads true, which shows the stored flag
 * is kept per account.
 */
package callara.client.android.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The per-account first-open flag: one account's answer is not another's. */
@RunWith(RobolectricTestRunner.class)
public class ClientUtilsTest {

    @Test
    public void anAppOpenedByOneAccountIsStillFirstOpenedForAnother() {
        Context context = RuntimeEnvironment.getApplication();
        ClientUtils.setFirstOpenApp(context, "ann", false);
        assertFalse(ClientUtils.isFirstOpenApp(context, "ann"));
        assertTrue(ClientUtils.isFirstOpenApp(context, "bo"));
    }
}
