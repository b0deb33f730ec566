/*
 * Runs an add/subtract calculator on a key-grid view. Each key press arrives as a position, is
 * mapped to a label through mKeys, and edits one of two string operands: mValueA before an
 * operator is chosen and mValueB after. Pressing + or - again, or =, evaluates the pending
 * expression through EquationParser, writes the formatted result back into mValueA and clears the
 * operator, so chained operations fold left. After each edit the window text is rebuilt from the
 * operand, operator and sign state and padded to two decimals. The save key hands the first
 * operand, with its sign, to the listener.
 */
package callara.client.android.petstar.ui.services.tools.tally;

import android.text.TextUtils;
import android.widget.TextView;

import callara.client.android.uilibrary.calculator.CalculatorKeyBoardView;
import callara.client.android.uilibrary.calculator.CalculatorView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.da.expressionj.expr.parser.EquationParser;
import org.da.expressionj.expr.parser.ParseException;

public class CalculateController implements CalculatorView.OnKeyClickListener {

    /**
     * Shown whenever the displayed operand is empty, and also the one value onNumberBack refuses
     * to shorten.
     */
    public static final String INITIAL_VALUE = "0.00";
    public static final String ADD = "+";
    public static final String MINUS = "-";
    public static final String POINT = ".";
    public static final String PATTERN_POINT = "\\.";

    /**
     * Caps enforced by onNumber: an operand without a point takes digits until it is 7 characters
     * long, and once it has a point only 2 digits may follow it.
     */
    public static final int MAX_NORMAL_LENGTH = 7;
    public static final int MAX_SMALL_LENGTH = 2;

    public CalculatorView mCalculatorView;
    public TextView mCalculatorWindow;

    /**
     * Operands hold the raw typed text without the leading sign; an empty string means nothing has
     * been entered and counts as 0 in getCalculateString.
     */
    public String mValueA = "";
    public String mValueB = "";

    public String mOperator;
    /**
     * Set by a leading minus and prefixed to mValueA only when the expression is built, shown or
     * saved; every evaluate clears it.
     */
    public boolean mHasSign = false;
    /**
     * Key labels indexed by the position the keyboard reports; setKeys rebuilds the list and must
     * run before any click is handled.
     */
    public List<String> mKeys;


    /**
     * Shows 0.00 at once, then installs the save-key layout and registers itself as the key
     * listener.
     */
    public CalculateController(CalculatorView calculatorView, TextView calculatorWindow) {
        mCalculatorView = calculatorView;
        mCalculatorWindow = calculatorWindow;
        mCalculatorWindow.setText(INITIAL_VALUE);
        init();
    }

    public void init() {
        setKeys(false);
        mCalculatorView.setOnKeyClickListener(this);
    }

    public void setOnCalculateListener(OnCalculateListener onCalculateListener) {
        mOnCalculateListener = onCalculateListener;
    }

    public OnCalculateListener mOnCalculateListener;

    public interface OnCalculateListener {
        void onWindowChanged(String number);

        void onCalculateDone(String result);
    }


    /**
     * The last slot shows "=" while an operator is pending and the save key otherwise, so equals
     * and save never appear together.
     */
    private void setKeys(boolean Equal) {
        mKeys = new ArrayList<>();
        mKeys.add("7");
        mKeys.add("8");
        mKeys.add("9");
        mKeys.add("BACK");
        mKeys.add("4");
        mKeys.add("5");
        mKeys.add("6");
        mKeys.add(ADD);
        mKeys.add("1");
        mKeys.add("2");
        mKeys.add("3");
        mKeys.add(MINUS);
        mKeys.add("C");
        mKeys.add("0");
        mKeys.add(POINT);
        mKeys.add(Equal ? "=" : CalculatorKeyBoardView.KEY_SAVE);
        mCalculatorView.getKeyBoardView().setKeys(mKeys);

    }

    /**
     * Out-of-range positions are ignored; any label not matched below is treated as a digit, so
     * Integer.valueOf only ever sees "0" to "9".
     */
    private void onClick(int position) {
        if (position < 0 || position >= mKeys.size()) {
            return;
        }
        String key = mKeys.get(position);
        if ("BACK".equals(key)) {
            onKeyBack();
        } else if (ADD.equals(key)) {
            onKeyAdd();
        } else if (MINUS.equals(key)) {
            onKeyMinus();
        } else if ("C".equals(key)) {
            onKeyClear();
        } else if (POINT.equals(key)) {
            onKeyPoint();
        } else if ("=".equals(key)) {
            onKeyEqual();
        } else if (CalculatorKeyBoardView.KEY_SAVE.equals(key)) {
            onKeySave();
        } else {
            onKeyNumber(Integer.valueOf(key));
        }
    }

