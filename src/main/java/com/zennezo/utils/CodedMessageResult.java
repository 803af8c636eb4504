/*
 * A CodedResult that always passes 1 as its detail code and adds a title, a body and a notifyUser
 * flag to the wrapped Outcome.
 */
package com.zennezo.utils;

public final class CodedMessageResult extends CodedResult {

    public final boolean notifyUser;
    public final String title;
    public final String body;

    public CodedMessageResult(
            Outcome outcome, int code, boolean notifyUser, String title, String body) {
        super(outcome, code, 1);
        this.notifyUser = notifyUser;
        this.title = title;
        this.body = body;
    }

}
