/*
 * Shows up to three NumberPicker wheels side by side at equal width, all hidden until setPicker
 * fills them. The second wheel's options come from the first wheel's index into mOptions2, and the
 * third's from both indices into mOptions3. A user change on wheel 0 refills wheel 1 at index 0,
 * which in turn refills wheel 2; a change on wheel 1 refills wheel 2. A missing or empty option
 * list shows a single blank entry with value 0.
 */
package callara.client.android.uilibrary.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Collections;
import java.util.List;

/**
 * One to three linked wheels of text options: the second wheel shows the options belonging to
 * the first wheel's choice, the third those of the second's.
 */
public class CharacterPickerView extends LinearLayout {

    private final NumberPicker[] mWheels = new NumberPicker[3];
    private List<String> mOptions1 = Collections.emptyList();
    private List<List<String>> mOptions2;
    private List<List<List<String>>> mOptions3;

    public CharacterPickerView(Context context) {
        this(context, null);
    }

    public CharacterPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < mWheels.length; i++) {
            NumberPicker wheel = new NumberPicker(context);
            // Keeps the wheel's inner text field from taking focus, so the values cannot be typed
            // over.
            wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            // Scrolling stops at the first and last option instead of wrapping around.
            wheel.setWrapSelectorWheel(false);
            wheel.setVisibility(GONE);
            addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mWheels[i] = wheel;
        }
        mWheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateWheel2(0);
            }
        });
        mWheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateWheel3(0);
            }
        });
    }

    public void setPicker(List<String> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<String> options1, List<List<String>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<String> options1, List<List<String>> options2, List<List<List<String>>> options3) {
        mOptions1 = options1 == null ? Collections.<String>emptyList() : options1;
        mOptions2 = options2;
        mOptions3 = options3;
        setValues(mWheels[0], mOptions1, 0);
        mWheels[0].setVisibility(VISIBLE);
        // A wheel is shown only when its option list is non-null.
        mWheels[1].setVisibility(options2 == null ? GONE : VISIBLE);
        mWheels[2].setVisibility(options3 == null ? GONE : VISIBLE);
        updateWheel2(0);
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        // NumberPicker.setValue does not fire the change listener, so the dependent wheels are
        // refilled by hand here; wheel 2 must be set before wheel 3 reads its value.
        setValue(mWheels[0], option1);
        updateWheel2(option2);
        // updateWheel2 already reset wheel 3 to index 0; this pass refills it at the requested
        // index.
        updateWheel3(option3);
    }

    /**
     * The chosen index of each wheel in use.
     */
    public int[] getCurrentItems() {
        // The count follows the deepest option list given: three values when options3 is set, else
        // two when options2 is set, else one.
        int count = mOptions3 != null ? 3 : mOptions2 != null ? 2 : 1;
        int[] items = new int[count];
        for (int i = 0; i < count; i++) {
            items[i] = mWheels[i].getValue();
        }
        return items;
    }

    private void updateWheel2(int select) {
        if (mOptions2 == null) {
            return;
        }
        int index = mWheels[0].getValue();
        // An index beyond the end of mOptions2 gives null, which is shown as the blank entry.
        setValues(mWheels[1], index < mOptions2.size() ? mOptions2.get(index) : null, select);
        updateWheel3(0);
    }

    private void updateWheel3(int select) {
        if (mOptions3 == null) {
            return;
        }
        int option1 = mWheels[0].getValue();
        int option2 = mWheels[1].getValue();
        // Both indices are bounds-checked; if either is out of range, the wheel shows the blank
        // entry.
        List<String> values = option1 < mOptions3.size() && option2 < mOptions3.get(option1).size() ? mOptions3.get(option1).get(option2) : null;
        setValues(mWheels[2], values, select);
    }

    private static void setValues(NumberPicker wheel, List<String> values, int select) {
        // Displayed values must be cleared before the range shrinks below their count.
        wheel.setDisplayedValues(null);
        if (values == null || values.isEmpty()) {
            wheel.setMinValue(0);
            wheel.setMaxValue(0);
            wheel.setDisplayedValues(new String[]{""});
            return;
        }
        wheel.setMinValue(0);
        wheel.setMaxValue(values.size() - 1);
        wheel.setDisplayedValues(values.toArray(new String[0]));
        setValue(wheel, select);
    }

    private static void setValue(NumberPicker wheel, int value) {
        // Clamped to the wheel's range: with max 4, a value of 7 becomes 4 and -1 becomes 0.
        wheel.setValue(Math.max(wheel.getMinValue(), Math.min(wheel.getMaxValue(), value)));
    }
}
