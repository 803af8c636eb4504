package com.zennezo.ui.fragment.discussion

import app.adapter2.DiscussionAdapter
import app.adapter2.ObjectActionListener
import app.adapter2.ObjectClickListener
import android.accounts.Account
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import content.articles.ArticleMeta
import content.articles.ArticleWidgetGroup
import com.zennezo.ui.CustomSnackbar
import com.zennezo.ui.NavigationUtils
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Outcome
import compat.BundleUtils
import app.feed.ui.StatusViews
import app.consent.util.IntentActions
import app.linkpreview.model.LinkPreview
import loader2.LoaderCallbacks
import loader2.LoaderManager
import app.loaders.AccountTextLoader
import app.loaders.FormBroadcastLoader
import app.loaders.MediaPair
import app.loaders.SubmitBroadcastLoader
import app.loaders2.AuthorGuidLoader
import app.loaders2.IdSetFilter
import app.feed.model.Message2
import app.feed.model.Topic2
import app.feed.model.TopicTag
import app.taskloader.Loader
import types.MessageTypes

/**
 * One callback object serves several loaders, and `type` picks the branch in every method.
 * onCreateLoader builds a loader only for these pairs: type 2 with id 161, type 3 with 168, type 0
 * with 179, and any other type with 174. Every other pair returns null.
 */
class CommunityMessagesCallbacks2(val fragment: CommunityMessagesTreeFragment, val type: Int) : LoaderCallbacks<Any> , ObjectActionListener, ObjectClickListener {

    private fun handleLoaderFirst(loader: Loader<Any>) {
    }

    private fun handleLoaderSecond(loader: Loader<Any>) {
    }

    private fun handleLoaderThird(loader: Loader<Any>) {
    }

    private fun handleLoaderFourth(loader: Loader<Any>) {
    }

    /**
     * Type 1 expects a Topic2 and opens its ctaText after tracking the tap. Every other type
     * expects a LinkPreview. An item of the other class throws ClassCastException here.
     */
    override fun onItemClick2(view: View, item: Any) {
        when (type) {
            1 -> {
                val url = ((item as Topic2).ctaText)
                val trackingManager = fragment.trackingManager
                val discussion = fragment.discussion
                // discussion must be set before a type 1 tap, or the !! throws before the link is
                // opened.
                val relatedDiscussion = trackingManager.buildDiscussionParams("Community", "Discussion_detail", discussion!!.category, discussion.title, null, discussion.pinned)
                trackingManager.dispatchEvent(null, "Tap_related_discussion", relatedDiscussion)
                fragment.openDeepLink(url)
            }
            else -> {
                val url = ((item as LinkPreview).url)
                fragment.openDeepLink(url)
            }
        }
    }

    override fun onItemAction(view: View, item2: Any) {
        item2 as LinkPreview
    }

    override fun onCreateLoader(id: Int, args: Bundle): Loader<Any>? {
        when (type) {
            2 -> {
                when (id) {
                    161 -> {
                        // Compose stays in its loading state until onLoadFinished for 161 clears
                        // it, on success and on failure alike.
                        fragment.setComposeLoading(true)
                        val context = fragment.context
                        // The account is read as nullable, so a missing USER_EXTRA passes null to
                        // the loader.
                        val userAccount = BundleUtils.getParcelableCompat(args, CommunityMessagesArgs.USER_EXTRA, Account::class.java) as Account?
                        val groupTitle = args.getString(CommunityMessagesTreeFragment.groupTitleKey)
                        val topicTitle = args.getString(CommunityMessagesTreeFragment.topicTitleKey)
                        val message = args.getCharSequence(CommunityMessagesTreeFragment.textKey)
                        val tagString = args.getString(CommunityMessagesTreeFragment.groupTypeKey)
                        val tagType = MessageTypes.parse(tagString)
                        val itemId = args.getString(CommunityMessagesTreeFragment.itemIdKey)
                        val mediaFilter = CommonUtils.getUriArray(args, CommunityMessagesTreeFragment.imagesKey)
                        val linkPreviewEnabled = args.getBoolean(CommunityMessagesTreeFragment.previewEnabledKey)
                        val isTopicReply = args.getBoolean(CommunityMessagesTreeFragment.isTopicReplyKey)
                        // A topic reply carries the item id as thread id, anything else as group id
                        val groupIdString = when (isTopicReply) {
                            true -> null
                            else -> itemId
                        }
                        val threadIdString = when (isTopicReply) {
                            true -> itemId
                            else -> null
                        }
                        val loader = FormBroadcastLoader(context, userAccount, tagType, groupTitle, topicTitle, threadIdString, groupIdString, message, mediaFilter, linkPreviewEnabled)
                        return loader
                    }
                }
            }
            3 -> {
                when (id) {
                    168 -> {
                        // requireContext throws if the fragment is detached, unlike the nullable
                        // fragment.context used for ids 161 and 179.
                        val context = fragment.requireContext()
                        // getLong yields 0 when the id extra is missing.
                        val topicId = args.getLong(IntentActions.EXTRA_ID)
                        val loader = AuthorGuidLoader(context, topicId)
                        return loader
                    }
                }
            }
            0 -> {
                when (id) {
                    179 -> {
                        val context = fragment.context
                        val userAccount = BundleUtils.getParcelableCompat(args, CommunityMessagesArgs.USER_EXTRA, Account::class.java) as Account?
                        val messageId = args.getString(CommunityMessagesTreeFragment.itemIdKey)
                        // A missing reaction type is submitted as 0.
                        val reactionType = args.getInt(CommunityMessagesTreeFragment.reactionTypeKey, 0)
                        val loader = SubmitBroadcastLoader(reactionType, userAccount, context, messageId)
                        return loader
                    }
                }
            }
            else -> {
                val tagString = args.getString(CommunityMessagesTreeFragment.taggingWidgetIdKey)
                val userAccount = BundleUtils.getParcelableCompat(args, IntentActions.EXTRA_ACCOUNT, Account::class.java) as Account?
                val truth = args.getBoolean(IntentActions.EXTRA_ENABLED, true)
                when (id) {
                    174 -> {
                        val context = fragment.requireContext()
                        val loaded = AccountTextLoader(context, userAccount, tagString, truth)
                        return loaded
                    }
                }
            }
        }
        return null
    }

