/*
 * Formats an EditText's input as a mobile number in 3-4-4 groups separated by spaces, e.g.
 * "13812345678" becomes "138 1234 5678", and keeps the cursor after the same digit.
 * beforeTextChanged records the old length and space count, onTextChanged copies the new text into
 * buffer and decides whether to reformat, and afterTextChanged rebuilds the spacing and writes it
 * back. Subclasses can hook each stage through the empty phoneNum methods, which run first.
 */
package callara.client.android.uilibrary.publicview;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public class MobileTextWatcher implements TextWatcher{
    private EditText mEditText;
    // 监听前的文本长度
    private int beforeTextLength = 0;
    // 监听后的文本长度
    private int onTextLength = 0;
    /**
     * Set only when the length changed, the text is longer than 3 and no reformat is in progress;
     * setText in afterTextChanged re-enters this watcher with the flag still true, so the nested
     * pass resets it and does not reformat again.
     */
    private boolean isChanged = false;

    private int location = 0;// 记录光标的位置
    private char[] tempChar = null;
    /**
     * Holds the text being reformatted; it is cleared in beforeTextChanged and filled in
     * onTextChanged, so the callbacks must run in that order.
     */
    private StringBuffer buffer = new StringBuffer();
    private int konggeNumberB = 0;// 空格数

    public MobileTextWatcher(EditText mEditText) {
        this.mEditText = mEditText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        phoneNumBeforeTextChanged(s, start, count, after);

        beforeTextLength = s.length();
        if (buffer.length() > 0) {
            buffer.delete(0, buffer.length());
        }
        konggeNumberB = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') {
                konggeNumberB++;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        phoneNumOnTextChanged(s, start, before, count);

        onTextLength = s.length();
        buffer.append(s.toString());
        if (onTextLength != beforeTextLength) {
            if (onTextLength > 3 && !isChanged) {
                isChanged = true;
            } else {
                isChanged = false;
            }
        } else {
            isChanged = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        phoneNumAfterTextChanged(s);

        if (isChanged) {

            // Digits rather than positions are counted before the cursor, so the cursor can be put
            // back after the same digit once spaces move.
            location = mEditText.getSelectionEnd();
            // 记录光标前的非空格字符数
            int digitsBefore = 0;
            for (int i = 0; i < location && i < buffer.length(); i++) {
                if (buffer.charAt(i) != ' ') {
                    digitsBefore++;
                }
            }
            // 去掉输入内容中的空格
            for (int i = 0; i < buffer.length();) {
                if (buffer.charAt(i) == ' ') {
                    buffer.deleteCharAt(i);
                } else {
                    i++;
                }
            }

            int index = 0;
            int konggeNumberC = 0;
            // Spaces go at index 3 and then 8, which after the first insert falls after the
            // seventh digit; text of 3 characters or fewer gets none.
            while (index < buffer.length()) {
                // 在第3、8位插入空格，按手机号3-4-4分组
                if (index == 3) {
                    buffer.insert(index, ' ');
                    konggeNumberC++;
                }
                if (index == 8) {
                    buffer.insert(index, ' ');
                    konggeNumberC++;
                }
                index++;
            }

            // Moves the cursor past spaces inserted before it. For example, "138" becoming "1381" adds one
            // space, so the cursor goes from 4 to 5.
            if (konggeNumberC > konggeNumberB) {
                // 增加空格时，光标移到原光标前的字符之后
                location = 0;
                for (int n = 0; location < buffer.length() && n < digitsBefore; location++) {
                    if (buffer.charAt(location) != ' ') {
                        n++;
                    }
                }
            }

            tempChar = new char[buffer.length()];
            buffer.getChars(0, buffer.length(), tempChar, 0);
            String str = buffer.toString();
            // 限制光标位置在文本范围内
            if (location > str.length()) {
                location = str.length();
            } else if (location < 0) {
                location = 0;
            }

            mEditText.setText(str);
            Editable etable = mEditText.getText();
            try {
                // Any exception from setting the selection is only printed, leaving the cursor
                // where setText put it.
                Selection.setSelection(etable, location);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isChanged = false;
        }

    }

    public void phoneNumBeforeTextChanged(CharSequence s, int start, int count, int after){}

    public void phoneNumOnTextChanged(CharSequence s, int start, int before, int count){}

    public void phoneNumAfterTextChanged(Editable s){}

}
