/*
 * Shows one consent group's IAB illustrations in a sheet that is forced to full height, pinned to
 * the end edge and opened expanded. The caller sets cmpData and groupDetails before show, as
 * ConsentAccessibilityDelegate does; onCreateView inflates the layout, binds the views and calls
 * populateViews, which styles them from cmpData, writes the titles and passes any iabIllustrations
 * array in groupDetails to loadIllustrations for the RecyclerView. onStart then sizes, places and
 * colours the window, and onFocusChange restyles the back button as its focus changes. The back
 * button and the BACK key both dismiss the sheet.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ads2.TextFormatter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Helper.OTThemeHelper
import com.lansano.otpublishers.headless.Internal.OTUtils
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.TVUI.adapter.IllustrationAdapter
import com.lansano.otpublishers.headless.UI.TVUI.adapter.ItemClickListener
import com.lansano.otpublishers.headless.UI.UIProperty.FilterProperty
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcData
import jsonutils.JsonUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import textutils.TextViewHelper

class IabIllustrationFragment : BottomSheetDialogFragment(), ItemClickListener,
    View.OnFocusChangeListener {

    /**
     * Bound in onCreateView; populateViews writes to them unconditionally, so calling it before
     * the view exists throws UninitializedPropertyAccessException.
     */
    lateinit var tvCategoryName: TextView
    lateinit var tvCategoryDesc: TextView
    lateinit var subGrpList: RecyclerView
    lateinit var grpDetailLyt: LinearLayout
    lateinit var subGrpBack: ImageButton

    /** Group details data for a single group */
    @JvmField
    var groupDetails: JSONObject? = null

    /** CMP data for styling and UI properties */
    @JvmField
    var cmpData: PcData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before onCreateDialog builds the dialog that uses the style.
        setStyle(STYLE_NORMAL, 2132083342)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // The sheet container is looked up once the dialog shows; if it is absent, the sheet keeps
        // its default size and behaviour.
        dialog.setOnShowListener { d ->
            val bottomSheetDialog = d as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(
                com.google.android.material.R.id.design_bottom_sheet
            )

            bottomSheet?.let {
                it.layoutParams = it.layoutParams.apply {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }

                val behavior = BottomSheetBehavior.from(it)
                // Opening expanded with skipCollapsed set and isFitToContents false lets the sheet
                // take the full height and skip the collapsed state when dragged down.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
                behavior.isFitToContents = false
            }
        }

        // Handle back press on the entire sheet:
        dialog.setOnKeyListener { _, keyCode, event ->
            if (
                keyCode == KeyEvent.KEYCODE_BACK &&
                event.action == KeyEvent.ACTION_UP
            ) {
                // Only the key-up of BACK is consumed, so one press dismisses once; every other
                // event returns false and goes to the dialog's own handling.
                dismiss()
                true
            } else {
                false
            }
        }

        return dialog
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val ctx: Context? = context

        // A TV device gets a themed inflater; a non-TV device or a missing context uses the given
        // inflater, and the trailing elvis re-inflates with it only if the first result is null.
        val view: View = (if (ctx != null && OTUtils.isTvDevice(ctx)) {
            // TV theme
            val themedInflater = OTThemeHelper.getThemedInflater(
                ctx,
                2132083783,
                inflater
            )
            themedInflater.inflate(2131624434, container, false)
        } else {
            // Default theme
            inflater.inflate(2131624434, container, false)
        }) ?: inflater.inflate(
            2131624434,
            container,
            false
        )


        // UI references
        tvCategoryName = view.findViewById(R.id.tv_category_name)
        tvCategoryDesc = view.findViewById(R.id.tv_category_desc)
        subGrpList = view.findViewById(R.id.sub_grp_list)
        grpDetailLyt = view.findViewById(R.id.grp_detail_lyt)
        subGrpBack = view.findViewById(R.id.sub_grp_back)

        subGrpList.setHasFixedSize(true)
        subGrpList.layoutManager = LinearLayoutManager(activity)

        // The fragment listens to focus itself so onFocusChange can restyle the back button.
        subGrpBack.setOnFocusChangeListener(this)

        subGrpBack.setOnClickListener {
            dismiss()
        }

        // populateViews writes the views bound above, so it must come after the findViewById
        // calls.
        populateViews()

        return view
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (v.id) {
            R.id.sub_grp_back -> {
                // Without cmpData there is no style data, so focus changes leave the button as it
                // is.
                val styleData = cmpData ?: return
                // A null or empty group text color falls back to #E8E8E8, the same fallback
                // populateViews uses.
                val buttonColor = (styleData.uiProperty.groupProperty.textColor as String?)
                    ?.takeIf { it.isNotEmpty() } ?: "#E8E8E8"
                val buttonStyle = styleData.uiProperty.buttonProperty
                TextFormatter.applyButtonStyle(hasFocus, buttonStyle, subGrpBack, buttonColor)
            }
        }
    }

    /**
     * The ItemClickListener callbacks are empty, so these events cause no action here.
     */
    override fun onClose() {}
    override fun onItemFocusChanged(position: Int, hasFocus: Boolean, isSelected: Boolean) {}
    override fun onGroupSelected(position: Int) {}

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            val params = attributes
            // Pinning the window to the end edge with a fixed width and full height turns the
            // sheet into a side panel; attributes is reassigned so the window applies the edited
            // params.
            params.gravity = Gravity.END

            params.width = resources.getDimensionPixelSize(2131166675)

            // Full height
            params.height = ViewGroup.LayoutParams.MATCH_PARENT

            attributes = params
            setWindowAnimations(2132083340)

            // The background is set only when cmpData has a background color; otherwise the window
            // keeps its theme background.
            cmpData?.let { data ->
                val bgColor = data.uiProperty.backgroundColor
                // A null background color, or a null from formatColor, skips setting the
                // background.
                val formattedColor = bgColor?.let { TextFormatter.formatColor(it) }
                formattedColor?.let { decorView.setBackgroundColor(Color.parseColor(it)) }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // tvCategoryDesc's focusability changes only while accessibility is enabled, and then only
        // on television-mode devices whose manufacturer is Amazon, compared ignoring case.
        if (accessibilityManager.isEnabled) {
            val uiModeManager = OTThemeHelper.getSystemServiceChecked(
                context,
                "context",
                "uimode",
                "null cannot be cast to non-null type android.app.UiModeManager"
            ) as UiModeManager
            val isTelevision = uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
            val isAmazonDevice = Build.MANUFACTURER.equals("Amazon", ignoreCase = true)

            if (isTelevision && isAmazonDevice) {
                // Making the description focusable lets D-pad focus, and a screen reader following
                // it, land on the text; on other devices it keeps its layout settings.
                tvCategoryDesc.isFocusable = true
                tvCategoryDesc.isFocusableInTouchMode = true
            }
        }
    }

    /**
     * Loads IAB illustrations from the provided JSONArray into the RecyclerView.
     */
    fun loadIllustrations(iabIllustrationsJsonArray: JSONArray) {
        // Returns without setting an adapter when cmpData is null.
        val data = cmpData ?: return
        val categoryColor = data.uiProperty.groupProperty.textColor as String?

        // Set the text color for the description
        tvCategoryDesc.setTextColor(com.bumptech.glide.c_2.b(Color.GRAY, categoryColor))

        // Only a null group color falls back to #E8E8E8 here; an empty string is passed to the
        // adapter as is, unlike the other fallbacks in this class.
        val adapter = IllustrationAdapter(
            requireContext(),
            categoryColor ?: "#E8E8E8",
            iabIllustrationsJsonArray,
            0
        )
        subGrpList.adapter = adapter
    }


    /**
     * May be called again to refresh the sheet, but it writes the bound views, so onCreateView
     * must have run. With cmpData null only the down-focus link is set and loadIllustrations
     * returns early; the group name needs both cmpData and groupDetails.
     */
    fun populateViews() {
        // Fallback values
        val fallbackColor = "#E8E8E8"

        cmpData?.let { data ->
            TextViewHelper.applyTextWithAccessibility(requireContext(), tvCategoryName, data.categoryName)
            ViewCompat.setAccessibilityHeading(tvCategoryName, true)

            groupDetails?.let { safeDetails ->
                TextViewHelper.applyTextWithAccessibility(
                    requireContext(),
                    tvCategoryDesc,
                    safeDetails.optString("groupName")
                )
                ViewCompat.setAccessibilityHeading(tvCategoryDesc, true)
            }
        }

        // Setup back button visibility and properties
        cmpData?.let { data ->
            subGrpBack.visibility = View.VISIBLE

            subGrpBack.contentDescription = data.uiProperty.closeButtonText.text()
        }

        // Apply font sizes and text colors
        cmpData?.let { data ->
            val groupColor = (data.uiProperty.groupProperty.textColor as String?)
                ?.takeIf { it.isNotEmpty() } ?: fallbackColor
            // Font sizes change only when a value is present, and it must parse as a float, since
            // toFloat throws NumberFormatException otherwise.
            val summaryTitleProperty = data.uiProperty.summaryTitleTextProperty
            val purposeTitleProperty = data.uiProperty.purposeTitleTextProperty

            // Apply font size
            (summaryTitleProperty.fontProperty as FilterProperty).value
                ?.takeUnless { OTUtils.isNullOrEmpty(it) }
                ?.let { tvCategoryName.textSize = it.toFloat() }
            (purposeTitleProperty.fontProperty as FilterProperty).value
                ?.takeUnless { OTUtils.isNullOrEmpty(it) }
                ?.let { tvCategoryDesc.textSize = it.toFloat() }

            // Apply text colors
            val nameColor = (summaryTitleProperty.textColor as String?)
                .takeUnless { OTUtils.isNullOrEmpty(it) } ?: groupColor
            val descColor = (purposeTitleProperty.textColor as String?)
                .takeUnless { OTUtils.isNullOrEmpty(it) } ?: groupColor

            // Each title's color resolves as its own property color, then the group text color,
            // then #E8E8E8; e.g. a null purpose color with group color #333333 gives a #333333
            // description.
            tvCategoryName.setTextColor(Color.parseColor(nameColor))
            tvCategoryDesc.setTextColor(Color.parseColor(descColor))

            grpDetailLyt.setBackgroundColor(
                com.bumptech.glide.c_2.b(Color.GRAY, data.uiProperty.backgroundColor)
            )

            val buttonColor = (data.uiProperty.groupProperty.textColor as String?)
                ?.takeIf { it.isNotEmpty() } ?: fallbackColor

            // Apply button styles
            val buttonProperty = data.uiProperty.buttonProperty
            // The button starts in its unfocused style; onFocusChange switches it as focus moves.
            TextFormatter.applyButtonStyle(false, buttonProperty, subGrpBack, buttonColor)
        }

        // Set whether or not cmpData exists: pressing down from the back button moves focus to the
        // view with id tv_ot_reject_all when the window contains one.
        subGrpBack.nextFocusDownId = R.id.tv_ot_reject_all

        // Load illustrations from groupDetails
        groupDetails?.takeIf { it.has("iabIllustrations") }?.let { safeGroupDetails ->
            try {
                // has() has confirmed the key, but getJSONArray still throws JSONException when
                // the value is not an array; that is caught and logged, leaving the list without
                // an adapter.
                val iabIllustrationsJsonArray = safeGroupDetails.getJSONArray("iabIllustrations")
                if (!JsonUtils.isEmptyArray(iabIllustrationsJsonArray)) {
                    loadIllustrations(iabIllustrationsJsonArray)
                }
            } catch (e: JSONException) {
                OTThemeHelper.logError("Error parsing iab illustrations: ", e.message, "TVIllustration")
            }
        }
    }
}
