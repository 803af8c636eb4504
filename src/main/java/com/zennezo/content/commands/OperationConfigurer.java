/*
 * Adds one column value to an operation builder, so callers need not know whether it is a literal
 * or a back reference.
 */
package com.zennezo.content.commands;

import android.content.ContentProviderOperation;

public interface OperationConfigurer {
    void configure(ContentProviderOperation.Builder builder);
}
