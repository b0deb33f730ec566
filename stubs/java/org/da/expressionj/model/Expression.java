// Stand-in for the expressionj library (not served by any registry): a parsed expression.
package org.da.expressionj.model;

public interface Expression {
    float evalAsFloat();
}
