/*
 * Caps an EditText's text by a weighted length: with isDiff on (the watcher's default), ASCII
 * chars count 1 and every other UTF-16 char counts 2; with it off, each char counts 1.
 * autoLimitLength builds an AutoLimitLengthTextWatcher, stores it as the view's tag and registers
 * it. clearLimitLengthListener finds it again through that tag to unregister it. On each edit the
 * watcher measures the text with calculateLength, trims it with simulated delete keys or
 * limitString, and reports the remaining allowance to an optional OnLimitLengthListener.
 */
package callara.client.android.uilibrary.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextUtil {

    /**
     * Replaces any existing tag on the view, so only the watcher from the latest call can be
     * removed by clearLimitLengthListener.
     */
    public static void autoLimitLength(EditText editText, int limitLength) {
        AutoLimitLengthTextWatcher lengthTextWatcher = new AutoLimitLengthTextWatcher(editText, limitLength);
        editText.setTag(lengthTextWatcher);
        editText.addTextChangedListener(lengthTextWatcher);
    }

    public static void autoLimitLength(EditText editText, int limitLength, OnLimitLengthListener onLimitLengthListener) {
        AutoLimitLengthTextWatcher lengthTextWatcher = new AutoLimitLengthTextWatcher(editText, limitLength, onLimitLengthListener);
        editText.setTag(lengthTextWatcher);
        editText.addTextChangedListener(lengthTextWatcher);
    }

    public static void autoLimitLength(EditText editText, int limitLength, boolean isDiff) {
        AutoLimitLengthTextWatcher lengthTextWatcher = new AutoLimitLengthTextWatcher(editText, limitLength, isDiff);
        editText.setTag(lengthTextWatcher);
        editText.addTextChangedListener(lengthTextWatcher);
    }

    public static void autoLimitLength(EditText editText, int limitLength, boolean isDiff, OnLimitLengthListener onLimitLengthListener) {
        AutoLimitLengthTextWatcher lengthTextWatcher = new AutoLimitLengthTextWatcher(editText, limitLength, isDiff, onLimitLengthListener);
        editText.setTag(lengthTextWatcher);
        editText.addTextChangedListener(lengthTextWatcher);
    }

    public static void clearLimitLengthListener(EditText editText) {
        if (editText.getTag() != null && editText.getTag() instanceof AutoLimitLengthTextWatcher) {
            editText.removeTextChangedListener((AutoLimitLengthTextWatcher) editText.getTag());
        }
    }

    /**
     * Example with isDiff true: "a中" weighs 1 + 2 = 3, and with isDiff false it weighs 2. Null or
     * empty text weighs 0.
     */
    public static int calculateLength(String text, boolean isDiff) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        if (isDiff) {
            int valueLength = 0;
            for (int i = 0; i < text.length(); i++) {
                String temp = text.substring(i, i + 1);
                if (temp.length() == 1) {
                    if (isASCII(temp.charAt(0))) {
                        valueLength += 1;
                    } else {
                        valueLength += 2;
                    }
                } else {
                    valueLength += 2;
                }
            }
            return valueLength;
        } else {
            return text.length();
        }
    }

    /**
     * Keeps the longest prefix whose weight does not exceed limitLength. Example with isDiff true
     * and limit 3: "ab中" gives a=1 and b=2, and 中 would make 4, so the result is "ab". Without
     * isDiff it is a plain cut to limitLength chars.
     */
    public static String limitString(String text, int limitLength, boolean isDiff) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (isDiff) {
            int valueLength = 0;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                String temp = text.substring(i, i + 1);
                if (temp.length() == 1) {
                    if (isASCII(temp.charAt(0))) {
                        valueLength += 1;
                    } else {
                        valueLength += 2;
                    }
                } else {
                    valueLength += 2;
                }

                if (valueLength > limitLength) {
                    break;
                }
                builder.append(temp);
            }
            return builder.toString();
        } else {
            return text.substring(0, Math.min(text.length(), limitLength));
        }
    }

    /**
     * True only for chars below 128, because masking off the low seven bits leaves zero only then.
     */
    public static boolean isASCII(char c) {
        return (c & 0xffffff80) == 0;
    }

    /**
     * Trims the one EditText it holds; the constructors require that view to be non-null and the
     * limit to be at least 1.
     */
    public static class AutoLimitLengthTextWatcher implements TextWatcher {
        private EditText mEditText;
        private int mLimitLength;
        private OnLimitLengthListener mOnLimitLengthListener;
        /**
         * Weighted counting is the default, and only the constructors that take isDiff change it.
         */
        private boolean isDiff = true;

        public AutoLimitLengthTextWatcher(EditText editText, int limitLength) {
            this(editText, limitLength, null);
        }

        public AutoLimitLengthTextWatcher(EditText editText, int limitLength, OnLimitLengthListener onLimitLengthListener) {
            if (editText == null) {
                throw new IllegalArgumentException("EditText is null!");
            }

            if (limitLength < 1) {
                throw new IllegalArgumentException("limitLength must be >= 1 !");
            }
            mEditText = editText;
            mLimitLength = limitLength;
            mOnLimitLengthListener = onLimitLengthListener;
        }

        /**
         * Delegates to the checking constructor with no listener, then overrides the counting
         * mode.
         */
        public AutoLimitLengthTextWatcher(EditText editText, int limitLength, boolean isDiff) {
            this(editText, limitLength, null);
            this.isDiff = isDiff;
        }

        public AutoLimitLengthTextWatcher(EditText editText, int limitLength, boolean isDiff, OnLimitLengthListener onLimitLengthListener) {
            if (editText == null) {
                throw new IllegalArgumentException("EditText is null!");
            }

            if (limitLength < 1) {
                throw new IllegalArgumentException("limitLength must be >= 1 !");
            }
            mEditText = editText;
            mLimitLength = limitLength;
            mOnLimitLengthListener = onLimitLengthListener;
            this.isDiff = isDiff;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Detached while trimming because onKeyDown and setText change the text again, which
            // would re-enter this method. It is reattached before the listener is told.
            mEditText.removeTextChangedListener(this);
            String str = editable.toString();
            //超出长度
            int sb = calculateLength(str, isDiff) - mLimitLength;
            if (sb > 0) {
                if (sb <= 10) {//当前字符数超出限制最大长度的10位以内，使用回退功能删除字符
                    // Simulated delete presses remove characters at the cursor, so a small overrun
                    // loses the just-typed text rather than the end of the field.
                    while (calculateLength(editable.toString(), isDiff) > mLimitLength) {
                        int lengthBefore = editable.length();
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                        if (editable.length() == lengthBefore) {
                            // Nothing could be removed at the cursor, so cut from the end instead.
                            str = limitString(editable.toString(), mLimitLength, isDiff);
                            mEditText.setText(str);
                            mEditText.setSelection(str.length());
                            break;
                        }
                    }
                    // Collapses any selection onto its end after the deletes.
                    mEditText.setSelection(mEditText.getSelectionEnd());
                } else {//当前字符数超出限制最大长度的10位以上，使用字符截取功能删除字符
                    // Larger overruns, such as a paste, are cut from the end, and the cursor is
                    // placed after the kept text.
                    str = limitString(str, mLimitLength, isDiff);
                    mEditText.setText(str);
                    mEditText.setSelection(str.length());
                }
            }
            mEditText.addTextChangedListener(this);
            if (mOnLimitLengthListener != null) {
                // Called after every edit, not only when trimming. Example with limit 10, isDiff
                // on and text "ab中": the weight is 4, so the rest is 6.
                mOnLimitLengthListener.limit(mLimitLength, mLimitLength - getInputCount());
            }
        }

        private int getInputCount() {
            return calculateLength(mEditText.getText().toString(), isDiff);
        }
    }

    /**
     * Receives the limit and how much weight may still be entered, both measured in the watcher's
     * counting mode.
     */
    public interface OnLimitLengthListener {
        void limit(long limitLength, long restInputLength);
    }
}