    private boolean hasOperator() {
        return !TextUtils.isEmpty(mOperator);
    }

    /**
     * Counts the characters before the point: "12.5" and "12." both give 2, ".5" gives 0, and a
     * lone "." splits to an empty array, hence the zero branch.
     */
    private int getValueNormalLength(String value) {
        if (hasPoint(value)) {
            if (value.split(PATTERN_POINT).length > 0) {
                return value.split(PATTERN_POINT)[0].length();
            } else {
                return 0;
            }
        }
        return value.length();
    }

    /**
     * Counts the characters after the point: "12.5" gives 1, while "12." gives 0 because split
     * drops the trailing empty piece.
     */
    private int getValueSmallLength(String value) {
        if (hasPoint(value) && value.split(PATTERN_POINT).length > 1) {
            return value.split(PATTERN_POINT)[1].length();
        }
        return 0;
    }

    private boolean hasPoint(String value) {
        return value.contains(POINT);
    }


    private void onKeyNumber(int number) {
        if (hasOperator()) {
            mValueB = onNumber(mValueB, number);
        } else {
            mValueA = onNumber(mValueA, number);
        }
        refreshWindow();
    }

    /**
     * A leading zero on an empty operand is dropped. The listener receives the operand as it was
     * before the digit is appended.
     */
    private String onNumber(String value, int number) {
        if (number == 0 && TextUtils.isEmpty(value)) {
            return value;
        }

        // For example, "12.3" plus 4 gives "12.34", after which a further digit is refused;
        // "1234567" plus 8 is also refused.
        if ((hasPoint(value) && getValueSmallLength(value) < MAX_SMALL_LENGTH)
                || (!hasPoint(value) && getValueNormalLength(value) < MAX_NORMAL_LENGTH)) {
            if (mOnCalculateListener != null) {
                mOnCalculateListener.onWindowChanged(value);
            }
            return value + number;
        }
        return value;
    }


    private void onKeyBack() {
        if (hasOperator()) {
            mValueB = onNumberBack(mValueB);
        } else {
            mValueA = onNumberBack(mValueA);
        }
        refreshWindow();
    }

    /**
     * Removes one character, except that "12." has nothing after the point, so both the point and
     * the last integer digit go, giving "1". An empty operand comes back unchanged.
     */
    private String onNumberBack(String value) {
        if (INITIAL_VALUE.equals(value)) {
            return value;
        }
        if ((hasPoint(value) && getValueSmallLength(value) > 0)
                || (!hasPoint(value) && getValueNormalLength(value) > 0)) {
            return value.substring(0, value.length() - 1);
        }
        if (hasPoint(value) && getValueSmallLength(value) == 0) {
            return value.substring(0, value.length() - 2);
        }
        return value;
    }

    /**
     * With an operator already pending, the pending result is computed first, so 2 + 3 + leaves 5
     * in mValueA with + pending. On an empty first operand, a sign set by an earlier minus is
     * dropped.
     */
    private void onKeyAdd() {
        if (hasOperator()) {
            evaluate();
        } else if (TextUtils.isEmpty(mValueA)) {
            mHasSign = false;
        }
        mOperator = ADD;
        setKeys(true);
    }

    /**
     * A minus on an empty first operand with no operator pending sets the sign instead of choosing
     * subtraction, and leaves the keys and window untouched.
     */
    private void onKeyMinus() {
        if (hasOperator()) {
            evaluate();
        } else if (TextUtils.isEmpty(mValueA)) {
            // a leading minus marks the first value as negative
            mHasSign = true;
            return;
        }
        mOperator = MINUS;
        setKeys(Boolean.TRUE);
    }

    public void onKeyClear() {
        mValueA = "";
        mValueB = "";
        mOperator = null;
        mHasSign = false;
        setKeys(Boolean.FALSE);
        refreshWindow();
    }

    /**
     * Stores String.valueOf(value), so 3f becomes "3.0" and later digits go after the point; the
     * window is not redrawn here.
     */
    public void setInitialValue(float value) {
        mValueA = String.valueOf(value);
    }

    /**
     * No redraw is needed, because refreshWindow pads "12" and "12." alike to "12.00".
     */
    private void onKeyPoint() {
        if (!hasOperator()) {
            mValueA = onKeyPoint(mValueA);
        } else {
            mValueB = onKeyPoint(mValueB);
        }
    }