    override fun onLoadFinished(loader: Loader<Any>, loaded: Any?) {
        when (type) {
            2 -> {
                // Each branch casts the result to Outcome. A null exception means success.
                val outcome = (loaded as Outcome<*>)
                when (loader.id) {
                    161 -> {
                        // This is cleared before the success check so that a failed post also ends
                        // the loading state.
                        fragment.setComposeLoading(false)
                        when (outcome.exception == null) {
                            true -> {
                                val trackingManager = fragment.trackingManager
                                val discussion = fragment.discussion
                                val trackingRecord = trackingManager.buildDiscussionParams("Community", "Discussion_detail", discussion!!.category, discussion.title, null, null)
                                trackingManager.dispatchEvent(null, "Reply", trackingRecord)
                                // The counter advances only while at least one prompt flag is
                                // still on, e.g. a stored 2 becomes 3. If both flags are off it
                                // stays frozen.
                                val prefs = fragment.cnpPrefs!!.prefs
                                val cnpDisplayEnabledInitially = prefs.getBoolean("cnp_prompt_enabled_initial", true)
                                val cnpDisplayEnabledRepeat = prefs.getBoolean("cnp_prompt_enabled_repeat", true)
                                when ((cnpDisplayEnabledInitially || cnpDisplayEnabledRepeat)) {
                                    true -> {
                                        var repliesPosted = prefs.getInt("cnp_replies_posted", 0)
                                        val edit = prefs.edit()
                                        repliesPosted += 1
                                        edit.putInt("cnp_replies_posted", (repliesPosted))
                                        edit.apply()
                                    }
                                    else -> {}
                                }
                                fragment.composeLayout?.reset()
                                val resultData = (outcome.value as MediaPair)
                                // position grows by one for each reply posted successfully.
                                fragment.discussion!!.position++
                                val threadDetail = resultData.detail
                                // A reply to a message carries the id of the message it answers
                                val isReply = !TextUtils.isEmpty(threadDetail.threadId)
                                when (isReply) {
                                    true -> {
                                        val messageId = threadDetail.threadId
                                        val messageNode = (fragment.adapter as DiscussionAdapter).findPath(messageId)
                                        if (messageNode != null) {
                                            (messageNode.first as Message2).kudos++
                                        }
                                    }
                                    else -> {}
                                }
                                val mediaData = resultData.media
                                val topicPosition = mediaData.position
                                // This flag tells showMessage whether the store review flow was
                                // started for this reply.
                                var rateUsFlowStarted = false
                                if (fragment.cnpPrefs!!.isStoreReviewFlowEnabled()) {
                                    fragment.reviewHelper!!.start(9, Bundle.EMPTY)
                                    rateUsFlowStarted = true
                                }
                                // A negative position shows no message.
                                if (topicPosition >= 0) {
                                    val snapPosition = mediaData.snapPosition
                                    val title = 2132017456
                                    val loadAction = InitialLoadAction(topicPosition, snapPosition)
                                    fragment.showMessage(title, loadAction, rateUsFlowStarted)
                                }
                                // A reply refreshes the answered thread. A top-level post
                                // refreshes by the discussion subtitle.
                                val refreshGuid = when (isReply) {
                                    true -> threadDetail.threadId
                                    else -> fragment.discussion!!.subtitle
                                }
                                val loadAction = fragment.createRefreshTask(refreshGuid)
                                loadAction.execute()
                            }
                            else -> {
                                val msg = outcome.message
                                val source = fragment.listView
                                // Failures show the outcome's message in a snackbar anchored to
                                // the compose layout, and leave the typed text in place.
                                val snackbar = (StatusViews.createSnackbar(source, msg, 0, 1)
                                    .setAnchorView(fragment.composeLayout) as CustomSnackbar)
                                snackbar.show()
                            }
                        }
                        // The finished loader is destroyed only while the fragment still has a
                        // host. A detached fragment skips this step.
                        when (fragment.host) {
                            null -> {}
                            else -> {
                                val manager = LoaderManager.getInstance(fragment)
                                val loaderId = loader.id
                                NavigationUtils.destroyLoader(manager, loaderId)
                            }
                        }
                    }
                }
            }
            0 -> {
                val outcome = (loaded as Outcome<*>)
                when (loader.id) {
                    179 -> {
                        when (outcome.exception == null) {
                            true -> {
                                // name holds the message id and kind holds the reaction type the
                                // loader was built with. The reaction is stored only when an
                                // adapter exists, but the message is removed either way.
                                val submitLoader = (loader as SubmitBroadcastLoader)
                                val adapter = fragment.adapter as DiscussionAdapter?
                                val messageId = submitLoader.name
                                if (adapter != null) {
                                    val reaction = submitLoader.kind
                                    adapter.reactionStore.reactions.put(messageId, reaction)
                                }
                                fragment.removeMessage(messageId, false)
                            }
                            else -> {
                                val msg = outcome.message
                                val source = fragment.listView
                                val snackbar = (StatusViews.createSnackbar(source, msg, 0, 1)
                                    .setAnchorView(fragment.composeLayout) as CustomSnackbar)
                                snackbar.show()
                            }
                        }
                        when (fragment.host) {
                            null -> {}
                            else -> {
                                val manager = LoaderManager.getInstance(fragment)
                                val loaderId = loader.id
                                NavigationUtils.destroyLoader(manager, loaderId)
                            }
                        }
                    }
                }
            }
            3 -> {
                val outcome = (loaded as Outcome<*>)
                when (loader.id) {
                    168 -> {
                        val messagesAdapter = fragment.adapter
                        when (messagesAdapter) {
                            // Without an adapter nothing is applied, not even fragment.idFilter.
                            null -> return
                        }
                        // A null value is treated as IdSetFilter.EMPTY, which clears any earlier
                        // filter.
                        val keywords = (outcome.value as IdSetFilter?) ?: IdSetFilter.EMPTY
                        val adapter = (messagesAdapter as DiscussionAdapter)
                        fragment.idFilter = keywords
                        val newKeywords = keywords
                        // The fragment copy is always updated. The adapter is notified only when
                        // its filter actually differs.
                        if ((adapter.idFilter != newKeywords)) {
                            adapter.idFilter = newKeywords
                            adapter.notifyDataChanged()
                        }

                        val discussionData = fragment.discussion
                        // The discussion is rebound whether or not the filter changed.
                        if (discussionData != null) {
                            fragment.bindDiscussion(discussionData)
                        }
                    }
                }
            }
            else -> {
                val outcome = (loaded as Outcome<*>)
                when (outcome.value) {
                    // A null value leaves widgetArticles and the adapter exactly as they were.
                    null -> return
                }
                val collector = fragment.widgetArticles
                // The list is replaced, not appended to.
                collector.clear()
                val widgetGroup = (outcome.value as ArticleWidgetGroup)
                collector.addAll(widgetGroup.articles)
                val discussion = fragment.discussion!!
                if (!discussion.tags.isEmpty() && !collector.isEmpty()) {
                    // Article order wins over tag order. With articles [A tag 5, B tag 3] and tags
                    // [3, 5], A is shown. If nothing matches, the adapter's current related
                    // article is kept.
                    for (i in 0 until collector.size) {
                        for (j in 0 until discussion.tags.size) {
                            // Show the first widget article that matches one of the discussion's tags
                            if ((discussion.tags[j] as TopicTag).id == (collector[i] as ArticleMeta).tagId) {
                                val adapter = fragment.adapter as DiscussionAdapter
                                val listener = CommunityMessagesTreeListener(fragment, 4)
                                val article = collector[i] as ArticleMeta
                                adapter.relatedArticleListener = listener
                                adapter.relatedArticle = article
                                adapter.notifyDataChanged()
                                return
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Any>) {
    }
}
