/*
 * Combines rules into one that applies them in order. It notifies the field valid after each pass,
 * and at the first failure it notifies the field invalid with that rule's text and stops.
 */
package com.zennezo.utils.validation;

public class RuleSet extends Rule {
    public Rule[] rules;
    /**
     * Holds the text of the last failing rule. It is 0 before any failure, and a later passing run
     * does not clear it.
     */
    public int errorTextRes2;

    public RuleSet(Rule... rules) {
        super(-1);
        this.rules = rules;
    }

    @Override
    public boolean apply(VerifiableField field) {
        for (Rule rule : rules) {
            if (rule.apply(field)) {
                field.notifyFieldValid(-1);
            } else {
                errorTextRes2 = rule.getErrorText();
                field.notifyFieldInvalid(errorTextRes2);
                return false;
            }
        }
        return true;
    }

    @Override
    public int getErrorText() {
        return errorTextRes2;
    }
}
