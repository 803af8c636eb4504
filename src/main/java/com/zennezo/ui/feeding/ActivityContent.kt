package com.zennezo.ui.feeding

import app.activity.JournalSymptomsEntry
import java.util.LinkedList

/**
 * Pairs a symptoms journal activity with its related-content links in list order.
 */
data class ActivityContent(val activity: JournalSymptomsEntry, val entries: LinkedList<SymptomItem>)
