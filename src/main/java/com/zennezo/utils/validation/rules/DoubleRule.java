/*
 * Up to 12 digits plus optional one- or two-digit decimals; "" and ".5" match.
 */
package com.zennezo.utils.validation.rules;

public class DoubleRule extends RegexRule{

    public DoubleRule(int errorTextRes) {
        super("^[0-9]{0,12}(\\.[0-9]{1,2})?$", 0, errorTextRes);
    }
}
