/*
 * Base for a step tagged with a version and table names, whose apply does nothing unless a
 * subclass such as UpgradeOperation overrides it.
 */
package app.sync2;

import android.content.Context;

public class Operation {
  public final int version;
  public final String[] tables;

  public Operation(int version, String... tables) {
    this.version = version;
    this.tables = tables;
  }

  public void apply(Context context) {
  }

  @Override
  public final String toString() {
    return "Operation version=" + version;
  }
}
