package callara.client.android.petstar.ui.input;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.petstar.R;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comment bar of the detail screens (job 67): the face button swaps the face panel and the
 * keyboard; a draft left when the bar closes comes back for the same comment it was meant for, not
 * for another; "done" hands the text to the screen and clears the bar.
 */
@RunWith(RobolectricTestRunner.class)
public class InputBarTest {

    /** A detail screen's side of the bar: the comment it replies to and what it was handed. */
    private static final class Screen implements CommentInputBar.CommentInputBarChangeListener {
        final String key;
        final List<String> sent = new ArrayList<String>();

        Screen(String key) {
            this.key = key;
        }

        @Override
        public void onInputMessage(CharSequence commentContent) {
            sent.add(commentContent.toString());
        }

        @Override
        public void onInputShowStatusChange(boolean isShowing) {
        }

        @Override
        public String getSaveKey() {
            return key;
        }
    }

    @Test
    public void facesSwapWithTheKeyboardAndADraftComesBackForItsComment() throws Exception {
        signUp(newMobile(), "secret1");
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        CommentInputBar bar = new CommentInputBar(detail);
        ((ViewGroup) detail.findViewById(android.R.id.content)).addView(bar);
        bar.listenKeyBoard();
        Screen review = new Screen("review-1");
        bar.init(review, "Reply");
        EditText field = bar.findViewById(R.id.message_edit);
        View panel = bar.getChildAt(bar.getChildCount() - 1);

        ImageView faces = bar.findViewById(R.id.face_btn);
        pause();
        faces.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(R.drawable.message_bar_input_text_button, shadowOf(faces.getDrawable()).getCreatedFromResId());
        pause();
        faces.performClick();
        assertEquals(R.drawable.message_bar_input_face_button, shadowOf(faces.getDrawable()).getCreatedFromResId());

        field.setText("So cute!");
        assertTrue(bar.onBackKeyDown());
        bar.init(new Screen("review-2"), "Reply");
        assertEquals("", field.getText().toString());
        bar.init(review, "Reply");
        assertEquals("So cute!", field.getText().toString());

        pause();
        bar.findViewById(R.id.done_input_text).performClick();
        assertEquals("So cute!", review.sent.get(0));
        assertEquals("", field.getText().toString());
    }
}
