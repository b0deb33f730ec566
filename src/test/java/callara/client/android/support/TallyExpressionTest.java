package callara.client.android.support;

import org.da.expressionj.expr.parser.ParseException;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The tally calculator sends "[-]A op B" with blanks around the operator, where A and B are
 * amounts as typed (a trailing point allowed) and an empty operand counts as 0.
 */
public class TallyExpressionTest {

    @Test
    public void evaluatesWhatTheCalculatorSends() throws ParseException {
        assertEquals(15.5f, ExpressionJUtils.parse("12.25 + 3.25"), 0.0001f);
        assertEquals(-2.5f, ExpressionJUtils.parse("-5 + 2.5"), 0.0001f);
        assertEquals(12f, ExpressionJUtils.parse("12. - 0"), 0.0001f);
        assertEquals(-8.75f, ExpressionJUtils.parse("-3.5 - 5.25"), 0.0001f);
    }

    @Test(expected = ParseException.class)
    public void rejectsAMissingOperand() throws ParseException {
        ExpressionJUtils.parse("5 + ");
    }
}
