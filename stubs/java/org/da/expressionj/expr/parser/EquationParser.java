// Stand-in for the expressionj library (not served by any registry): a small parser and evaluator
// for arithmetic on decimal numbers, as the tally calculator sends it ("-5 + 3.25", "12. - 0"):
// + - * / with the usual precedence, unary signs, parentheses and blanks. Values are computed in
// double precision.
package org.da.expressionj.expr.parser;

import org.da.expressionj.model.Expression;

public class EquationParser {
    private final String mText;
    private int mPos;

    private EquationParser(String text) {
        mText = text;
    }

    /**
     * Variables and function names are rejected here with a ParseException, and the value is fixed
     * once at parse time, unlike expressionj, whose parsed expressions keep named variables that
     * can be set before each evaluation.
     */
    public static Expression parse(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("no expression");
        }
        EquationParser parser = new EquationParser(text);
        final double value = parser.sum();
        parser.skipBlanks();
        if (parser.mPos < text.length()) {
            throw new ParseException("unexpected '" + text.charAt(parser.mPos) + "' at " + parser.mPos);
        }
        return new Expression() {
            @Override
            public float evalAsFloat() {
                return (float) value;
            }
        };
    }

    private double sum() throws ParseException {
        double value = product();
        while (true) {
            if (take('+')) {
                value += product();
            } else if (take('-')) {
                value -= product();
            } else {
                return value;
            }
        }
    }

    private double product() throws ParseException {
        double value = factor();
        while (true) {
            if (take('*')) {
                value *= factor();
            } else if (take('/')) {
                value /= factor();
            } else {
                return value;
            }
        }
    }

    private double factor() throws ParseException {
        if (take('+')) {
            return factor();
        }
        if (take('-')) {
            return -factor();
        }
        if (take('(')) {
            double value = sum();
            if (!take(')')) {
                throw new ParseException("missing ')' at " + mPos);
            }
            return value;
        }
        return number();
    }

    private double number() throws ParseException {
        skipBlanks();
        int start = mPos;
        boolean digits = false;
        while (mPos < mText.length() && Character.isDigit(mText.charAt(mPos))) {
            mPos++;
            digits = true;
        }
        if (mPos < mText.length() && mText.charAt(mPos) == '.') {
            mPos++;
            while (mPos < mText.length() && Character.isDigit(mText.charAt(mPos))) {
                mPos++;
                digits = true;
            }
        }
        if (!digits) {
            throw new ParseException("number expected at " + start);
        }
        return Double.parseDouble(mText.substring(start, mPos));
    }

    private boolean take(char c) {
        skipBlanks();
        if (mPos < mText.length() && mText.charAt(mPos) == c) {
            mPos++;
            return true;
        }
        return false;
    }

    private void skipBlanks() {
        while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
            mPos++;
        }
    }
}
