/*
 * Reconciles a MediaActivity entry's media list against a source activity's media by running
 * per-item tasks on AsyncTask's thread pool, then rewriting the entry's list. execute matches the
 * two arrays, queues tasks for the leftover items on each side and waits for them all. The tasks
 * report through two shared synchronized maps: any entry in remoteMediaMap triggers an
 * AdTaskRunnable pass and an exception, otherwise localMediaMap supplies replacement values for
 * destination items.
 */
package com.zennezo.ui.feeding

import app.activity.Activity2
import app.activity.MediaActivity
import android.accounts.Account
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import app.breastfeeding.ExecutableAction
import app.breastfeeding.MediaCursorHelper
import com.zennezo.ad.AdTaskRunnable
import com.zennezo.net.commands.MediaUriMatcher
import app.community.ArrayMatcher
import app.dispatch3.DispatchRunnable
import sync.PlayerPostTask
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorCompletionService

class AccountMediaSyncTask(
    val account: Account,
    val source: MediaActivity?
) : ExecutableAction() {

    @Throws(InterruptedException::class, ExecutionException::class)
    override fun execute(context: Context, entry: Activity2, currentStatus: Int) {
        // Entries of any other class are left as they are and no task runs.
        if (entry is MediaActivity) {
            val sourceMedia = source?.media ?: emptyArray<String>()
            // With status 4 the destination is empty, so no PlayerPostTask is queued,
            // localMediaMap stays empty and entry.media is never rewritten.
            val destinationMedia = if (currentStatus != 4) {
                entry.media ?: emptyArray<String>()
            } else {
                emptyArray<String>()
            }
            val matcher: ArrayMatcher = MediaUriMatcher()
            matcher.match(sourceMedia, destinationMedia)
            // Synchronized because tasks on several pool threads may write these maps
            // concurrently.
            val localMediaMap = Collections.synchronizedMap(HashMap<String, String>())
            val remoteMediaMap = Collections.synchronizedMap(HashMap<String, String>())
            val list = ArrayList<Runnable>()
            matcher.unmatchedRight?.run {
                if (isNotEmpty()) {
                    this
                        .filter { !MediaCursorHelper.isMediaUri(Uri.parse(it as String)) }
                        .forEach { list.add(PlayerPostTask(this@AccountMediaSyncTask, it as String, context, localMediaMap, remoteMediaMap, 4)) }
                }
            }
            matcher.unmatchedLeft?.run {
                if (isNotEmpty()) {
                    this
                        .filter { MediaCursorHelper.isMediaUri(Uri.parse(it as String)) }
                        .forEach { list.add(DispatchRunnable(9, this@AccountMediaSyncTask, it, context, remoteMediaMap)) }
                }
            }
            // One completion service serves both passes; each submitAllAndWait drains everything
            // it submitted.
            val apc = ExecutorCompletionService<Boolean>(AsyncTask.THREAD_POOL_EXECUTOR)
            submitAllAndWait(apc, list)
            // After the AdTaskRunnable pass over localMediaMap finishes, the exception is thrown,
            // so entry.media is left unchanged.
            if (remoteMediaMap.isNotEmpty()) {
                list.clear()
                for (mediaEntry in localMediaMap.entries) {
                    list.add(AdTaskRunnable(this, 1, mediaEntry, context))
                }
                submitAllAndWait(apc, list)
                throw IllegalStateException("Unable to complete media operations")
            } else {
                if (localMediaMap.isEmpty()) {
                    return
                }
                // Replaces matching items in place, e.g. ["a", "b"] with {"b" to "x"} becomes
                // ["a", "x"], then stores the array on the entry.
                var index = 0
                for (s in destinationMedia) {
                    val value = if (localMediaMap.containsKey(s)) {
                        localMediaMap.getValue(s)
                    } else {
                        s
                    }
                    destinationMedia[index++] = value
                }
                entry.media = destinationMedia
            }
        }
    }

    companion object {

        @JvmStatic
        @Throws(InterruptedException::class, ExecutionException::class)
        fun submitAllAndWait(apc: ExecutorCompletionService<Boolean>, list: ArrayList<Runnable>) {
            for (r in list) {
                apc.submit(r, true)
            }
            for (i in list.indices) {
                apc.take().get()
            }
        }
    }
}
