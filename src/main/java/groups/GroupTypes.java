package groups;

import android.text.TextUtils;

import com.zennezo.content.model.community.GroupTypeUtils;

/**
 * A community group type's code (1 board, 2 group, 3 ruby group, 4 unknown) under the names the
 * community API reads and writes ("Board", "Group", "RubyGroup"), as GroupTypeUtils names them.
 * Parcels and the database keep the codec's names instead (app.feed.model.GroupTypeCodec).
 */
public final class GroupTypes {

    private GroupTypes() {
    }

    /**
     * The code of an API type name. As GroupTypeUtils.parseType: a missing name is the old ruby
     * group (3), an unknown one 4.
     */
    public static int groupTypeOf(String name) {
        if (TextUtils.isEmpty(name)) {
            return 3;
        }
        switch (name) {
            case GroupTypeUtils.BOARD:
                return 1;
            case GroupTypeUtils.GROUP_LITHIUM:
                return 2;
            case GroupTypeUtils.GROUP_RUBY:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * The API name of a code; any code that is no known type is sent as "Unknown".
     */
    public static String groupTypeName(int type) {
        switch (type) {
            case 1:
                return GroupTypeUtils.BOARD;
            case 2:
                return GroupTypeUtils.GROUP_LITHIUM;
            case 3:
                return GroupTypeUtils.GROUP_RUBY;
            default:
                return GroupTypeUtils.VIRTUAL_UNKNOWN;
        }
    }
}
