package com.zennezo.ui.feeding

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.MediaActivity
import app.adapter2.ConsentListAdapter2
import app.adapter2.UriListener
import app.breastfeeding.Event
import app.imageloader.BitmapShaders
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.CustomTabWrapper
import com.zennezo.utils.FileChooserHandler
import java.util.LinkedList

/**
 * The journal's generic entry (TrackerActivity's entry flags 131072 / 262144): a titled entry with
 * a note and photos, stored as a [MediaActivity] whose media are the photos' uris. A new entry is
 * a custom journal entry (type 10) unless the edited entry says otherwise; its title may be preset
 * by the caller under [ACTIVITY_TITLE_ARG] (the mood tracker passes the mood's label).
 *
 * Photos are picked one at a time through [mediaPicker] (the app's file chooser; the picked file
 * is copied by its loader) and arrive in [mediaCallback]; tapping a photo's remove control hands
 * its uri to [photoRemover]. [photos] is the grid's adapter; PhotoViewHolder reads its uris to open
 * the gallery.
 */
open class JournalGenericItemFragment : JournalFragment<MediaActivity>() {

    lateinit var titleView: EditText
    lateinit var photosList: RecyclerView
    lateinit var addPhotosView: View

    /** The photo grid (ConsentListAdapter2's photo mode): its items are the photos' uris. */
    lateinit var photos: ConsentListAdapter2

    /** The app's file chooser, on this fragment (request code 3, copy loader 10). */
    lateinit var mediaPicker: FileChooserHandler

    /** Receives each picked photo (null when the pick was cancelled or failed). */
    @JvmField
    val mediaCallback = ValueCallback<Uri?> { uri ->
        if (uri != null && view != null && photosList.isEnabled) {
            val items = photos.items as ArrayList<Uri>
            // The same photo is kept once.
            if (!items.contains(uri)) {
                photos.addUris(arrayOf(uri))
                storePhotos()
            }
        }
    }

    /** Removes the photo whose remove control was tapped. */
    @JvmField
    val photoRemover = UriListener { uri ->
        if (photosList.isEnabled) {
            val items = photos.items as ArrayList<Uri>
            // The index is read before removal, which shifts the later photos.
            val index = items.indexOf(uri)
            if (index >= 0) {
                items.removeAt(index)
                photos.notifyItemRemoved(index)
                storePhotos()
            }
        }
    }

    /** The journal type name the caller passed, used as the tracking label. */
    @JvmField
    var journalType: String? = null

    private val titleWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            // Binding a session sets the text too; only a change of the entry's title counts.
            val title = s.toString().trim()
            val current = (session as MediaActivity?)?.title ?: ""
            if (title != current) {
                ensureSession()
                (session as MediaActivity).title = if (title.isEmpty()) null else title
                updateSaveEnabled(true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        journalType = arguments?.getString(EXTRA_JOURNAL_TYPE)
        mediaPicker = FileChooserHandler(CustomTabWrapper(this, 5), PICK_PHOTO_REQUEST, PICK_PHOTO_LOADER)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_journal_generic_item, container, false)
        titleView = view.findViewById(R.id.journal_entry_title)
        photosList = view.findViewById(android.R.id.list)
        addPhotosView = view.findViewById(R.id.journal_add_photos)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        photosList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        photos = ConsentListAdapter2(context, BitmapShaders.getImageLoader(this), 0)
        photos.itemCallback_ = photoRemover
        photosList.adapter = photos
        addPhotosView.setOnClickListener(clickListener)

        // A new entry starts with the caller's title, as an unsaved change.
        val presetTitle = arguments?.getString(ACTIVITY_TITLE_ARG)
        if (savedInstanceState == null && !isEditingSession && !TextUtils.isEmpty(presetTitle)) {
            ensureSession()
            (session as MediaActivity).title = presetTitle
        }
        bindSession(session)
        titleView.addTextChangedListener(titleWatcher)
        // A pick pending across recreation is answered into the new callback.
        mediaPicker.restoreState(savedInstanceState, mediaCallback)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(FileChooserHandler.PENDING_REQUEST_KEY, mediaPicker.params)
    }

    @Deprecated("Fragment results of startActivityForResult, which the file chooser uses")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!mediaPicker.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @Deprecated("Fragment permission results, which the file chooser asks for")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (!mediaPicker.onRequestPermissionsResult(requestCode, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.journal_add_photos) {
            // Photos from the device's files; a second tap while a pick is pending is ignored.
            mediaPicker.openChooserIfIdle(mediaCallback, "image/*", "filesystem")
        } else {
            super.onClick(v)
        }
    }

