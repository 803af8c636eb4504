/*
 * Two fixed EnumKindBase constants; both are built with id 24, so they are separate objects
 * sharing one id.
 */
package app.metadata;

@SuppressWarnings("unused")
public final class EnumKindGroup extends EnumKindBase {
    public static final EnumKindGroup ENUM_KIND_A = new EnumKindGroup(24);
    public static final EnumKindGroup ENUM_KIND_B = new EnumKindGroup(24);

    public EnumKindGroup(int id) {
        super(id);
    }
}
