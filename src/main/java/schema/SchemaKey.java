package schema;

/**
 * A key of the per-descriptor caches (AuthTokenProvider.get): each instance stands for one kind of
 * cached value and is compared by identity.
 */
public final class SchemaKey {
}
