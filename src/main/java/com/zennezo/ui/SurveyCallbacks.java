/*
 * An empty interface: it declares no methods, so implementing it adds no obligations.
 */
package com.zennezo.ui;

public interface SurveyCallbacks {
}
