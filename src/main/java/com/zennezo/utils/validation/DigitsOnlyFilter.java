/*
 * Keeps only characters that Character.isDigit accepts, which includes digits of non-Latin
 * scripts.
 */
package com.zennezo.utils.validation;

public class DigitsOnlyFilter extends AllowedCharacterFilter {

    @Override
    public boolean isAllowed(char character) {
        return Character.isDigit(character);
    }
}
