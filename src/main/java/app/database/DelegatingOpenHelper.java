/*
 * Abstract type that is both a SupportOpenHelper and a DelegateProvider, with no members of its
 * own.
 */
package app.database;

import app.sqlite.SupportOpenHelper;

public abstract class DelegatingOpenHelper
    implements SupportOpenHelper, DelegateProvider
{
}
