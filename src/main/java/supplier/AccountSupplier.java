package supplier;

/**
 * Supplies a value each time it is asked.
 */
public interface AccountSupplier {
    Object get();
}
