/*
 * Abstract base type that declares no fields or methods of its own.
 */
package app.adapter2;

public abstract class BaseItem {

}