    /** The entry's media follow the grid: one uri string a photo, null without photos. */
    fun storePhotos() {
        ensureSession()
        val uris = photos.getUris()
        (session as MediaActivity).media = if (uris.isEmpty()) null else Array(uris.size) { uris[it].toString() }
        photosList.visibility = if (uris.isEmpty()) View.GONE else View.VISIBLE
        updateSaveEnabled(true)
    }

    /** A new entry's type is the one its link asked for (10 to 13, TrackerIntentBuilder), else a custom entry. */
    override fun getSessionType(): Int = originalSession?.activityType
        ?: arguments?.getInt(ActivityTrackerFragment.ACTIVITY_TYPE_KEY, TYPE_CUSTOM) ?: TYPE_CUSTOM

    override fun createNewSession(): MediaActivity {
        val entry = MediaActivity(sessionType, recordId, -1L)
        entry.appSessionUid = tracker.appSessionId
        return entry
    }

    /** An entry needs a title, a note or a photo. */
    override fun isValidSession(activity: MediaActivity): Boolean {
        return !TextUtils.isEmpty(activity.title) || !TextUtils.isEmpty(activity.notes) ||
            (activity.media?.isNotEmpty() ?: false)
    }

    override fun onSessionBound(activity: MediaActivity?) {
        val title = activity?.title ?: ""
        if (titleView.text.toString() != title) {
            titleView.setText(title)
        }
        val items = photos.items as ArrayList<Uri>
        val count = items.size
        items.clear()
        photos.notifyItemRangeRemoved(0, count)
        val media = activity?.media
        if (media != null) {
            photos.addUris(Array(media.size) { Uri.parse(media[it]) })
        }
        photosList.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun setControlsEnabled(enabled: Boolean) {
        titleView.isEnabled = enabled
        photosList.isEnabled = enabled
        addPhotosView.isEnabled = enabled
    }

    /**
     * A new entry queues its add event (the type's code, type << 7) unless one is queued, and the
     * entry keeps the event's uid; an edit only gets a fresh end time.
     */
    override fun onSaveSession(activity: MediaActivity, dataList: LinkedList<Event>?) {
        if (!isEditingSession) {
            val code = activity.activityType shl 7
            if (dataList != null && !BaseFeedingEditFragment.hasItemOfType(code, dataList)) {
                val entry = Event(code).apply { mCreatedDate = System.currentTimeMillis() }
                activity.endEventUid = entry.mUid
                dataList.add(entry)
            }
        } else {
            activity.endTime = System.currentTimeMillis()
        }
    }

    /** Queues the type's change event (Event.fromType) unless one of its kind is queued. */
    override fun applyEditedSession(activity: MediaActivity, dataList: LinkedList<Event>?) {
        if (dataList != null && !BaseFeedingEditFragment.hasItemOfType((activity.activityType shl 7) or 1, dataList)) {
            dataList.add(Event.fromType(activity.activityType))
        }
    }

    // The journal editors carry no ads (isFeedingTracker is false), so there is no ad unit.
    override fun getScreenName(): String = throw UnsupportedOperationException()

    override fun isFeedingTracker(): Boolean = false

    override fun getSubtitle(): String? = if (sessionType == TYPE_MEMORY) "Journal_memory" else "Journal_custom"

    override fun getLink(): String = if (sessionType == TYPE_MEMORY) "journal_add_memory" else "journal_add_custom"

    companion object {
        /** Custom journal entries; memories (11) carry photos the same way. */
        const val TYPE_CUSTOM = 10
        const val TYPE_MEMORY = 11

        private const val PICK_PHOTO_REQUEST = 3
        private const val PICK_PHOTO_LOADER = 10

        /** The title a new entry starts with (String). */
        @JvmField
        val ACTIVITY_TITLE_ARG = JournalGenericItemFragment::class.java.name + ".ACTIVITY_TITLE"

        /** The journal type name the caller opens the journal with (String, a tracking label). */
        @JvmField
        val EXTRA_JOURNAL_TYPE = JournalGenericItemFragment::class.java.name + ".JOURNAL_TYPE"

        /** The day of the journal entry a caller opens, as the caller names it (String). */
        @JvmField
        val EXTRA_DATE = JournalGenericItemFragment::class.java.name + ".DATE"
    }
}
