/*
 * Wraps an Outcome through DelegatingOutcome and attaches a status code and a detail code to it.
 */
package com.zennezo.utils;

public class CodedResult extends DelegatingOutcome {

    public final int statusCode;
    public final int detailCode;

    public CodedResult(Outcome outcome, int code, int detailCode) {
        super(outcome);
        this.statusCode = code;
        this.detailCode = detailCode;
    }

}
