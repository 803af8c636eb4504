/*
 * Stateless holder whose constructors do nothing; the int argument is ignored.
 */
package app.compare;

public class ComparatorHolder {

    public ComparatorHolder() {
    }

    public ComparatorHolder(int i) {
    }

}
