/*
 * Fetches page metadata for one URL from the "page-properties" service endpoint and returns the
 * parsed Preview in the result Bundle. The account's login state decides both the authenticator
 * used and whether the path gets a trailing "public" segment. The response body is parsed through
 * LinkPreviewReader, and the resulting Preview (possibly null) is stored under EXTRA_ENTRY with a
 * success status. Callers read it back with getEntry. The command is Parcelable: the URL is
 * written after the superclass state and read back in the same order.
 */
package com.zennezo.utils.linkpreview

import android.accounts.Account
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.JsonReader
import com.zennezo.auth.AccountInfo
import com.zennezo.auth.AccountManagerHelper
import com.zennezo.net.Status
import com.zennezo.net.commands.AuthenticatedJsonServiceCommand
import com.zennezo.net.commands.JSONServiceCommand
import com.zennezo.net.commands.auth.ServiceCommandAuthenticator
import com.zennezo.net.commands.auth.ServiceCommandAuthenticatorFactory
import com.zennezo.utils.IOUtils
import com.qualalia.view.R
import java.io.IOException
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

final class LinkPreviewCommand : AuthenticatedJsonServiceCommand {

    /**
     * Target page URL; it is sent as the "url" query parameter and passed to the reader as the
     * base for resolving relative image URLs.
     */
    private var url: String

    /**
     * Reads the URL after the superclass has consumed its own fields, matching the order in
     * writeToParcel; a missing string throws here.
     */
    constructor(parcel: Parcel) : super(parcel) {
        url = parcel.readString()!!
    }

    /**
     * Fetches metadata of the web page.
     *
     * @param account the authorized account or null if not authorized.
     * @param url     target url.
     */
    constructor(
        account: Account?, url: String
    ) : super(account) {
        this.url = url
    }

    /**
     * Chooses between two authenticator kinds from the factory, depending on whether the account
     * currently has both an account and a token.
     */
    override fun getAuthenticator(): ServiceCommandAuthenticator {
        return ServiceCommandAuthenticatorFactory.getInstance(
            getAccount(),
            if (isAuthenticated(getAccount()))
                129
            else
                128
        )
    }

    /**
     * With a logged-in account the path ends in "page-properties"; without one it becomes
     * "page-properties/public".
     */
    override fun onBuildRequest(serverUri: Uri.Builder, requestBuilder: Request.Builder) {
        serverUri.appendEncodedPath("page-properties")
        if (!isAuthenticated(getAccount())) {
            serverUri.appendEncodedPath("public")
        }
        // Uri.Builder encodes the value, so a URL containing "?" or "&" stays a single parameter.
        serverUri.appendQueryParameter("url", url)
        val requestUrl = serverUri.toString()
        requestBuilder.url(requestUrl)
    }

    @Throws(IOException::class)
    override fun onProcessHttpResponse(
        statusCode: Int,
        response: Response,
        entity: ResponseBody,
        result: Bundle
    ) {
        // Kept outside the try so the finally block can close whatever reader was opened, even
        // when parsing fails partway.
        var reader: JsonReader? = null
        try {
            reader = JSONServiceCommand.getJsonReader(entity)
            putPreview(readPreview(reader), statusCode, result)
        } catch (e: IllegalStateException) {
            logException("Unable to parse link preview response", e)
            Status.ERROR.setStatus(result, 500)
        } catch (e: AssertionError) {
            logException("Unable to parse link preview response", e)
            Status.ERROR.setStatus(result, 500)
        } finally {
            // Runs on success and on both parse-failure paths; a null reader is passed when
            // opening it failed.
            IOUtils.closeQuietly(reader)
        }
    }

    /**
     * Counts as authenticated only when the account is known and also has an auth token; either
     * one alone is not enough.
     */
    private fun isAuthenticated(account: Account?): Boolean {
        val ai: AccountInfo = AccountManagerHelper.getAccountInfo(context, account)
        return ai.hasAccount() && ai.hasAuthToken()
    }

    @Throws(IOException::class)
    private fun readPreview(reader: JsonReader): Preview? {
        return LinkPreviewReader.read(reader, url)
    }

    /**
     * A null preview is still stored and still reported as SUCCESS with the HTTP status code, so
     * callers must handle a null entry.
     */
    private fun putPreview(
        preview: Preview?, statusCode: Int, response: Bundle
    ) {
        response.putParcelable(EXTRA_ENTRY, preview)
        Status.SUCCESS.setStatus(response, statusCode)
    }

    override fun run(): Bundle {
        return super.run()
    }

    /**
     * Order must mirror the Parcel constructor: superclass fields first, then the URL.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun getURLBaseId(): Int {
        return R.string.wte_service_link_preview
    }

    companion object {
        /**
         * Bundle key built from the class name, shared by putPreview and getEntry.
         */
        val EXTRA_ENTRY: String = LinkPreviewCommand::class.java.name + ".ENTRY"

        @JvmField
        val CREATOR: Parcelable.Creator<LinkPreviewCommand> =
            object : Parcelable.Creator<LinkPreviewCommand> {
                override fun createFromParcel(parcel: Parcel): LinkPreviewCommand {
                    return LinkPreviewCommand(parcel)
                }

                override fun newArray(size: Int): Array<LinkPreviewCommand?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Returns null both when no preview was parsed and when the Bundle lacks the key.
         */
        fun getEntry(response: Bundle): Preview? {
            return response.getParcelable(EXTRA_ENTRY)
        }
    }
}
