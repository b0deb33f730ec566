/*
 * Checks that the payment screen creates an order on the server and reacts to the unpaid answer,
 * using a freshly signed-up account under Robolectric. The first test opens PayActivity for
 * "diamonds-60" and presses the Alipay row. It waits for the screen's toast, then searches the
 * server's orders table for a matching order. The second test opens the screen with no goods extra
 * and expects it to be finishing right after setup.
 */
package callara.client.android.petstar.ui.pay;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import callara.client.android.petstar.R;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertTrue;

/**
 * Paying for goods (job 41): the order is made on the server stand-in, the payment SDK stand-in
 * answers unpaid and the screen says the payment failed; without goods the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void alipayOrderIsMadeAndTheUnpaidAnswerShown() throws Exception {
        State.Account account = signUp(newMobile(), "secret1");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("goodsId", "diamonds-60")).setup().get();
        pay.findViewById(R.id.alipay_layout).performClick();
        // The orders table is read only once this toast has appeared; await idles the main looper
        // in 16 ms steps and fails after 30 s.
        await(() -> pay.getString(R.string.pet_text_2166).equals(lastToast()));
        Map<Long, JsonObject> orders = server().state.table("orders");
        // The flag is ORed over every order because the server and its tables are shared by all
        // tests in the JVM, so other accounts' orders may also be there.
        boolean made = false;
        for (JsonObject order : orders.values()) {
            made |= order.get("uid").getAsLong() == account.uid() && order.get("goodsId").getAsString().equals("diamonds-60")
                    && !order.get("paid").getAsBoolean();
        }
        assertTrue(made);
    }

    @Test
    public void withoutGoodsTheScreenCloses() throws Exception {
        signUp(newMobile(), "secret1");
        // No Intent extras at all, so there is no "goodsId".
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        assertTrue(pay.isFinishing());
    }
}
