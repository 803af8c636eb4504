/*
 * Lists the users blocked on an account and lets one be unblocked through a confirmation dialog. A
 * loader with id 1 gets the local user id from a one-entry Bundle and delivers the blocked users,
 * which onLoadFinished sorts by lowercase name and passes to the adapter. Tapping a row stores the
 * Author under ".BLOCKED_AUTHOR" in the dialog's right-button extras, and onRightButtonClick reads
 * it back to submit the removal command and track it. initUI must assign recyclerView before
 * onViewCreated configures it, and the adapter field is assigned there before any row can be
 * tapped.
 */
package com.zennezo.ui.fragment.settings

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.ZenneZoConfig
import com.zennezo.content.commands.IgnoredUserActionCommand
import com.zennezo.content.loaders.BlockedUser
import com.zennezo.content.loaders.BlockedUsersLoader
import com.zennezo.content.model.community.Author
import com.zennezo.ui.adapter.BlockedUsersAdapter
import com.zennezo.ui.adapter.EntryClickListener
import com.zennezo.ui.decoration.ItemDividerDecoration
import com.zennezo.ui.decoration.MaxWidthDecoration
import com.zennezo.ui.fragment.BaseAccountFragment
import com.zennezo.ui.fragment.dialogs.AlertDialogFragment
import com.zennezo.ui.fragment.dialogs.DialogClickListener
import com.zennezo.ui.fragment.dialogs.Dialogs
import com.zennezo.utils.LoaderResponse
import com.zennezo.utils.UIUtils
import com.zennezo.utils.spans.BulletSpan
import com.qualalia.view.R
import app.tracking4.ScreenSourceContext

