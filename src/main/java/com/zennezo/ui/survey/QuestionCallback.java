/*
 * Marker interface that declares no methods.
 */
package com.zennezo.ui.survey;

public interface QuestionCallback {

}
