/*
 * Screen that lists the reactions for one message. onCreate reads the message id and reaction id
 * from the fragment arguments, and onCreateView inflates the layout and builds the adapter.
 * onViewCreated then starts a loader with the logged-in account and both ids, and attaches the
 * adapter and item decorations to the list. The steps depend on this lifecycle order, because
 * onViewCreated throws if the id, the list or the adapter were not set earlier.
 */
package com.zennezo.ui.fragment

import app.adapter2.MixedContentAdapter2
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.RecyclerView
import bridge.ListBridgeDecoration
import com.lansano.otpublishers.headless.Internal.Helper.b_2
import com.zennezo.R
import app.decor.SpacingItemDecoration
import app.imageloader.BitmapShaders
import app.view.insets.setupRecyclerInsets
import app.consent.util.IntentActions

class MessageReactionsFragment : ActionBaseFragment() {

    /**
     * Null until onCreateView runs; onViewCreated requires it to be set before it attaches it to
     * the list.
     */
    internal var reactionAdapter: MixedContentAdapter2? = null
    private var messageId: String? = null
    private var reactionId: Int = 0
    private var recyclerView: RecyclerView? = null
    var progressView: View? = null
    /**
     * Built with CB_ATTRIBUTE_CONTENT, the same id that onViewCreated passes to initLoader.
     */
    private val loaderCallbacks = MultiCallbacks(this, CB_ATTRIBUTE_CONTENT)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireArguments()
        messageId = arguments.getString(MESSAGE_ID_KEY).toString()
        reactionId = arguments.getInt(REACTION_ID_KEY)
        arguments.getInt(REACTION_ID_KEY)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_post_reactions, container, false)

        recyclerView = view.findViewById(android.R.id.list)
        progressView = view.findViewById(android.R.id.progress)

        val context = requireContext()
        // Setup adapter
        reactionAdapter = MixedContentAdapter2(context, BitmapShaders.getInstance(this))

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val loggedAccountSettings = presenter.authState
        val manager = LoaderManager.getInstance(this)

        val account = loggedAccountSettings.account
        // Fails fast and names the field instead of putting a null id into the loader arguments.
        val messageId = messageId ?: throw UninitializedPropertyAccessException("messageId")
        val reactionId = reactionId

        // The loader gets its own Bundle with the account, message id and reaction id. It does not
        // read the fragment arguments directly.
        val loaderArgs = Bundle(3).apply {
            putParcelable(ACCOUNT_KEY, account)
            putString(MESSAGE_ID_KEY, messageId)
            putInt(REACTION_ID_KEY, reactionId)
        }

        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, so these arguments only take effect when the loader is first created.
        manager.initLoader(CB_ATTRIBUTE_CONTENT, loaderArgs, loaderCallbacks)

        // The list and the adapter are both nullable fields, so each is checked and a missing one
        // throws with its field name.
        val rv = recyclerView
        if (rv == null) {
            throw UninitializedPropertyAccessException("recyclerView")
        } else {
            val ra = reactionAdapter
            if (ra == null) {
                throw UninitializedPropertyAccessException("reactionAdapter")
            } else {
                // Prepare recycler view
                rv.adapter = ra
                val context = requireContext()

                b_2.v(rv)
                rv.addItemDecoration(SpacingItemDecoration(context))
                rv.addItemDecoration(
                    ListBridgeDecoration(
                        context,
                        this,
                        2
                    )
                )

                setupRecyclerInsets(rv)
            }
        }
    }

    companion object {
        private const val CB_ATTRIBUTE_CONTENT = 1
        /**
         * Argument keys are prefixed with the fully qualified class name so they do not clash with
         * keys from other screens in the same Bundle.
         */
        @JvmField
        val MESSAGE_ID_KEY: String =
            MessageReactionsFragment::class.java.getName() + ".MESSAGE_ID"
        @JvmField
        val REACTION_ID_KEY: String =
            MessageReactionsFragment::class.java.getName() + ".REACTION_ID"
        /**
         * Reuses the shared account extra name rather than a class-specific key.
         */
        @JvmField
        val ACCOUNT_KEY: String = IntentActions.EXTRA_ACCOUNT
    }
}
