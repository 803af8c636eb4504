/*
 * Asks the server for the current daily deals and turns the JSON reply into a list of Product
 * objects in the result bundle. createBody sends a DailyDealsQuery built from limit.
 * processJsonResponse opens a JsonReader on the response body and passes it to parseDeals. It then
 * writes a success status with the server's code, or an error status with 500 when parsing throws
 * IllegalStateException or AssertionError. parseDeals follows data.activeDeals and keeps only
 * deals with a SKU, name, purchase URL and retailer. Beyond the superclass, limit is the command's
 * only state: it is parcelled after the superclass fields and alone decides equality and hash
 * code.
 */
package app.time

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import com.zennezo.R
import com.zennezo.ui.ParcelableCreator
import com.zennezo.utils.CommonUtils
import app.community.AbstractJsonCommand
import app.community.JsonCommand
import app.helpers.ConfigHelpers
import app.dailydeals.CountdownTimer
import app.dailydeals.Product
import app.adapter.CommandRequest
import app.adapter.Present
import app.analytics.events.DelegatingHandler
import app.hooks.Hook
import okhttp3.Response
import okhttp3.ResponseBody
import app.holder.ImageTypes
import app.network2.NetworkMonitor
import app.graphql.operation.DailyDealsQuery
import app.bridge.status.ResultStatus
import app.sync2.ProviderUtils
import java.util.LinkedList

/**
 * Command for obtaining Daily Deals.
 */
class GetDailyDealsCommand : AbstractJsonCommand {
    /**
     * Builds a command with no account. The same limit goes into the query and sets the starting
     * capacity of the parsed list.
     */
    constructor(limit: Int) : super(null as Account?) {
        this.limit = limit
    }

    /**
     * The superclass reads its own fields first, so limit has to be read last, in the same order
     * writeToParcel writes it.
     */
    constructor(parcel: Parcel) : super(parcel) {
        limit = parcel.readInt()
    }

    /**
     * The deal count sent in the query. parseDeals uses it only as the list's initial capacity and
     * keeps every valid deal the reply contains, even beyond limit.
     */
    val limit: Int
    override fun getUrlResId(): Int {
        return R.string.template_cmd_get_daily_deals_url
    }

    override fun processJsonResponse(
        statusCode: Int, response: Response,
        entity: ResponseBody, bundle: Bundle
    ) {
        // Declared outside the try so the finally block can close the reader whether parsing
        // succeeds or throws.
        var reader: JsonReader? = null
        try {
            reader = JsonCommand.openJsonReader(entity)
            // Consumers must read the product list under this exact key, which is the only place
            // the parsed deals are stored.
            bundle.putParcelableArrayList("GetDailyDealsCommand.EXTRA_PRODUCTS", parseDeals(reader))
            // On success the status keeps the server's own status code instead of a fixed value.
            ResultStatus.SUCCESS.writeToBundle(statusCode, bundle)
        } catch (ex: IllegalStateException) {
            logFailure("Unable to parse Daily Deals response", ex)
            ResultStatus.ERROR.writeToBundle(500, bundle)
        } catch (ex: AssertionError) {
            logFailure("Unable to parse Daily Deals response", ex)
            ResultStatus.ERROR.writeToBundle(500, bundle)
        } finally {
            // Runs on every path, so the reader opened on the response body is released even after
            // a parse failure.
            CommonUtils.closeQuietly(reader)
        }
    }

    override fun createHandler(): Hook {
        return ConfigHelpers.buildDecoderChain(
            256,
            DelegatingHandler(this, 4)
        )
    }

    /**
     * The request body is the daily deals GraphQL query, with limit wrapped in Present.
     */
    override fun createBody(): CommandRequest {
        return DailyDealsQuery(Present(limit))
    }

