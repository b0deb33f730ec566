/*
 * Drives the article editor as it is opened for a circle. Helpers type the title and summary, fill
 * the first paragraph of the body, hand back a cover as the crop result, and tap the title bar's
 * right view to publish. The first test previews the article, builds the preview screen from the
 * intent the editor started, and then publishes. It waits for the article in the server's
 * "article" table and for MomentPostPublishActivity as the next started screen. The second test
 * publishes too early on purpose and checks the toast shown each time. Each test calls logIn
 * before open(), and open() reads firstCircle().
 */
package callara.client.android.petstar.ui.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.article.ArticlePreviewActivity;
import callara.client.android.petstar.ui.dynamic.article.publish.ArticleDeletableEditText;
import callara.client.android.petstar.ui.dynamic.article.publish.ArticlePublishActivity;
import callara.client.android.petstar.ui.dynamic.moments.publish.MomentPostPublishActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static callara.client.android.petstar.ui.dynamic.ShowTabSession.await;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.firstCircle;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.lastToast;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.logIn;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.server;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.shows;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.tap;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.tapText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Articles (jobs 36, 37): writing one with its cover, previewing it, publishing it to a circle,
 * and the checks made first.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /**
     * Opens the editor with launchType 1 and the first circle's id as momentsId, the circle the
     * article is published to.
     */
    private static ArticlePublishActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticlePublishActivity.class)
                .putExtra("launchType", 1).putExtra("momentsId", firstCircle());
        return Robolectric.buildActivity(ArticlePublishActivity.class, intent).setup().get();
    }

    /** Types the title, summary and the first paragraph of the body. */
    private static void write(Activity screen, String title, String summary, String body) {
        ((EditText) screen.findViewById(R.id.title_edittext)).setText(title);
        ((EditText) screen.findViewById(R.id.summary_edittext)).setText(summary);
        // The body is made of paragraph views, so the text goes into the first
        // ArticleDeletableEditText found under content_edittext, not into content_edittext itself.
        firstParagraph(screen.findViewById(R.id.content_edittext)).setText(body);
    }

    /**
     * A depth-first search in child order that returns the first ArticleDeletableEditText it
     * meets, or null when there is none. In that case write() would throw NullPointerException.
     */
    private static EditText firstParagraph(View view) {
        if (view instanceof ArticleDeletableEditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstParagraph(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The cover as the crop screen hands it back (request 2457 of the article screen). */
    private static void cover(ArticlePublishActivity screen) throws Exception {
        // Writes a 16×9 PNG to cover.png in the cache directory, replacing any earlier one. The
        // result intent carries it as a file Uri.
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // callOnActivityResult calls the screen's onActivityResult directly, so the crop screen
        // never runs.
        shadowOf(screen).callOnActivityResult(2457, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
    }

    private static void publish(Activity screen) {
        tap(((TitleBar) screen.findViewById(R.id.titleBar)).getRightView());
    }

    @Test
    public void anArticleIsPreviewedThenPublishedToTheCircle() throws Exception {
        logIn("Ann");
        ArticlePublishActivity screen = open();
        write(screen, "Caring for an old dog", "What changes after ten", "Shorter walks, softer food.");
        cover(screen);

        tapText(screen, screen.getString(R.string.moments_article_preview));
        // The preview is started for a result. The test builds ArticlePreviewActivity from that
        // same intent and waits for the title to show in its list.
        Intent preview = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ArticlePreviewActivity.class.getName(), preview.getComponent().getClassName());
        ArticlePreviewActivity previewScreen = Robolectric.buildActivity(ArticlePreviewActivity.class, preview).setup().get();
        await(() -> shows(previewScreen.findViewById(R.id.reviews_list_view), "Caring for an old dog"));

        // Publishing is done on the editor, which is still open after the preview.
        publish(screen);
        await(() -> server().state.table("article").values().stream().anyMatch(a -> a.get("title").getAsString().equals("Caring for an old dog")));
        await(() -> {
            // peekNextStartedActivity leaves the intent on the list, so a poll that sees no match
            // does not use up an intent that a later poll needs.
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && MomentPostPublishActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void anArticleNeedsATitleOfTenAndAnImage() throws Exception {
        logIn("Ann");
        ArticlePublishActivity screen = open();
        // "Old dogs" has 8 characters, under the ten the test name asks for, so publishing has to
        // stop with the less_tip_1 toast.
        write(screen, "Old dogs", "", "Shorter walks.");
        publish(screen);
        assertEquals(screen.getString(R.string.moments_article_publish_less_tip_1), lastToast());

        // The title now has 21 characters, but cover() is never called in this test, so the
        // missing image is what stops the second publish, with less_tip_5.
        write(screen, "Caring for an old dog", "", "Shorter walks.");
        publish(screen);
        assertEquals(screen.getString(R.string.moments_article_publish_less_tip_5), lastToast());
        // No article titled "Old dogs" may be stored, which shows the first publish never got to
        // the server.
        assertEquals(0, server().state.table("article").values().stream().filter(a -> a.get("title").getAsString().equals("Old dogs")).count());
    }
}
