/*
 * Pairs the recently logged symptoms with the full symptom list.
 */
package com.zennezo.ui.feeding

data class SymptomGroups(
	val recentlyLogged: List<Symptom>,
	val all: List<Symptom>,
)