    /**
     * Expects the shape {"data": {"activeDeals": [ {deal}, ... ]}}. At every level, an unknown key
     * is skipped with skipValue and a null value is consumed without being parsed, so extra server
     * fields do not disturb the reader's position. The returned list holds only the deals that
     * passed the completeness check, in reply order.
     */
    fun parseDeals(r: JsonReader): ArrayList<Product> {
        // Read once here but only needed once activeDeals is reached. A reply without that key
        // parses without touching the context.
        val appContext: Context? = this.context
        val res: ArrayList<Product> = ArrayList(limit)
        // A single formatter instance is shared by the price and original price of every deal in
        // this reply.
        val numFormat = NetworkMonitor(3)
        r.beginObject()
        while (r.hasNext()) {
            if ("data" == r.nextName()) {
                if (r.peek() != JsonToken.NULL) {
                    r.beginObject()
                    while (r.hasNext()) {
                        if ("activeDeals" == r.nextName()) {
                            // From here on a non-null context is required for the discount text.
                            // The !! throws as soon as an activeDeals key appears, even when its
                            // value is null or an empty array.
                            val context: Context = appContext!!
                            // Taken once per activeDeals array, so every deal without
                            // priceUpdatedAt shares the same base time.
                            val now = System.currentTimeMillis()
                            if (r.peek() != JsonToken.NULL) {
                                r.beginArray()
                                while (r.hasNext()) {
                                    if (r.peek() != JsonToken.NULL) {

                                        // Every deal's expiry is some base time plus this
                                        // interval.
                                        val DEFAULT_EXPIRATION = CountdownTimer.THIRTY_MINUTES

                                        var skuCode: String? = null
                                        var name: String? = null
                                        // Stays -1.0 when the deal has no price key, and that
                                        // value is still passed to formatNumber.
                                        var price = -1.0
                                        var originalPrice = -1.0
                                        // 0 means no discount; only values above 0 produce
                                        // discount text later.
                                        var discount = 0
                                        var purchaseUrl: String? = null
                                        var dealPurchaseUrl: String? = null
                                        // Default expiry. Example: with no priceUpdatedAt,
                                        // expireAt is now + THIRTY_MINUTES. With priceUpdatedAt it
                                        // becomes that value + THIRTY_MINUTES, and
                                        // ProviderUtils.readLong is given now as its fallback.
                                        var expireAt: Long = now + DEFAULT_EXPIRATION
                                        // Keeps media entries in reply order so the image search
                                        // below finds the earliest image.
                                        val media: MutableList<MediaInfo> = LinkedList<MediaInfo>()
                                        var retailer: String? = null

                                        // Start parse activeDeals object
                                        r.beginObject()
                                        while (r.hasNext()) {
                                            // price, priceOriginal and priceDiscountPercentage are
                                            // read with nextDouble or nextInt directly. A JSON
                                            // null there makes JsonReader throw
                                            // IllegalStateException, which processJsonResponse
                                            // turns into an error for the whole reply, not just
                                            // this deal.
                                            when (r.nextName()) {
                                                "name" -> name = ProviderUtils.readString(
                                                    r,
                                                    null
                                                )
                                                "skuCode" -> skuCode = ProviderUtils.readString(
                                                    r,
                                                    null
                                                )
                                                "price" -> price = r.nextDouble()
                                                "priceUpdatedAt" -> expireAt = ProviderUtils.readLong(
                                                    r,
                                                    now
                                                ) + DEFAULT_EXPIRATION
                                                "priceDiscountPercentage" -> discount =
                                                    r.nextInt()
                                                "priceOriginal" -> originalPrice = r.nextDouble()
                                                "purchaseUrl" -> purchaseUrl = ProviderUtils.readString(
                                                    r,
                                                    null
                                                )
                                                "zdPurchaseUrl" -> dealPurchaseUrl =
                                                    ProviderUtils.readString(r, null)
                                                "media" -> {
                                                    // A null media value is consumed and leaves the list
                                                    // empty.
                                                    if (r.peek() != JsonToken.NULL) {
                                                        r.beginArray()
                                                        while (r.hasNext()) {
                                                            // Null elements inside the media array are skipped
                                                            // one by one, and the remaining elements are still
                                                            // read.
                                                            if (r.peek() != JsonToken.NULL
                                                            ) {
                                                                r.beginObject()
                                                                var url: String? = null
                                                                var credits: String? = null
                                                                // Only url and credit are taken from a media object;
                                                                // its other keys are skipped.
                                                                while (r.hasNext()) {
                                                                    val mediaKey: String = r.nextName()
                                                                    if ("url" == mediaKey) {
                                                                        url = ProviderUtils.readString(
                                                                            r,
                                                                            null
                                                                        )
                                                                    } else if ("credit" == mediaKey) {
                                                                        credits =
                                                                            ProviderUtils.readString(
                                                                                r,
                                                                                null
                                                                            )
                                                                    } else {
                                                                        r.skipValue()
                                                                    }
                                                                }
                                                                r.endObject()
                                                                // Entries with a missing or empty url are dropped. A
                                                                // missing credit is kept as null.
                                                                if (!TextUtils.isEmpty(url)) {
                                                                    media.add(MediaInfo(url!!, credits))
                                                                }
                                                            } else {
                                                                r.skipValue()
                                                            }
                                                        }
                                                        r.endArray()
                                                    } else {
                                                        r.skipValue()
                                                    }
                                                }
                                                "retailerProduct" -> {
                                                    // The retailer name is read from
                                                    // retailerProduct.retailer.name. Because retailer is
                                                    // reset to null at the start, a second
                                                    // retailerProduct key in the same deal replaces the
                                                    // first result, even with nothing.
                                                    if (r.peek() != JsonToken.NULL) {
                                                        r.beginObject()
                                                        retailer = null
                                                        while (r.hasNext()) {
                                                            if ("retailer" == r.nextName()) {
                                                                if (r.peek() != JsonToken.NULL
                                                                ) {
                                                                    r.beginObject()
                                                                    while (r.hasNext()) {
                                                                        // Inside retailer only name is read. A repeated name
                                                                        // key overwrites the earlier one.
                                                                        if ("name" == r.nextName()) {
                                                                            retailer =
                                                                                ProviderUtils.readString(
                                                                                    r,
                                                                                    null
                                                                                )
                                                                        } else {
                                                                            r.skipValue()
                                                                        }
                                                                    }
                                                                    r.endObject()
                                                                } else {
                                                                    r.skipValue()
                                                                }
                                                            } else {
                                                                r.skipValue()
                                                            }
                                                        }
                                                        r.endObject()
                                                    } else {
                                                        // Consumes the null value. Setting retailer to null
                                                        // makes this deal fail the retailer check below.
                                                        r.skipValue()
                                                        retailer = null
                                                    }
                                                }
                                                else -> r.skipValue()
                                            }
                                        }
                                        // Closes one deal object. The reader now sits on the next
                                        // array element or the array's end.
                                        r.endObject()
                                        // End parse activeDeals object

                                        // Collect data to store in DailyDeals object.
                                        val url =
                                            ProviderUtils.firstNonEmpty(
                                                dealPurchaseUrl,
                                                purchaseUrl
                                            )
                                        // All four values must be non-empty, or the deal is
                                        // dropped silently. A dropped deal takes no position, so
                                        // the indices of kept deals have no gaps.
                                        if (!TextUtils.isEmpty(skuCode)
                                            && !TextUtils.isEmpty(name)
                                            && !TextUtils.isEmpty(url)
                                            && !TextUtils.isEmpty(retailer)
                                        ) {
                                            // Pick the first media entry that is an image.
                                            var imageUrl: String? = null
                                            var imageCredits: String? = null
                                            // If no entry passes ImageTypes.isImage, the product
                                            // gets null for both image URL and credit.
                                            for (info in media) {
                                                if (ImageTypes.isImage(null, info.url)) {
                                                    imageUrl = info.url
                                                    imageCredits = info.credit
                                                    break
                                                }
                                            }
                                            // res.size is read before the add, so it is the deal's
                                            // zero-based position among kept deals. Example: with
                                            // two deals already kept, the next one gets 2.
                                            res.add(
                                                // Non-null: the isEmpty checks above passed.
                                                Product(
                                                    skuCode!!,
                                                    name!!,
                                                    numFormat.formatNumber(price),
                                                    numFormat.formatNumber(
                                                        originalPrice
                                                    ),
                                                    if (discount > 0) context.getString(
                                                        R.string.daily_deals_discount_fmt,
                                                        discount
                                                    ) else null,
                                                    url!!,
                                                    retailer!!,
                                                    res.size,
                                                    expireAt,
                                                    imageUrl,
                                                    imageCredits,
                                                    null
                                                )
                                            )
                                        }
                                    } else {
                                        // A null element in activeDeals is skipped without
                                        // producing a product.
                                        r.skipValue()
                                    }
                                }
                                r.endArray()
                            } else {
                                r.skipValue()
                            }
                        } else {
                            r.skipValue()
                        }
                    }
                    r.endObject()
                } else {
                    r.skipValue()
                }
            } else {
                r.skipValue()
            }
        }
        r.endObject()
        return res
    }

    /**
     * Writes the superclass fields first and limit last, the order the Parcel constructor reads
     * them back.
     */
    public override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(limit)
    }

    /**
     * Returns 0 because no special objects such as file descriptors are written to the parcel.
     */
    public override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the exact runtime class and limit are compared. Two commands with the same limit are
     * equal whatever their superclass state.
     */
    public override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        if (obj == null) {
            return false
        }
        if (javaClass != obj.javaClass) {
            return false
        }
        val other: GetDailyDealsCommand = obj as GetDailyDealsCommand
        return limit == other.limit
    }

    /**
     * Uses limit directly as the hash, so commands that are equal under equals always share a
     * hash.
     */
    override fun hashCode(): Int {
        return limit
    }

    /**
     * Returns the superclass result without adding anything.
     */
    override fun buildResult(): Bundle {
        val result: Bundle = super.buildResult()
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetDailyDealsCommand> = ParcelableCreator(4)
    }
}
