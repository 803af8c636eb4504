/*
 * An untyped ArrayList subclass that adds no behavior of its own.
 */
package app.dispatch;

import java.util.ArrayList;

public final class CodecList extends ArrayList {
}
