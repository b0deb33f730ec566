/*
 * Builds a horizontal search bar in code: a single-line text field that takes the remaining width,
 * and a padded cancel label. Every edit reports the field's text to the listener, and an emptied
 * field also asks the listener to clear results. The keyboard's search action and search(text)
 * both end in doSearch, which drops empty text and passes the trimmed text on. Cancel hides the
 * soft keyboard, then tells the listener to finish. With no listener set, typing, searching and
 * cancelling only change the view.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import dravidor.client.android.library.uilibrary.R;

/**
 * Search bar: a text field and a cancel button. Typing reports the text; the keyboard's search
 * key (or search(text)) runs a search; clearing the field asks to clear the results; cancel
 * finishes the search.
 */
public class SearchEditView extends LinearLayout {

    private final EditText mEditText;
    private SearchEditListener mSearchEditListener;

    public interface SearchEditListener {

        void onAfterTextChanged(String text);

        void onSearch(String text);

        void onClearDatas();

        void onFinish();
    }

    public SearchEditView(Context context) {
        this(context, null);
    }

    public SearchEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        // Makes the keyboard show a search key, whose action the editor listener below catches.
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setHint(R.string.uilibrary_search_hint);
        // Width 0 with weight 1 lets the field take whatever width the cancel label leaves.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView cancel = new TextView(context);
        cancel.setText(R.string.uilibrary_cancel);
        // 10 dp in pixels: at density 3 this is 30 px on every side.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnCancle();
            }
        });
        addView(cancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mSearchEditListener == null) {
                    return;
                }
                mSearchEditListener.onAfterTextChanged(s.toString());
                // This runs after the text report, so the listener first sees the empty string and
                // is then asked to clear.
                if (s.length() == 0) {
                    mSearchEditListener.onClearDatas();
                }
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch(mEditText.getText().toString());
                    // Returning true consumes the search action; any other action returns false
                    // and gets the default handling.
                    return true;
                }
                return false;
            }
        });
    }

    public void setSearchEditListener(SearchEditListener listener) {
        mSearchEditListener = listener;
    }

    /**
     * Puts the text in the field and searches for it.
     */
    public void search(String text) {
        // Setting the text fires the watcher first, so the listener gets onAfterTextChanged (and
        // onClearDatas for empty text) before any onSearch.
        mEditText.setText(text);
        // Moves the cursor to the end of the new text; null leaves the field empty, with no
        // selection to set.
        if (text != null) {
            mEditText.setSelection(text.length());
        }
        doSearch(text);
    }

    public boolean isEditTextEmpty() {
        return TextUtils.isEmpty(mEditText.getText());
    }

    /**
     * Cancel: hides the keyboard and finishes the search.
     */
    public void setOnCancle() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null; in that case only the listener call happens.
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
        if (mSearchEditListener != null) {
            mSearchEditListener.onFinish();
        }
    }

    private void doSearch(String text) {
        // Null or empty text searches nothing; other text is trimmed first, so " cat " is reported
        // as "cat".
        if (mSearchEditListener != null && !TextUtils.isEmpty(text)) {
            mSearchEditListener.onSearch(text.trim());
        }
    }
}
