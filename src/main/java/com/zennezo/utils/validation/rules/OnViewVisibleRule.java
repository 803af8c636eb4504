package com.zennezo.utils.validation.rules;

import com.zennezo.utils.validation.Rule;
import com.zennezo.utils.validation.RuleSet;
import com.zennezo.utils.validation.VerifiableField;

/**
 * Helper class that applies rules set only when target's view visible.
 */
public class OnViewVisibleRule extends RuleSet {

    public OnViewVisibleRule(Rule... rules) {
        super(rules);
    }

    @Override
    public boolean apply(VerifiableField targetField) {
        // isShown needs the view and all its ancestors visible. Hidden fields always pass, so they
        // never block validation.
        if (targetField.getView().isShown()) {
            return super.apply(targetField);
        }
        return true;
    }

}