class SettingsFragmentBlockedUsers : BaseAccountFragment(),
    DialogClickListener, EntryClickListener<Author> {

    /**
     * The key written here is the one onCreateLoader reads back, so the loader receives the same
     * local user id.
     */
    fun buildArgs(localUserId: Long): Bundle {
        val args = Bundle(1)
        args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, localUserId)
        return args
    }

    /**
     * Submits the removal for the cached account and then tracks it; this method does not touch
     * the adapter's items itself.
     */
    fun unblockUser(author: Author) {
        IgnoredUserActionCommand.remove(cached.account, author)
            .submit(requireContext(), null)
        trackUnblock()
    }

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: BlockedUsersAdapter

    val blockedUsersCallback = object :
        LoaderManager.LoaderCallbacks<LoaderResponse<BlockedUser>> {
        override fun onCreateLoader(
            id: Int,
            args: Bundle?
        ): Loader<LoaderResponse<BlockedUser>> {
            // Only loader id 1 with non-null args is accepted; any other request throws
            // IllegalArgumentException.
            return if (id == 1 && args != null) {
                BlockedUsersLoader(requireContext(), args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID))
            } else {
                throw java.lang.IllegalArgumentException()
            }
        }


        override fun onLoadFinished(
            loader: Loader<LoaderResponse<BlockedUser>>,
            data: LoaderResponse<BlockedUser>
        ) {
            // toSet keeps the sorted order and drops equal duplicates, e.g. "bob", "Alice" become
            // Alice, bob.
            val blockedUsers = data.data.blockedUsers.sortedBy { it.name.lowercase() }.toSet()
            adapter.setItems(blockedUsers)
        }

        // The callback holds no reference to the loader's data, so there is nothing to release on
        // reset.
        override fun onLoaderReset(loader: Loader<LoaderResponse<BlockedUser>>) = Unit

    }

    /**
     * The dialog type is not checked, so any right-button click whose extras carry an author
     * unblocks it; missing args or a missing author does nothing.
     */
    override fun onRightButtonClick(type: Dialogs?, args: Bundle?) {
        if (args != null) {
            args.getParcelable<Author?>(".BLOCKED_AUTHOR")?.let { unblockUser(it) }
        }
    }

    /**
     * Cancel only closes the dialog; no state changes.
     */
    override fun onLeftButtonClick(type: Dialogs?, args: Bundle?) = Unit

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_blocked_users, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)

        // The id 1 passed here is the one onCreateLoader requires.
        LoaderManager.getInstance(this).apply {
            initLoader(
                1, buildArgs(cached.localUserId),
                blockedUsersCallback
            )
        }

        val context: Context = requireContext()
        recyclerView.apply {
            addItemDecoration(MaxWidthDecoration(context))
            // A divider is drawn under a default-type row only when the next row is also
            // default-type, and never under the last row, e.g. default, default, other gives a
            // divider after the first row only.
            addItemDecoration(object : ItemDividerDecoration(context) {
                override fun applyDivider(
                    itemViewType: Int,
                    position: Int,
                ): Boolean = when {
                    this@SettingsFragmentBlockedUsers.adapter.isDefault(itemViewType) -> {
                        if (position < this@SettingsFragmentBlockedUsers.adapter.itemCount - 1) {
                            this@SettingsFragmentBlockedUsers.adapter.isDefault(
                                this@SettingsFragmentBlockedUsers.adapter.getItemViewType(
                                    position + 1
                                )
                            )
                        } else {
                            false
                        }
                    }

                    else -> false
                }

                // Delegates to the base drawing without changes.
                override fun onDrawDividerHorizontal(
                    c: Canvas,
                    view: View,
                    left: Float,
                    bottom: Float,
                    width: Float,
                    paint: Paint,
                    viewHolder: RecyclerView.ViewHolder,
                    parent: RecyclerView,
                ) {
                    super.onDrawDividerHorizontal(
                        c, view, left, bottom, width, paint, viewHolder, parent
                    )
                }
            })

            layoutManager = LinearLayoutManager(
                context,
                RecyclerView.VERTICAL, false,
            )
            // With no item animator, list updates apply without change animations.
            itemAnimator = null
            // The field is assigned before the adapter is set on the list, so the divider
            // decoration and the loader callback use this same instance.
            this@SettingsFragmentBlockedUsers.adapter = BlockedUsersAdapter(context).apply {
                setOnBlockedUserClickListener(this@SettingsFragmentBlockedUsers)
            }
            setAdapter(this@SettingsFragmentBlockedUsers.adapter)
        }
    }

    /**
     * Builds and shows the unblock confirmation for the tapped author.
     */
    override fun onEntryClick(view: View?, entry: Author) {

        val args = Bundle()
        args.putParcelable(".BLOCKED_AUTHOR", entry)

        // Each bullet span is placed by finding the bullet text inside the body text, so both
        // bullet strings must occur verbatim in the body, or indexOf gives -1 and setSpan rejects
        // the range.
        val bodyRich = SpannableString(getString(R.string.settings_blocked_dialog_unblock_body))
        val bulletColor = requireContext().let { UIUtils.getColor(it, R.color.neutral1_5) }
        val requireContext: Context = requireContext()
        // Radius and top gap come from dimension resources, are passed through dpToPx, and go to
        // BulletSpan.
        val radius = UIUtils.dpToPx(
            requireContext().resources.getDimension(R.dimen.setting_block_user_dialog_bullet_radius),
            requireContext,
        )
        val marginTop =  UIUtils.dpToPx(
            requireContext().resources.getDimension(R.dimen.setting_block_user_dialog_bullet_gaps),
            requireContext,
        )

        // The span covers from the bullet's start to start plus its length, e.g. body
        // "Intro\nA\nB" with bullet "A" spans 6 to 7.
        bodyRich.setSpan(
            BulletSpan(bulletColor, marginTop, radius), getString(R.string.settings_blocked_dialog_unblock_body)
                .indexOf(getString(R.string.settings_blocked_dialog_unblock_body_bullet1)),
            getString(R.string.settings_blocked_dialog_unblock_body)
                .indexOf(getString(R.string.settings_blocked_dialog_unblock_body_bullet1)) +
                    getString(R.string.settings_blocked_dialog_unblock_body_bullet1).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        bodyRich.setSpan(
            BulletSpan(bulletColor, marginTop, radius), getString(R.string.settings_blocked_dialog_unblock_body)
                .indexOf(getString(R.string.settings_blocked_dialog_unblock_body_bullet2)),
            getString(R.string.settings_blocked_dialog_unblock_body)
                .indexOf(getString(R.string.settings_blocked_dialog_unblock_body_bullet2)) +
                    getString(R.string.settings_blocked_dialog_unblock_body_bullet2).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )


        // The title is formatted with the author's name, and the extras carry the author back to
        // onRightButtonClick.
        val bundle = AlertDialogFragment.Builder()
            .setTitle(getString(R.string.settings_blocked_dialog_unblock_title, entry.name))
            .setDescription(bodyRich)
            .setActionLeft(requireContext(), R.string.cancel)
            .setActionRight(getString(R.string.settings_blocked_dialog_unblock_user_btn))
            .setActionRightExtras(args)
            .build()
        val dialogFragment = AlertDialogFragment()
        dialogFragment.arguments = bundle
        // The dialog is added to this fragment's child fragment manager under the tag
        // ".DIALOG_UNBLOCK".
        dialogFragment.show(childFragmentManager, ".DIALOG_UNBLOCK")
    }

    fun trackUnblock() {
        getTrackingManager().trackUnblockUser()
    }

    override fun onTrackPage() {
        getTrackingManager().trackBlockedUsersListScreen(
            activity, getTrackingSection()
        )
    }

    override fun getTrackingScreen(): String = "Blocked_users"

    override fun getTrackingSection(): String = "Settings"

    fun getTrackingSubSource(): String = "settings"

    /** The tracked source context names the settings screens as the sub-source, as OffersFragment does. */
    override fun getTrackingInfo(): ScreenSourceContext = ScreenSourceContext(parentTrackingInfo).apply {
        subSource = getTrackingSubSource()
    }

    /**
     * Must run before onViewCreated configures recyclerView, since the lateinit field is set only
     * here.
     */
    fun initUI(root: View) {
        recyclerView = root.findViewById(android.R.id.list)
    }
}
