/*
 * Single-method interface that returns a SupportOpenHelper through getDelegate.
 */
package app.database;

import app.sqlite.SupportOpenHelper;

public interface DelegateProvider
{

    public abstract SupportOpenHelper getDelegate();
}
