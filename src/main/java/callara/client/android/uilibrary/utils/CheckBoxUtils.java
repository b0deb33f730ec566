/*
 * Turns an array of check boxes into a single-choice group: each non-null box gets a listener that
 * shares the array. Checking one box unchecks and re-enables the others and disables the checked
 * one, so it cannot be tapped off again.
 */
package callara.client.android.uilibrary.utils;

import android.widget.CheckBox;
import android.widget.CompoundButton;

public class CheckBoxUtils {

    private CheckBoxUtils() {
    }

    public static void makeCheckBoxGroup(CheckBox[] checkBoxs, int checkedPosition) {
        // A position equal to or past the end throws, while a negative position is accepted and
        // checks nothing.
        if (checkBoxs == null || checkedPosition >= checkBoxs.length) {
            throw new IllegalArgumentException();
        }

        for (CheckBox checkBox : checkBoxs) {
            if (checkBox != null) {
                checkBox.setOnCheckedChangeListener(new CustomOnCheckedChangeListener(checkBoxs));
            }
        }

        // Checking only after the listeners are attached makes the group listener run and disable
        // this box. A null entry at this position throws a NullPointerException.
        if (checkedPosition >= 0 && checkedPosition < checkBoxs.length) {
            checkBoxs[checkedPosition].setChecked(true);
        }
    }

    private static class CustomOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private CheckBox[] mCheckBoxs;

        public CustomOnCheckedChangeListener(CheckBox[] checkBoxs) {
            mCheckBoxs = checkBoxs;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked && mCheckBoxs != null) {
                for (CheckBox checkBox : mCheckBoxs) {
                    if (checkBox != null && checkBox != buttonView) {
                        checkBox.setChecked(false);
                    }
                }

                for (CheckBox checkBox : mCheckBoxs) {
                    if (checkBox != null && checkBox != buttonView) {
                        checkBox.setEnabled(true);
                    } else if (checkBox != null) {
                        checkBox.setEnabled(false);
                    }
                }
            }
        }
    }
}
