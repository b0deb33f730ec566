/*
 * Enforces a maximum length on a TopicEditText. After each change, a TextWatcher re-measures the
 * text against a limit widened by the field's topic tags. It trims any excess, either by simulated
 * backspaces or by cutting the end, and reports the limit and remaining count to an optional
 * listener. calculateLength does the measuring; in isDiff mode it counts ASCII characters as 1 and
 * all others as 2. The autoLimitLength helpers attach a watcher and keep it in the view's tag so
 * clearLimitLengthListener can detach it.
 */
package callara.client.android.petstar.ui.dynamic.moments.publish;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;

public class TopicEditTextUtil {

    public interface OnLimitLengthListener {
        void limit(long limitCount, long remainCount);
    }

    public static class AutoLimitLengthTextWatcher implements TextWatcher {
        private TopicEditText mEditText;
        private int mLimitLength;

        /**
         * Defaults to true, so the constructors without an isDiff argument weigh non-ASCII
         * characters double.
         */
        private boolean isDiff = true;

        private OnLimitLengthListener mOnLimitLengthListener;

        public AutoLimitLengthTextWatcher(TopicEditText editText, int limitLength, OnLimitLengthListener onLimitLengthListener) {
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

        public AutoLimitLengthTextWatcher(TopicEditText editText, int limitLength, boolean isDiff, OnLimitLengthListener onLimitLengthListener) {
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

        public AutoLimitLengthTextWatcher(TopicEditText editText, int limitLength) {
            this(editText, limitLength, null);
        }

        /**
         * Chains to the listener constructor with a null listener, then overrides isDiff.
         */
        public AutoLimitLengthTextWatcher(TopicEditText editText, int limitLength, boolean isDiff) {
            this(editText, limitLength, null);
            this.isDiff = isDiff;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Detached while trimming so the edits made here do not re-enter this method; it is
            // re-attached below.
            mEditText.removeTextChangedListener(this);

            String content = s.toString();
            // Adds back about each tag's own length, since getTopicTextCount halves and rounds up
            // and this doubles. Tags therefore barely use up the limit: a limit of 100 with a tag
            // count of 4 gives 108.
            int limitLengthValue = mLimitLength + mEditText.getTopicTextCount() * 2;
            // Excess over the limit, never negative; zero means no trimming.
            int current = Math.max(0, calculateLength(content, isDiff) - limitLengthValue);
            if (current > 0) {
                if (current <= 10) { // 输入的超出部分小于等于10个字符，每次减一个字符
                    // KEYCODE_DEL deletes before the cursor, so small overruns remove the
                    // characters just typed rather than the tail. The loop re-measures after each
                    // key.
                    while (calculateLength(s.toString(), isDiff) > limitLengthValue) {
                        int lengthBefore = s.length();
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                        if (s.length() == lengthBefore) {
                            // Nothing could be removed at the cursor, so cut from the end instead.
                            String finalContent = limitString(s.toString(), limitLengthValue, isDiff);
                            mEditText.setText(finalContent);
                            mEditText.setSelection(finalContent.length());
                            break;
                        }
                    }
                    // Re-applies the current end as the selection, collapsing any range.
                    mEditText.setSelection(mEditText.getSelectionEnd());
                } else { // 输入的超出部分大于10个字符，截取到指定长度
                    // Large overruns, such as a paste, are cut from the end of the text.
                    String finalContent = limitString(content, limitLengthValue, isDiff);
                    mEditText.setText(finalContent);
                    mEditText.setSelection(finalContent.length());
                }
            }

            mEditText.addTextChangedListener(this);

            if (mOnLimitLengthListener != null) {
                // Remaining is the limit minus the measured text; a limit of 108 with text
                // measuring 30 reports 78.
                mOnLimitLengthListener.limit(limitLengthValue, limitLengthValue - getInputCount());
            }
        }

        private int getInputCount() {
            return calculateLength(mEditText.getText().toString(), isDiff);
        }
    }

    /**
     * 字数自动限制
     *
     * @param limitLength 需要限制的长度
     */
    public static void autoLimitLength(TopicEditText editText, int limitLength) {
        AutoLimitLengthTextWatcher textWatcher = new AutoLimitLengthTextWatcher(editText, limitLength);
        // The view's tag holds the watcher so clearLimitLengthListener can find it. This
        // overwrites any earlier tag, so only the latest watcher is reachable.
        editText.setTag(textWatcher);
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * 字数自动限制
     *
     * @param limitLength          需要限制的长度
     * @param onLimitLengthListener 限制监听事件
     */
    public static void autoLimitLength(TopicEditText editText, int limitLength, OnLimitLengthListener onLimitLengthListener) {
        AutoLimitLengthTextWatcher textWatcher = new AutoLimitLengthTextWatcher(editText, limitLength, onLimitLengthListener);
        editText.setTag(textWatcher);
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * 字数自动限制
     *
     * @param limitLength 需要限制的长度
     */
    public static void autoLimitLength(TopicEditText editText, int limitLength, boolean isDiff) {
        AutoLimitLengthTextWatcher textWatcher = new AutoLimitLengthTextWatcher(editText, limitLength, isDiff);
        editText.setTag(textWatcher);
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * 字数自动限制
     *
     * @param limitLength          需要限制的长度
     * @param onLimitLengthListener 限制监听事件
     * @param isDiff                判断是否 中英文间区分
     */
    public static void autoLimitLength(TopicEditText editText, int limitLength, boolean isDiff, OnLimitLengthListener onLimitLengthListener) {
        AutoLimitLengthTextWatcher textWatcher = new AutoLimitLengthTextWatcher(editText, limitLength, isDiff, onLimitLengthListener);
        editText.setTag(textWatcher);
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * 清除字数限制监听器
     */
    public static void clearLimitLengthListener(TopicEditText editText) {
        // Does nothing unless the tag currently holds a watcher.
        if (editText.getTag() != null && editText.getTag() instanceof AutoLimitLengthTextWatcher) {
            editText.removeTextChangedListener((AutoLimitLengthTextWatcher) editText.getTag());
        }
    }

    /**
     * In isDiff mode "ab中" counts 1 + 1 + 2 = 4; without isDiff the result is the char count, 3. A
     * character outside the BMP is two non-ASCII chars and counts 4.
     */
    public static int calculateLength(String s, boolean isDiff) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }

        if (isDiff) {
            int charCount = 0;
            for (int i = 0; i < s.length(); ++i) {
                String c = s.substring(i, i + 1);
                if (c.length() == 1) {
                    if (isASCII(c.charAt(0))) {
                        charCount += 1;
                    } else {
                        charCount += 2;
                    }
                } else {
                    charCount += 2;
                }
            }
            return charCount;
        } else {
            return s.length();
        }
    }

    /**
     * Keeps the longest prefix whose measured length fits. In isDiff mode, "ab中" with limit 3
     * stops before 中, because the count would reach 4, and returns "ab".
     */
    public static String limitString(String s, int limitCount, boolean isDiff) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        if (isDiff) {
            StringBuilder finalContent = new StringBuilder();
            int inputCount = 0;
            for (int i = 0; i < s.length(); ++i) {
                String c = s.substring(i, i + 1);
                if (c.length() == 1) {
                    if (isASCII(c.charAt(0))) {
                        inputCount += 1;
                    } else {
                        inputCount += 2;
                    }
                } else {
                    inputCount += 2;
                }

                if (inputCount > limitCount) {
                    break;
                }

                finalContent.append(c);
            }
            return finalContent.toString();
        } else {
            // Plain mode keeps at most limitCount chars.
            return s.substring(0, Math.min(s.length(), limitCount));
        }
    }

    public static boolean isASCII(char c) {
        // Masking off the low 7 bits leaves zero only for code units 0 to 127.
        return (c & ~127) == 0;
    }


}
