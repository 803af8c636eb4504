package helpers

import com.lansano.otpublishers.headless.cmp.d_2
import org.json.JSONObject

/**
 * Reads a consent group's display name from its JSON. CMP data names it "groupName", the older
 * data "GroupName", in the same way as the group id keys ("groupId" / "CustomGroupId").
 */
object GroupNameHelper {

    @JvmStatic
    fun groupName(group: JSONObject): String =
        if (d_2.a) group.getString("groupName") else group.getString("GroupName")
}
