package callara.client.android.petstar.ui.face;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.users.search.ForwardContactsActivity;

import static callara.client.android.petstar.ui.news.NewsSession.await;
import static callara.client.android.petstar.ui.news.NewsSession.click;
import static callara.client.android.petstar.ui.news.NewsSession.logIn;
import static callara.client.android.petstar.ui.news.NewsSession.open;
import static callara.client.android.petstar.ui.news.NewsSession.record;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending a downloaded sticker pack to a contact, up to the contact picker of the chat
 * part, which sends it. A class of its own, as the sticker downloader's service keeps state of
 * earlier tests in one JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class FaceSendTest {

    @After
    public void tearDown() {
        FileDownloader.getImpl().unBindService();
    }

    @Test
    public void aDownloadedPackIsSentThroughTheContactPicker() {
        logIn("Sticker sender");
        long id = record("face", "name", "Happy paws").get("id").getAsLong();
        FaceDetailActivity detail = open(FaceDetailActivity.class, from -> FaceDetailActivity.launch(from, id));
        await(() -> detail.findViewById(R.id.download_button) != null
                && ((TextView) detail.findViewById(R.id.download_button)).getText().length() > 0);
        TextView button = detail.findViewById(R.id.download_button);
        click(button);
        Account account = AccountManager.getInstance().getLoginAccount();
        FaceBean pack = new FaceBean();
        pack.id = id;
        // downloaded and unpacked (the downloader reports on the main thread as time passes)
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return account.getFaceMapStoreManager().isLocalSourceExist(pack);
        });
        // the button now sends the pack
        await(() -> "Send".equals(button.getText().toString()));
        click(button);
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent send = shadowOf(detail).getNextStartedActivity();
        assertEquals(ForwardContactsActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(id, send.getLongExtra("faceId", 0));
    }
}
