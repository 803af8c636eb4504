/*
 * Callback through which an implementer is told whether its next button should be enabled.
 */
package com.zennezo.ui.survey;

public interface NextButtonUIBuilder {
    void setNextButtonEnabled(boolean enabled);
}
