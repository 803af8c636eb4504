/*
 * Fetches the reactions left on one piece of community content and returns them as a
 * ContentReactions parcelable. buildUrl forms a GET path from contentId, with a limit and an
 * optional reaction filter. processJsonResponse walks the reply object and hands the Reactions
 * array to parseReactions, which also works out how many reactions were left out. The result goes
 * into the bundle under REACTIONS_KEY with SUCCESS 200, and a parse failure writes ERROR 500
 * instead. The parcel constructor reads fields in the same order that writeToParcel writes them,
 * so the two must change together.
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
import app.feed.model.Author
import app.feed.model.ContentReaction
import app.feed.model.ContentReactions
import app.log.CrashLog
import app.proxy.reflect.BadgeResolver
import com.zennezo.utils.CommonUtils
import java.util.Objects
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class CommunityGetContentReactionsCommand : AccountCommand {
    val contentId: String?
    val reactionId: Int
    val limit: Int

    constructor(
        account: Account,
        contentId: String?,
        reactionId: Int,
        limit: Int,
    ) : super(account) {
        this.contentId = contentId
        this.reactionId = reactionId
        this.limit = limit
    }

    constructor(source: Parcel) : super(source) {
        contentId = source.readString()
        reactionId = source.readInt()
        limit =  source.readInt()
    }

    override fun processJsonResponse(id: Int, response: Response, entity: ResponseBody, bundle: Bundle) {
        val jr = JsonCommand.openJsonReader(entity)
        val reactionList = ContentReactions()
        try {
            jr.beginObject()
            while (jr.hasNext()) {
                when (jr.nextName()) {
                    "TotalCount" -> {
                        reactionList.totalCount = jr.nextInt()
                    }
                    "Reactions" -> {
                        // parseReactions uses the totalCount already read. The remaining count
                        // reflects TotalCount only when that key comes before Reactions in the
                        // reply; otherwise it sees whatever ContentReactions holds by default.
                        val d = parseReactions(jr, reactionList.totalCount)
                        if (d != null) {
                            reactionList.reactions = d.second
                            reactionList.remainingCount = d.first
                        } else {
                            // A null from parseReactions means it only peeked at a JSON null, so
                            // that token still has to be consumed here before the next name can be
                            // read.
                            jr.nextNull()
                        }
                    }
                    else -> {
                        jr.skipValue()
                    }
                }
            }
        } catch (re: IllegalStateException) {
            logFailure("Unable to parse reaction list response", re)
            ResultStatus.ERROR.writeToBundle(500, bundle)
            return
        } catch (ae: AssertionError) {
            logFailure("Unable to parse reaction list response", ae)
            ResultStatus.ERROR.writeToBundle(500, bundle)
            return
        } finally {
            // Runs on the early error returns as well as on success, so the reader is closed on
            // every path out of the try.
            CommonUtils.closeQuietly(jr)
        }
        bundle.putParcelable(REACTIONS_KEY, reactionList)
        ResultStatus.SUCCESS.writeToBundle(200, bundle)
    }

    override fun buildUrl(serverUri: Uri.Builder, requestBuilder: Request.Builder) {
        val url = serverUri.appendEncodedPath("Community/api/v3/content")
            .appendPath(contentId)
            .appendEncodedPath("reactions")
            .appendQueryParameter("limit", limit.toString())
        // Zero means no filter, so the reactionId parameter is left off; any other value is turned
        // into its request string by BadgeResolver.reactionIdOf.
        if (reactionId != 0) {
            url.appendQueryParameter("reactionId", BadgeResolver.reactionIdOf(reactionId))
        }
        requestBuilder.url(url.toString())
    }

    override fun isArchivable(): Boolean {
        return true
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        if (!super.equals(o)) return false
        val that = o as CommunityGetContentReactionsCommand
        // Only contentId is compared beyond the base class, so two commands for the same content
        // that differ only in reactionId or limit are equal and hash alike.
        return Objects.equals(contentId, that.contentId)
    }

    override fun hashCode(): Int {
        return Objects.hash(super.hashCode(), contentId)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(contentId)
        dest.writeInt(reactionId)
        dest.writeInt(limit)
    }

    companion object {
        @JvmField
        val REACTIONS_KEY = CrashLog.getClassName(CommunityGetContentReactionsCommand::class.java) +
                ".REACTED"

        @JvmField
        val CREATOR: Parcelable.Creator<CommunityGetContentReactionsCommand> = CommandParcelCreator(15)

        @JvmStatic
        fun parseReactions(
            reader: JsonReader,
            totalCount: Int,
        ): Pair<Int, ArrayList<ContentReaction>>? {
            // A JSON null is only peeked here, not consumed; the caller must read it.
            if (reader.peek() == JsonToken.NULL) {
                return null
            }

            val list = ArrayList<ContentReaction>()

            reader.beginArray()
            var count = 0
            var reactionId: Int = 0
            var created: Long = Long.MIN_VALUE
            var user: Author? = null
            while (reader.hasNext()) {
                reader.beginObject()
                // The fields are reset for each element, so a value from the previous reaction
                // never carries into one that omits it, and a missing CreateDate stays
                // Long.MIN_VALUE.
                reactionId = 0
                created = Long.MIN_VALUE
                user = null
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    when (name) {
                        "ReactionId" -> {
                            reactionId = BadgeResolver.resolveId(reader.nextString())
                        }
                        "CreateDate" -> {
                            created = reader.nextLong()
                        }
                        "Author" -> {
                            user = ResponseParsers.readUserSummary(reader)
                        }
                        else -> {
                            reader.skipValue()
                        }
                    }
                }
                // Entries whose ReactionId resolves to 0, or that have no Author, are dropped and
                // not counted.
                if (reactionId != 0 && user != null) {
                    list.add(ContentReaction(reactionId, created, user))
                    ++count
                }
                reader.endObject()
            }
            reader.endArray()

            // Remaining count is only reported above 400 reactions
            val newTotalCount = if (totalCount > 400) totalCount - count else 0
            // count holds only the kept entries. For example, TotalCount 450 with 20 kept entries
            // gives 430 remaining, while a TotalCount of 400 or less gives 0 whatever the list
            // size.
            return Pair(newTotalCount, list)
        }
    }
}
