/*
 * Asks the server which reaction one user left on each of a set of content items, and returns a
 * map from message id to reaction id. buildUrl POSTs the ids as numbers in a ContentIds array to
 * that user's get-reactions path. processJsonResponse first seeds the map with 0 for every
 * requested id through createReactionMap. It then lets parseReactionMap overwrite entries from the
 * reply, and publishReactions puts both the id list and the map into the bundle. Parse failures
 * write ERROR 500 and publish nothing.
 */
package app.community

import android.accounts.Account
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken
import app.bridge.status.ResultStatus
import app.feed.model.UserReactions
import app.proxy.reflect.BadgeResolver
import com.zennezo.utils.CommonUtils
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONObject
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody

class CommunityGetUserReactionsCommand : AccountCommand {
    val userId: Long
    val messageIds: ArrayList<String?>

    constructor(
        account: Account, userId: Long,
        messageIds: LinkedList<String?>
    ) : super(account) {
        this.userId = userId
        // Copied into an ArrayList because Bundle.putStringArrayList in publishReactions takes an
        // ArrayList.
        this.messageIds = ArrayList<String?>(messageIds)
    }

    constructor(source: Parcel) : super(source) {
        userId = source.readLong()
        // The non-null assertion throws if the parcel holds a null list in this position.
        messageIds = source.createStringArrayList()!!
    }

    override fun processJsonResponse(
        id: Int, response: Response, entity: ResponseBody,
        bundle: Bundle
    ) {
        var jr: JsonReader? = null
        try {
            jr = JsonCommand.openJsonReader(entity)
            val reactionsHolder = createReactionMap()
            parseReactionMap(jr, reactionsHolder)
            publishReactions(reactionsHolder, id, bundle)
        } catch (re: IllegalStateException) {
            logFailure("Unable to parse community response", re)
            ResultStatus.ERROR.writeToBundle(500, bundle)
        } catch (ae: AssertionError) {
            logFailure("Unable to parse community response", ae)
            ResultStatus.ERROR.writeToBundle(500, bundle)
        } finally {
            CommonUtils.closeQuietly(jr)
        }
    }

    override fun buildUrl(serverUri: Uri.Builder, requestBuilder: Request.Builder) {
        val requestBodyJSON = JSONObject()
        val array = JSONArray()
        for (id in messageIds) {
            // Each id must be a decimal long string; a null or non-numeric id makes parseLong
            // throw NumberFormatException while the request is being built.
            array.put(java.lang.Long.parseLong(id))
        }
        requestBodyJSON.put("ContentIds", array)
        val postJson = requestBodyJSON.toString()
        val url: String = serverUri.appendEncodedPath("Community/api/v3/users")
            .appendPath(userId.toString())
            .appendPath("get-reactions").toString()
        requestBuilder.url(url)
        requestBuilder.post(postJson.toRequestBody(JsonCommand.JSON_TYPE))
    }

    override fun isArchivable(): Boolean {
        return false
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        if (!super.equals(o)) return false

        val that = o as CommunityGetUserReactionsCommand

        // userId is not compared, so requests for different users over the same ids count as
        // equal.
        return messageIds == that.messageIds
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + messageIds.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeLong(userId.toLong())
        dest.writeStringList(messageIds)
    }

    fun createReactionMap(): UserReactions {
        val reactions = UserReactions()
        for (messageId in messageIds) {
            // 0 marks no reaction, and ids missing from the reply keep that value. A null id
            // throws here, and duplicate ids collapse into one key.
            reactions.reactionIds[messageId!!] = 0
        }
        return reactions
    }

    fun publishReactions(reactions: UserReactions?, id: Int, result: Bundle) {
        result.putStringArrayList(KEY_MESSAGE_IDS, messageIds)
        result.putParcelable(KEY_REACTIONS, reactions)
        // The status is written with the request id as its code, while the error paths write 500.
        ResultStatus.SUCCESS.writeToBundle(id, result)
    }

    companion object {
        /**
         * Both keys use the literal prefix CommunityGetReactionsCommand, not this class's name.
         */
        const val KEY_MESSAGE_IDS: String = ("CommunityGetReactionsCommand"
                + ".MESSAGE_IDS")
        const val KEY_REACTIONS: String = ("CommunityGetReactionsCommand"
                + ".USER_REACTIONS")

        @JvmField
        val CREATOR: Parcelable.Creator<CommunityGetUserReactionsCommand> =
            CommandParcelCreator(16)

        @JvmStatic
        fun parseReactionMap(reader: JsonReader, reactions: UserReactions) {
            // A null reply is consumed and leaves the seeded map unchanged.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                return
            }

            reader.beginObject()
            while (reader.hasNext()) {
                val reactionId = BadgeResolver.resolveId(reader.nextName())
                // The name is already read, so skipValue consumes its value. This skips the whole
                // entry for names that resolve to 0 and for null arrays.
                if ((reactionId == 0) || (reader.peek() == JsonToken.NULL)) {
                    reader.skipValue()
                    continue
                }
                reader.beginArray()
                while (reader.hasNext()) {
                    val messageId = reader.nextString()!!
                    // A later reaction key overwrites an earlier one for the same message id, and
                    // ids not in the request are added as new entries. For example, id 5 listed
                    // under two recognised keys ends with the second key's reaction id.
                    reactions.reactionIds[messageId] = reactionId
                }
                reader.endArray()
            }
            reader.endObject()
        }
    }
}
