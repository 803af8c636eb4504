/*
 * An immutable symptom with its id, name and category id.
 */
package com.zennezo.ui.feeding

data class Symptom(
	val id: Int,
	val name: String,
	val categoryId: Int,
)
