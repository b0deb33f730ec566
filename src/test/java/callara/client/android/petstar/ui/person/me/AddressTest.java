/*
 * Checks the delivery-address screens against the server's "address" table. Each test logs in
 * "Ann" and opens the address list. The add button opens the form, which is filled directly,
 * including the area field that normally comes from a picker. One test adds a default address,
 * finds it in the list, and deletes it through the confirm dialog. The others check the form's
 * validation toasts and its phone-number formatting.
 */
package callara.client.android.petstar.ui.person.me;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.confirmDialog;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static callara.client.android.petstar.ui.person.StandInSession.openStarted;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static callara.client.android.petstar.ui.person.StandInSession.shows;
import static callara.client.android.petstar.ui.person.StandInSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Delivery addresses (jobs 60, 61): an address added from the list as the default one, shown in
 * the list and deleted there; then the checks of the address form.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private JsonObject mUser;
    private MyAddressListActivity mList;

    @Before
    public void setUp() {
        mUser = logIn("Ann");
        // The list stays open for the whole test; the form is started from it and the list is
        // rechecked after the form closes.
        mList = Robolectric.buildActivity(MyAddressListActivity.class).setup().get();
    }

    /**
     * openStarted asserts that the list's next started activity is the form, then builds it from
     * that same Intent.
     */
    private EditReceiveAddressActivity openForm() {
        ((TitleBar) mList.findViewById(R.id.titleBar)).getRightView().performClick();
        return openStarted(mList, EditReceiveAddressActivity.class).get();
    }

    /**
     * The area is a TextView set directly, skipping the area picker popup.
     */
    private static void fill(EditReceiveAddressActivity form, String name, String phone, String street, String area) {
        ((EditText) form.findViewById(R.id.name_edit)).setText(name);
        ((EditText) form.findViewById(R.id.mobile_edit)).setText(phone);
        ((EditText) form.findViewById(R.id.address_edit)).setText(street);
        ((TextView) form.findViewById(R.id.city_edit)).setText(area);
    }

    /**
     * Only this user's rows count, because the table also holds addresses that other tests' users
     * added on the shared server.
     */
    private int addresses() {
        int count = 0;
        for (JsonObject address : server().state.table("address").values()) {
            // The uid elements are compared with JsonElement equals, not as numbers.
            count += address.get("uid").equals(mUser.get("uid")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void anAddressIsAddedAsDefaultListedAndDeleted() {
        EditReceiveAddressActivity form = openForm();
        fill(form, "Ann Lee", "13912345678", "1 Park Road", "Beijing Chaoyang");
        ((SwitchButton) form.findViewById(R.id.set_default_address_cb)).setChecked(true);
        ((TitleBar) form.findViewById(R.id.titleBar)).getRightView().performClick();
        await(form::isFinishing);
        // lastEntry is taken as the address just saved, which assumes new rows get the highest
        // key.
        JsonObject address = server().state.table("address").lastEntry().getValue();
        assertEquals("1 Park Road", address.get("address").getAsString());
        assertEquals("Beijing Chaoyang", address.get("area").getAsString());
        assertEquals(1, address.get("isDefault").getAsInt());

        RecyclerView list = mList.findViewById(R.id.recycler_view);
        await(() -> shows(list, "Ann Lee"));
        // The delete button is looked up inside the list item that holds the name, not on the
        // whole screen.
        viewWithText(list, "Ann Lee").findViewById(R.id.delete).performClick();
        confirmDialog();
        // Removal on the server comes first; the list may refresh only later, so the second await
        // waits for the item to disappear.
        await(() -> addresses() == 0);
        await(() -> !shows(list, "Ann Lee"));
    }

    @Test
    public void theFormRefusesMissingFieldsAndABadPhoneNumber() throws Exception {
        EditReceiveAddressActivity form = openForm();
        TitleBar bar = form.findViewById(R.id.titleBar);
        fill(form, "", "13912345678", "1 Park Road", "Beijing Chaoyang");
        bar.getRightView().performClick();
        // Each missing or bad field has its own toast: no name, no area, bad phone.
        assertEquals(form.getString(R.string.pet_text_1305), lastToast());

        // Real time passes before the next press of the save button.
        Thread.sleep(700);
        fill(form, "Ann Lee", "13912345678", "1 Park Road", "");
        bar.getRightView().performClick();
        assertEquals(form.getString(R.string.pet_text_45), lastToast());

        Thread.sleep(700);
        // "12-34" is not a valid mobile number.
        fill(form, "Ann Lee", "12-34", "1 Park Road", "Beijing Chaoyang");
        bar.getRightView().performClick();
        assertEquals(form.getString(R.string.pet_text_526), lastToast());
        assertFalse(form.isFinishing());
        // None of the three attempts stored an address or closed the form.
        assertEquals(0, addresses());
    }

    @Test
    public void aDigitTypedInsideThePhoneNumberKeepsTheCursorAfterIt() {
        EditReceiveAddressActivity form = openForm();
        EditText phone = form.findViewById(R.id.mobile_edit);
        phone.setText("1381234");
        // Digits are grouped 3 then 4 with a space: "1381234" becomes "138 1234".
        assertEquals("138 1234", phone.getText().toString());
        phone.setSelection(1);
        // Inserting "5" after the first digit gives digits 15381234, regrouped as "153 8123 4".
        phone.getText().insert(1, "5");
        assertEquals("153 8123 4", phone.getText().toString());
        // The cursor must sit right after the inserted 5, at index 2, not jump to the end after
        // reformatting.
        assertEquals(2, phone.getSelectionEnd());
    }
}
