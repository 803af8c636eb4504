/*
 * Holds one shared Instances object and one shared Helper, both created at class load.
 */
package app.holder;

public final class Instances {

    public static final Instances INSTANCE = new Instances();
    public static final Helper HELPER = new Helper();
}
