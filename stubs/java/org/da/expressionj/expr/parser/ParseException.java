// Stand-in for the expressionj library (not served by any registry): malformed expression text.
package org.da.expressionj.expr.parser;

public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