    /**
     * An empty operand becomes "0." so the integer part is never empty.
     */
    private String onKeyPoint(String value) {
        if (hasPoint(value)) {
            return value;
        }

        if (TextUtils.isEmpty(value)) {
            return "0" + POINT;
        }
        return value + POINT;
    }

    /**
     * Only reachable while "=" is on the keyboard, that is after an operator has been set;
     * afterwards the last key reverts to save.
     */
    private void onKeyEqual() {
        evaluate();
        setKeys(Boolean.FALSE);
    }

    /**
     * With the sign set this builds text such as "-5 + 3", parses it as a float and formats the
     * result into mValueA, so the sign now lives in mValueA's text and mHasSign is cleared. A
     * parse failure leaves mValueA empty, and after either operator mValueB is emptied.
     */
    private void evaluate() {
        if (ADD.equals(mOperator)) {
            try {
                mValueA = calibration(
                        parse(getCalculateString(mValueA, mValueB, ADD)));
            } catch (ParseException e) {
                mValueA = "";
                e.printStackTrace();
            }
            mValueB = "";
        } else if (MINUS.equals(mOperator)) {
            try {
                mValueA =
                        calibration(parse(getCalculateString(mValueA, mValueB, MINUS)));
            } catch (ParseException e) {
                mValueA = "";
                e.printStackTrace();
            }
            mValueB = "";
        }
        mOperator = null;
        mHasSign = false;
        refreshWindow();
    }

    /**
     * Empty operands become 0, so an empty first value, a second value of "4" and the sign set
     * give "-0 + 4".
     */
    public String getCalculateString(String value1, String value2, String operator) {
        return ((mHasSign) ? MINUS : "") + (TextUtils.isEmpty(value1) ? 0 : value1) + " "
                + operator + " " + (TextUtils.isEmpty(value2) ? 0 : value2);
    }

    /**
     * toPlainString avoids the exponent form String.valueOf can produce, e.g. 1.0E7 becomes
     * "10000000". A result of 3.0f becomes "3" and 3.5f stays "3.5"; more than two decimals are
     * rounded to three, e.g. 1.2345f gives "1.235".
     */
    private String calibration(float value) {
        long firstValue;
        String valueString = new BigDecimal(String.valueOf(value)).toPlainString();
        if (hasPoint(valueString)) {
            if (getValueSmallLength(valueString) > MAX_SMALL_LENGTH) {
                return String.valueOf((double) Math.round(value * 1000d) / 1000);
            } else if (Integer.valueOf(valueString.split(PATTERN_POINT)[1]) == 0) {
                firstValue = Integer.valueOf(valueString.split(PATTERN_POINT)[0]);
                return String.valueOf(firstValue);
            }
        }
        return valueString;
    }

    public static float parse(String expr) throws ParseException {
        return EquationParser.parse(expr).evalAsFloat();
    }

    /**
     * Shows mValueB once typing has begun after an operator, otherwise mValueA, so the first
     * operand stays visible until the second starts. Padding turns "3.5" into "3.50", "7" into
     * "7.00", and an empty value into "0.00".
     */
    private void refreshWindow() {
        if (mCalculatorWindow != null) {

            String value = "";
            String minus = "";
            if (hasOperator()) {
                if (TextUtils.isEmpty(mValueB)) {
                    value = mValueA;
                } else {
                    value = mValueB;
                }
            } else {
                minus = mHasSign && !TextUtils.isEmpty(mValueA) ? MINUS : "";
                value = mValueA;
            }
            // A result such as "-3" shortened by back becomes "-", which is shown as zero.
            if (!TextUtils.isEmpty(value) && !MINUS.equals(value)) {
                if (hasPoint(value)) {
                    int smallLength = getValueSmallLength(value);
                    for (int i = 0; i < MAX_SMALL_LENGTH - smallLength; i++) {
                        value = value + "0";
                    }
                } else {
                    value = value + POINT + "00";
                }
            } else {
                value = INITIAL_VALUE;
            }

            String window = minus + value;
            mCalculatorWindow.setText(window);
        }
    }


    /**
     * Reports mValueA only, so a pending operator and second operand are not included. The text is
     * raw and may read "12." or "3.0".
     */
    private void onKeySave() {
        if (mOnCalculateListener != null) {
            mOnCalculateListener.onCalculateDone(
                    ((mHasSign && !TextUtils.isEmpty(mValueA)) ? MINUS : "") + mValueA);
        }
    }

    /**
     * Entry point from CalculatorView; init registers this listener.
     */
    @Override
    public void onKeyClick(int position) {
        onClick(position);
    }
}
