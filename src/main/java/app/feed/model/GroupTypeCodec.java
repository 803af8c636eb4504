package app.feed.model;

/**
 * The names under which a community item's group type (1 board, 2 group, 3 ruby group,
 * 4 unknown; 0 for none) is kept in parcels, arguments and the local database, and back.
 */
public final class GroupTypeCodec {

    private static final String[] NAMES = {"BOARD", "GROUP", "RUBY_GROUP", "UNKNOWN"};

    private GroupTypeCodec() {
    }

    /**
     * The name of a group type; null for 0 (no type).
     *
     * @throws IllegalArgumentException for a code that is no group type
     */
    public static String encode(int type) {
        if (type == 0) {
            return null;
        }
        if (type < 1 || type > NAMES.length) {
            throw new IllegalArgumentException("No group type " + type);
        }
        return NAMES[type - 1];
    }

    /**
     * The group type of a name written by {@link #encode}.
     *
     * @throws IllegalArgumentException for a name that is no group type
     */
    public static int parse(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No group type " + name);
    }

    /**
     * As {@link #parse}, but a null name gives 0 (no type).
     */
    public static int decode(String name) {
        return name == null ? 0 : parse(name);
    }

    public static int fromName(String name) {
        return decode(name);
    }

    public static String nameOf(int type) {
        return encode(type);
    }

    public static String toName(int type) {
        return encode(type);
    }

    public static String toCode(int type) {
        return encode(type);
    }

    public static String fromCode(int type) {
        return encode(type);
    }

    public static String toGroupTypeName(int type) {
        return encode(type);
    }

    public static String toDisplayString(int type) {
        return type == 0 ? "null" : encode(type);
    }

    public static String toLabel(int type) {
        return toDisplayString(type);
    }
}
