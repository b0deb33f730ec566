package callara.client.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class KeyBoardUtils {

    /** A visible-frame shrink larger than this share of the root height counts as a keyboard. */
    private static final float KEYBOARD_MIN_RATIO = 0.15f;

    /**
     * Listeners registered by listenKeyBoard, by the window root view they watch. The view tree
     * they are added to holds them; here they are held weakly, as each holds its root view and
     * would keep its key, and so the window, alive.
     */
    private static final Map<View, List<WeakReference<ViewTreeObserver.OnGlobalLayoutListener>>> sListeners = new WeakHashMap<>();

    public interface OnKeyBoardListener {
        /** The soft keyboard came up (or changed height); height in pixels. */
        void onKeyBoardShow(int height);

        void onKeyBoardHide();
    }

    /**
     * The root view of the activity's content.
     */
    public static View getActivityRoot(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return content.getChildCount() > 0 ? content.getChildAt(0) : content;
    }

    /**
     * Reports the soft keyboard coming up and going away in the window of root.
     */
    public static void listenKeyBoard(final View root, final OnKeyBoardListener listener) {
        if (root == null || listener == null) {
            return;
        }
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private int mLastHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getRootView().getHeight();
                int keyboardHeight = rootHeight - visible.bottom;
                if (keyboardHeight < rootHeight * KEYBOARD_MIN_RATIO) {
                    keyboardHeight = 0;
                }
                if (keyboardHeight == mLastHeight) {
                    return;
                }
                mLastHeight = keyboardHeight;
                if (keyboardHeight > 0) {
                    listener.onKeyBoardShow(keyboardHeight);
                } else {
                    listener.onKeyBoardHide();
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        synchronized (sListeners) {
            View key = root.getRootView();
            List<WeakReference<ViewTreeObserver.OnGlobalLayoutListener>> list = sListeners.get(key);
            if (list == null) {
                list = new ArrayList<>();
                sListeners.put(key, list);
            }
            list.add(new WeakReference<>(layoutListener));
        }
    }

    /**
     * Removes the keyboard listeners registered for the window that view is in.
     */
    public static void clearKeyBoardListener(View view) {
        if (view == null) {
            return;
        }
        List<WeakReference<ViewTreeObserver.OnGlobalLayoutListener>> list;
        synchronized (sListeners) {
            list = sListeners.remove(view.getRootView());
        }
        if (list == null) {
            return;
        }
        ViewTreeObserver observer = view.getViewTreeObserver();
        for (Iterator<WeakReference<ViewTreeObserver.OnGlobalLayoutListener>> it = list.iterator(); it.hasNext(); ) {
            observer.removeOnGlobalLayoutListener(it.next().get());
        }
    }

    /**
     * Hides the soft keyboard of the activity's focused view (or its window).
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the soft keyboard shown for the view's window (an edit text, or a search bar holding one).
     */
    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the edit text and shows the soft keyboard for it.
     */
    public static void showSoftInput(Context context, EditText editText) {
        if (context == null || editText == null) {
            return;
        }
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
