/*
 * Four fixed PolymorphicKindBase constants, A through D, each created once when the class loads
 * and all built with the same id 24.
 */
package app.metadata;

@SuppressWarnings("unused")
public final class PolymorphicKindGroup extends PolymorphicKindBase {
    public static final PolymorphicKindGroup POLYMORPHIC_KIND_A = new PolymorphicKindGroup(24);
    public static final PolymorphicKindGroup POLYMORPHIC_KIND_B = new PolymorphicKindGroup(24);
    public static final PolymorphicKindGroup POLYMORPHIC_KIND_C = new PolymorphicKindGroup(24);
    public static final PolymorphicKindGroup POLYMORPHIC_KIND_D = new PolymorphicKindGroup(24);

    /**
     * The id goes through PolymorphicKindBase to SharedHelper without any check.
     */
    public PolymorphicKindGroup(int id) {
        super(id);
    }
}
