/*
 * Caches one user through saveUserToDB and sets a note name by uid. It then reads the user back by
 * the row id the save returned, and once more through a name search.
 */
package callara.client.android.library.store.local.db;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UserBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Users seen by the app are cached through UserModelDao; a note name set later is kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDBStoreTest {

    private UserDBStore mStore;

    @Before
    public void setUp() {
        BaseApplication.app = RuntimeEnvironment.getApplication();
        mStore = new UserDBStore(new Account(1002L));
    }

    @Test
    public void savedUserKeepsNoteName() {
        UserBean user = new UserBean();
        user.uid = 314L;
        user.nickName = "Mimi";
        user.relation = 2;
        long id = mStore.saveUserToDB(user);
        assertTrue(id > 0);

        assertTrue(mStore.updateUserNoteNameToDB(314L, "Neighbour"));

        // Read by the row id the save returned, although the note name was set by uid 314.
        UserBean stored = mStore.getUserToDB(id);
        assertEquals(314L, stored.uid);
        // Once a note name is set, getDisplayName returns it instead of the nickname "Mimi".
        assertEquals("Neighbour", stored.getDisplayName());
        // Searching "Neigh" with 2 as the second argument finds the one user, through the start of
        // the note name.
        assertEquals(1, mStore.findUsersToDB("Neigh", 2).size());
    }
}
