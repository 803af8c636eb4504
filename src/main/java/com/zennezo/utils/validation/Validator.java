/*
 * Holds an ordered list of fields and checks them together, using the context given at
 * construction. By default validate runs every field's rules, so each field shows its own result.
 * It can instead stop at the first failure, or move focus to the first invalid field.
 */
package com.zennezo.utils.validation;

import android.content.Context;

import com.zennezo.utils.validation.rules.NotEmptyRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Validator {

    /**
     * This rule is used only by isEmpty.
     */
    public final NotEmptyRule notEmptyRule = new NotEmptyRule(0);
    public List<VerifiableField> fields;
    public final Context context;

    public Validator(Context context) {
        this.context = context;
        this.fields = new ArrayList<>();
    }

    public void add(VerifiableField field) {
        fields.add(field);
    }

    public void remove(VerifiableField field) {
        fields.remove(field);
    }

    public void clear() {
        fields.clear();
    }

    /**
     * Replaces the current list in place rather than appending to it.
     */
    public void set(VerifiableField... fields) {
        this.fields.clear();
        this.fields.addAll(Arrays.asList(fields));
    }

    public boolean validate() {
        return validate(false);
    }

    public boolean validate(boolean requestFocusOnInvalid) {
        return validate(requestFocusOnInvalid, false);
    }

    /**
     * Example: fields A valid, B invalid and C invalid, with (true, false). B gets focus, C is
     * still checked and shows its error without focus, and the result is false. With
     * applyFirstError set, the loop returns at B and C keeps whatever state it showed before.
     */
    public boolean validate(boolean requestFocusOnInvalid, boolean applyFirstError) {
        boolean result = true;
        if (fields != null) {
            for (VerifiableField field : fields) {
                // Null entries are skipped and count as valid.
                if (field != null && !field.validate(context)) {
                    // Focus goes only to the first invalid field
                    if (result && requestFocusOnInvalid) {
                        field.getView().requestFocus();
                    }
                    result = false;
                    if (applyFirstError) {
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns false as soon as one field passes the not-empty rule, so it is true only when every
     * field is empty, and also when the list is empty.
     */
    public boolean isEmpty() {
        for (VerifiableField field : fields) {
            if (notEmptyRule.apply(field)) {
                return false;
            }
        }
        return true;
    }

    public void resetAllErrors() {
        if (fields != null) {
            for (VerifiableField field : fields) {
                // Passes 0 as the rule id; every notifyFieldValid shown here ignores the id.
                field.notifyFieldValid(0);
            }
        }
    }
}
