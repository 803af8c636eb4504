package com.zennezo.ui.feeding

import app.activity.JournalSymptomsEntry
import java.util.LinkedList

/**
 * Pairs a symptoms journal activity with its entries in list order.
 */
data class Content(val activity: JournalSymptomsEntry, val entries: LinkedList<JournalSymptomsEntry.Entry>)
