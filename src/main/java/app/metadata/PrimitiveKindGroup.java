/*
 * Nine fixed PrimitiveKindBase constants, A through I, each created once when the class loads and
 * each built with the same id 24.
 */
package app.metadata;

@SuppressWarnings("unused")
public final class PrimitiveKindGroup extends PrimitiveKindBase {
    /**
     * Every constant here shares id 24, so the id handed to SharedHelper does not by itself tell
     * one constant from another.
     */
    public static final PrimitiveKindGroup PRIMITIVE_KIND_A = new PrimitiveKindGroup(24);
    public static final PrimitiveKindGroup PRIMITIVE_KIND_B = new PrimitiveKindGroup(24);
    public static final PrimitiveKindGroup PRIMITIVE_KIND_C = new PrimitiveKindGroup(24);
    public static final PrimitiveKindGroup PRIMITIVE_KIND_D = new PrimitiveKindGroup(24);
    public static final PrimitiveKindGroup PRIMITIVE_KIND_E = new PrimitiveKindGroup(24);
    public static final PrimitiveKindGroup PRIMITIVE_KIND_F = new PrimitiveKindGroup(24);
    public static final PrimitiveKindGroup PRIMITIVE_KIND_G = new PrimitiveKindGroup(24);
    public static final PrimitiveKindGroup PRIMITIVE_KIND_H = new PrimitiveKindGroup(24);
    public static final PrimitiveKindGroup PRIMITIVE_KIND_I = new PrimitiveKindGroup(24);

    /**
     * Public, so callers can create further instances beyond the nine constants, with any id.
     */
    public PrimitiveKindGroup(int id) {
        super(id);
    }
}
