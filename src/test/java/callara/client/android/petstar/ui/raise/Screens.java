package callara.client.android.petstar.ui.raise;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.shadows.ShadowDialog;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests of the Raise tab, the tools and the games: finding what a screen shows,
 * its lists laid out as on a phone, and answering its dialog.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * A tap as a user makes it, some time after anything before: the app's click listeners drop a
     * tap that comes within 666 ms of the last one they took (by the wall clock).
     */
    public static void tap(View view) {
        try {
            Thread.sleep(700);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
    }

    /** A tap on the right button of the screen's title bar. */
    public static void tapRight(Activity screen) {
        tap(((TitleBar) screen.findViewById(R.id.titleBar)).getRightView());
    }

    /** Types into the screen's comment bar (input_bar) and taps send. */
    public static void comment(Activity screen, String text) {
        View bar = screen.findViewById(R.id.input_bar);
        ((EditText) bar.findViewById(R.id.message_edit)).setText(text);
        tap(bar.findViewById(R.id.done_input_text));
    }

    /** Lays the list out on a 1080 x 4000 screen, so its items exist as views. */
    public static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    public static boolean shows(View root, String text) {
        return viewWithText(root, text) != null;
    }

    /** The TextView showing the text, or the list item holding it (what a tap lands on), or null. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText())) && root.isShown()) {
            return root;
        }
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() != null) {
            RecyclerView list = (RecyclerView) root;
            layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (viewWithText(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
            return null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog shown last, if it is showing. */
    public static MaterialDialog dialog() {
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
    }

    public static void confirmDialog() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
    }
}
