package com.zennezo.utils;

/**
 * Defines a provider of "trying to conceive" information.
 */
public interface TTCInfoProvider extends NativeArticleProvider {
    /**
     * Returns the conception type.
     * @return the conception type
     */
    int getConceptionType();
}
