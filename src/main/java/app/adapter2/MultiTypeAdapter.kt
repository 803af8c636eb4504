/*
 * Drives a RecyclerView list whose rows, view holders and bindings come from one of five modes,
 * fixed by the constructor used. Every override switches on mode first and then on view type.
 * getItemCount and getItemViewType read the mode's row list: entries in modes 0 and 4, items in
 * mode 1, and trackable in modes 2 and 3. onCreateViewHolder builds holders from the callback,
 * entries and trackable, cast to the constructor's types, and onBindViewHolder fills them from the
 * ComparableItem value at the position. Fields are typed Any? and cast on every use, so any value
 * assigned later must match the type its mode casts it to, or a ClassCastException is thrown.
 */
package app.adapter2

import app.article.adapter.FeedActionListener as SectionCallbacks

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ads.view.CarouselProductAdViewHolder
import app.ads.view.FeedingViewHolder
import app.ads.view.ProductCarouselItemHolder
import app.ads.view.ProductCarouselViewHolder
import app.ads.view.ProductListViewHolder
import app.ads.view.TemplateProductAdViewHolder
import app.delegate.DelegatingListener
import app.delegate2.Delegate
import app.feed.model.Author
import app.feed.ui.DescriptionViewHolder
import app.feed.ui.ImageTextHolder
import app.feed.ui.InflatingHolder
import app.feed.ui.SubtitleViewHolder
import app.feed.ui.SymptomsViewHolder
import app.feed.ui.EmptyViewHolder
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import app.imageloader.ImageRequest
import app.tracking4.ItemKey
import app.tracking4.LocalSourceItem
import app.tracking4.TrackableItem
import app.tracking4.TrackingHelper
import app.sync2.ParcelableConfig
import app.ui.widgets.InitialsAvatarDrawable
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Recyclable
import content.articles.Article
import app.ads2.ContentEntry
import com.zennezo.content.model.PregnancyFeed.DFPAdEntry
import app.ads2.Item
import com.zennezo.ui.fragment.HomeFragmentCallbacks
import com.zennezo.ui.fragment.PregnancySummaryFragment
import transformations.CircleCropDefault
import java.util.Locale
import com.zennezo.R

/**
 * Adapter whose item types, layouts and bindings depend on the constructor used; [mode] selects the set.
 */
class MultiTypeAdapter : DiffAdapter {

	/**
	 * Set once by the constructor to a value from 0 to 4 and never changed. Mode 4 has no branch
	 * of its own and is handled by the else branches of each override.
	 */
	val mode: Int
	val inflater: LayoutInflater
	/**
	 * Its meaning depends on the mode. In mode 0 it is the Delegate handed to author holders, and
	 * in mode 1 it is the row list. Modes 2 and 3 read it as the Article shared by every row, and
	 * mode 4 reads it as the description String. entries and trackable are likewise typed Any? and
	 * reinterpreted per mode.
	 */
	@JvmField var items: Any?
	var entries: Any?
	var callback: Any?
	val imageLoader: ImageLoader
	/**
	 * In modes 2 and 3 this is the row list. In mode 1 it is the PregnancySummaryFragment handed
	 * to each symptom holder.
	 */
	var trackable: Any?

	constructor(context: Context, callback: DelegatingListener, entries: DelegatingListener?, imageLoader: ImageLoader) {
		// Here entries is the listener given to every holder as its source, not a list; its holders
		// track nothing without one.
		this.mode = 3
		this.callback = callback
		this.entries = entries
		this.items = null
		this.inflater = LayoutInflater.from(context)
		this.imageLoader = imageLoader
		this.trackable = null
	}
	/**
	 * Mode 2 constructor. callback and entries become the listener and source handed to every
	 * product holder. Rows are read from trackable, which starts null, so getItemCount returns 0
	 * until it is assigned.
	 */
	constructor(context: Context, callback: ItemListener, entries: TrackableItem, imageLoader: ImageLoader) {
		this.mode = 2
		this.callback = callback
		this.entries = entries
		this.items = null
		this.inflater = LayoutInflater.from(context)
		this.imageLoader = imageLoader
		this.trackable = null
	}
	/**
	 * Mode 0 constructor. Rows are read from entries, which starts null. items holds the Delegate
	 * passed to each ImageTextHolder.
	 */
	constructor(context: Context, imageLoader: ImageLoader) {
		this.mode = 0
		this.callback = null
		this.entries = null
		this.items = Delegate(this, 9)
		this.inflater = LayoutInflater.from(context)
		this.imageLoader = imageLoader
		this.trackable = null
	}
	/**
	 * Mode 4 constructor, served by the else branches. Rows come from entries and the description
	 * text from items, and both start null.
	 */
	constructor(context: Context, imageLoader: ImageLoader, callback: SectionCallbacks) {
		this.mode = 4
		this.entries = null
		this.items = null
		this.imageLoader = imageLoader
		this.callback = callback
		this.inflater = LayoutInflater.from(context)
		this.trackable = null
	}
	/**
	 * Mode 1 constructor. items starts as an empty list because mode 1 casts it to a non-null
	 * List, so assigning null later would throw instead of counting 0.
	 */
	constructor(context: Context, imageLoader: ImageLoader, callback: HomeFragmentCallbacks, trackable: PregnancySummaryFragment) {
		this.mode = 1
		this.entries = null
		this.imageLoader = imageLoader
		this.callback = callback
		this.trackable = trackable
		this.inflater = LayoutInflater.from(context)
		this.items = emptyList<ComparableItem>()
	}

	@Suppress("UNCHECKED_CAST")
	override fun getItemCount(): Int {
		// Modes 0, 2, 3 and 4 cast null-safely and return 0 for a missing list. Mode 1 requires a
		// list. For example, in mode 2 with a three-row trackable list, the count is 3.
		return when (mode) {
			0 -> {
				(entries as ArrayList<ComparableItem>?)?.size ?: 0
			}
			1 -> {
				(items as List<ComparableItem>).size
			}
			2 -> {
				(trackable as List<ComparableItem>?)?.size ?: 0
			}
			3 -> {
				(trackable as List<ComparableItem>?)?.size ?: 0
			}
			else -> {
				(entries as ArrayList<ComparableItem>?)?.size ?: 0
			}
		}
	}

	@Suppress("UNCHECKED_CAST")
	override fun getItemViewType(position: Int): Int {
		// The type is read from the row's ComparableItem. Only mode 4 tolerates a missing list or
		// row, and there it returns -1, which onCreateViewHolder then rejects with
		// IllegalArgumentException.
		return when (mode) {
			0 -> {
				(entries as List<ComparableItem>)[position].viewType
			}
			1 -> {
				(items as List<ComparableItem>)[position].viewType
			}
			2 -> {
				(trackable as List<ComparableItem>)[position].viewType
			}
			3 -> {
				(trackable as List<ComparableItem>)[position].viewType
			}
			else -> {
				(entries as List<ComparableItem>?)?.get(position)?.viewType ?: -1
			}
		}
	}

	@Suppress("UNCHECKED_CAST")
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		when (mode) {
			0 -> {
				when (holder.itemViewType) {
					// Types 0, 2 and 3 are static EmptyViewHolder layouts with nothing to bind.
					0, 2, 3 -> {
						/* empty */
					}
					1 -> {
						val authorHolder = holder as ImageTextHolder
						// A type 1 row in mode 0 must carry an Author, or the cast throws.
						val author = (entries as List<ComparableItem>)[position].value as Author
						authorHolder.titleView.text = author.name
						val imageView = authorHolder.imageView
						val context = imageView.context
						val drawable = imageView.drawable
						// Reuse the avatar drawable already set on the view, if any
						val avatar = if (drawable is InitialsAvatarDrawable) drawable else InitialsAvatarDrawable(context)
						avatar.setName(author.name)
						val avatarUrl = author.avatarUrl
						// With no URL, the initials drawable is shown directly and no request is
						// made.
						if (TextUtils.isEmpty(avatarUrl)) {
							imageView.setImageDrawable(avatar)
						} else {
							val layoutParams: ViewGroup.LayoutParams = imageView.layoutParams
							// The layout params are checked before their width and height are used
							// as the resize target.
							CommonUtils.requirePositiveSize(layoutParams)
							val width = layoutParams.width
							val height = layoutParams.height
							val request = (authorHolder.imageLoader as ImageLoaderImpl).loadUrl(avatarUrl)
							request.resize(width, height)
							request.centerCrop()
							request.placeholder(2131231841)
							// A failed load shows the initials avatar instead of an empty image.
							request.builder = request.builder.error(avatar)
							request.transform(CircleCropDefault.INSTANCE)
							request.into(imageView)
						}
						// The listener carries the holder and the author, so a click can report
						// which author was tapped.
						val avatarClickListener = DispatchingClickListener(
								2,
								authorHolder,
								author
						)
						authorHolder.dividerView.setOnClickListener(avatarClickListener)
					}
					else -> {
						throw IllegalArgumentException("Not supported holder type: ${holder.itemViewType}")
					}
				}
			}
			1 -> {
				// Mode 1 defines only view type 0, so any other type is treated as an error.
				if (holder.itemViewType != 0) {
					throw IllegalStateException("Unsupported view type ${holder.itemViewType}, position $position")
				}
				val symptomHolder = holder as SymptomsViewHolder
				val item = (items as List<ComparableItem>)[position].value as Item
				symptomHolder.item = item
				// A null name is sanitized as an empty string, which makes the id just the prefix.
				val eventName = TrackingHelper.sanitizeEventName(item.name ?: "")
				symptomHolder.id = "common_symptoms$eventName"
				// Locale.US keeps the digits in ASCII. For example, a sanitized name "x" at
				// bindingAdapterPosition 2 gives "x_3_collapsed".
				symptomHolder.trackingName = String.format(Locale.US, "%1\$s_%2\$d_collapsed", eventName, symptomHolder.bindingAdapterPosition + 1)
				symptomHolder.titleView.text = item.name
				symptomHolder.subtitleView.text = item.subtitle
				val imageUrl = item.imageUrl
				val imageLoader = symptomHolder.imageLoader as ImageLoaderImpl
				val request: ImageRequest = imageLoader.loadUrl(imageUrl)
				val imageView: ImageView = symptomHolder.imageView
				val layoutParams: ViewGroup.LayoutParams = imageView.layoutParams
				CommonUtils.requirePositiveSize(layoutParams)
				// Only the height from the layout params is passed, with the width given as 0.
				request.resize(0, layoutParams.height)

				// The same drawable serves as both placeholder and error image.
				request.placeholder(R.drawable.card_image_placeholder)
				request.error(R.drawable.card_image_placeholder)

				request.into(imageView)
			}
			2 -> when (holder.itemViewType) {
				0 -> {
					// Rows here are read as LinkItem rather than ComparableItem, and their value
					// may be null.
					val article = ((trackable as List<*>)[position] as LinkItem).value as Article?
					val linkProductItemHolder = holder as ProductCarouselItemHolder
					linkProductItemHolder.item = article
					// The tracking event is updated only if the holder already has one.
					linkProductItemHolder.trackingEvent?.let {
						it.metadata = article
						it.category = linkProductItemHolder.adItem.trackingName
					}
					linkProductItemHolder.descriptionView?.let {
						// A missing article or empty body sets the text to null, so a reused view
						// does not keep the previous row's text.
						if (article != null && !TextUtils.isEmpty(article.body)) {
							it.text = article.body
						} else {
							it.text = null
						}
					}
					// The call-to-action is shown only when an article is present.
					linkProductItemHolder.ctaView?.visibility = if (article != null) View.VISIBLE else View.GONE
					linkProductItemHolder.showSecondaryText = true
					linkProductItemHolder.bindItem(article)
				}
				1 -> {
					// Each product row pairs the shared Article from items with its own
					// ParcelableConfig.
					val article = items as Article?
					val parcelableConfig = (trackable as List<ComparableItem>)[position].value as ParcelableConfig
					val productListViewHolder = holder as ProductListViewHolder
					// Identity comparison skips the whole rebind, including the image request,
					// when this holder already shows the same config and article.
					if (productListViewHolder.dataSource === parcelableConfig && productListViewHolder.item === article) {
						return
					}
					productListViewHolder.item = article
					productListViewHolder.dataSource = parcelableConfig
					productListViewHolder.position = InflatingHolder.indexOf(article, parcelableConfig)
					val trackableItem = productListViewHolder.adItem
					// A tracking key is built only when the holder has an adItem. rank and slot
					// are both 1-based: bindingAdapterPosition 0 with position 2 gives rank 1 and
					// slot 3.
					if (trackableItem != null) {
						val itemKey = ItemKey(trackableItem.subtitle2, trackableItem.label2)
						itemKey.category = trackableItem.trackingName
						itemKey.region = "Carousel"
						itemKey.metadata = article
						itemKey.itemSource = if (parcelableConfig != null) LocalSourceItem(parcelableConfig) else null
						itemKey.rank = productListViewHolder.bindingAdapterPosition + 1
						itemKey.slot = productListViewHolder.position + 1
						itemKey.category = trackableItem.trackingName
						productListViewHolder.trackingEvent = itemKey
					}

					val description = parcelableConfig.description
					productListViewHolder.subtitleView.let {
						if (TextUtils.isEmpty(description)) {
							it.visibility = View.GONE
							// The title is only shown when there is no description
							val title = parcelableConfig.subtitle
							productListViewHolder.titleView.let { titleView ->
								if (TextUtils.isEmpty(title)) {
									titleView.visibility = View.GONE
								} else {
									titleView.visibility = View.VISIBLE
									titleView.text = title
								}
							}
						} else {
							it.visibility = View.VISIBLE
							it.text = description
							productListViewHolder.titleView.visibility = View.GONE
						}
					}

					// The call-to-action is visible only when the config has a non-empty
					// identifier.
					productListViewHolder.ctaView.visibility = if (TextUtils.isEmpty(parcelableConfig.identifier)) View.GONE else View.VISIBLE
					val images = parcelableConfig.items
					val imageCount = images.size
					val imageView = productListViewHolder.imageView
					val imageLoader = productListViewHolder.imageLoader

					// With no images, loadInto is called on the view and binding stops, so the
					// badge view keeps whatever state it had before.
					if (imageCount <= 0) {
						(imageLoader as ImageLoaderImpl).loadInto(imageView)
						return
					}
					// Only the first image in the config is used.
					val request = (imageLoader as ImageLoaderImpl).loadUrl(images[0].url)
					request.error(2131231843)
					request.into(imageView)

					val caption = images[0].caption
					val badgeView = productListViewHolder.thirdView
					// INVISIBLE rather than GONE keeps the badge's space in the layout.
					if (TextUtils.isEmpty(caption)) {
						badgeView.visibility = View.INVISIBLE
						return
					}
					badgeView.visibility = View.VISIBLE
					badgeView.text = productListViewHolder.itemView.context.getString(R.string.carousel_comments_count, images[0].caption)
				}
				2 -> {
					// An ad row's value must be a DFPAdEntry.
					val ad = (trackable as List<ComparableItem>)[position].value as DFPAdEntry
					val adHolder = holder as CarouselProductAdViewHolder
					val article = items as Article?
					adHolder.setAd(ad)
					// The tracking event receives the shared article, the ad's ProductName asset,
					// the 1-based rank and the holder's tracking name.
					adHolder.trackingEvent?.let {
						it.metadata = article
						it.extra = ad.getData("ProductName")
						it.rank = adHolder.bindingAdapterPosition + 1
						it.category = adHolder.trackable.trackingName
					}
					val productNameAsset = ad.getData("ProductName")
					// The ProductName asset takes priority. Only when it is empty does the ad
					// title get shown or hidden, and when the asset is present titleView is left
					// untouched.
					if (TextUtils.isEmpty(productNameAsset)) {
						adHolder.nameView.visibility = View.GONE
						val adTitle = ad.title
						if (TextUtils.isEmpty(adTitle)) {
							adHolder.titleView.visibility = View.GONE
						} else {
							adHolder.titleView.visibility = View.VISIBLE
							adHolder.titleView.text = adTitle
						}
					} else {
						adHolder.nameView.visibility = View.VISIBLE
						adHolder.nameView.text = productNameAsset
					}
					adHolder.ctaView.text = ad.callToAction
					val imageDrawable = ad.coverImageDrawable
					val imageLoader = adHolder.imageLoader
					val imageView = adHolder.imageView
					// When the ad supplies its own drawable, loadInto is called on the view and
					// then the drawable is set directly. Otherwise the cover URL is loaded.
					if (imageDrawable != null) {
						(imageLoader as ImageLoaderImpl).loadInto(imageView)
						imageView.setImageDrawable(imageDrawable)
					} else {
						val request = (imageLoader as ImageLoaderImpl).loadUrl(ad.coverImageUrl)
						request.error(2131231843)
						request.into(imageView)
					}
					// Both calls run on every bind, so rebinding the same position calls them
					// again.
					adHolder.trackAdAppear()
					adHolder.recordImpression()
				}
				else -> {
					throw IllegalStateException("Unsupported view type ${holder.itemViewType}, position $position")
				}
			}
			3 -> when (holder.itemViewType) {
				0 -> {
					val viewHolder = holder as FeedingViewHolder
					val article = items as Article?

					val parcelableConfig = (trackable as List<ComparableItem>)[position].value as ParcelableConfig
					// Same identity short-circuit as the product-list branch of mode 2: an
					// unchanged config and article skip rebinding.
					if (viewHolder.itemInfo === parcelableConfig && viewHolder.galleryInfo === article) {
						return
					}
					viewHolder.galleryInfo = article
					viewHolder.itemInfo = parcelableConfig

					viewHolder.position = InflatingHolder.indexOf(article, parcelableConfig)
					// The tracking key is built only when the holder's clickListener is non-null,
					// and its fields supply the key's values.
					viewHolder.clickListener?.let {
						val itemKey = ItemKey(it.subtitle2, it.label2)
						itemKey.category = it.trackingName
						itemKey.region = "Carousel"
						itemKey.metadata = article
						itemKey.itemSource = if (parcelableConfig != null) LocalSourceItem(parcelableConfig) else null
						itemKey.rank = viewHolder.bindingAdapterPosition + 1
						itemKey.slot = viewHolder.position + 1
						itemKey.category = it.trackingName
						viewHolder.feedingEvent = itemKey
					}

					// Unlike mode 2's product list, description and title are shown or hidden
					// independently of each other.
					val descriptionString = parcelableConfig.description
					viewHolder.subtitleView.let {
						if (TextUtils.isEmpty(descriptionString)) {
							it.visibility = View.GONE
						} else {
							it.visibility = View.VISIBLE
							it.text = descriptionString
						}
					}

					val titleString = parcelableConfig.subtitle
					viewHolder.titleView.let {
						if (TextUtils.isEmpty(titleString)) {
							it.visibility = View.GONE
						} else {
							it.visibility = View.VISIBLE
							it.text = titleString
						}
					}
					// The config's category is formatted with carousel_price_format. An empty
					// category hides the view but keeps its space.
					val priceString = parcelableConfig.category
					viewHolder.priceView.let {
						if (TextUtils.isEmpty(priceString)) {
							it.visibility = View.INVISIBLE
						} else {
							it.visibility = View.VISIBLE
							it.text = viewHolder.itemView.context.getString(R.string.carousel_price_format, priceString)
						}
					}
					val images = parcelableConfig.items
					val imageCount = images.size
					val imageView = viewHolder.imageView
					// actionListener is the value used as this holder's image loader and is cast
					// to ImageLoaderImpl below.
					val imageLoader = viewHolder.actionListener
					// With no images, loadInto is called on the view and binding stops, leaving
					// the badge view as it was.
					if (imageCount <= 0) {
						(imageLoader as ImageLoaderImpl).loadInto(imageView)
						return
					}
					val request = (imageLoader as ImageLoaderImpl).loadUrl(images[0].url)
					request.error(2131231843)
					request.into(imageView)
					val caption = images[0].caption
					val badgeView = viewHolder.badgeView
					if (TextUtils.isEmpty(caption)) {
						badgeView.visibility = View.INVISIBLE
						return
					}
					badgeView.visibility = View.VISIBLE
					badgeView.text = viewHolder.itemView.context.getString(R.string.carousel_comments_count, caption)
				}
				1 -> {
					// The template ad holder does its own binding from the shared article and the
					// ad.
					val ad = (trackable as List<ComparableItem>)[position].value as DFPAdEntry
					(holder as TemplateProductAdViewHolder).bindAd(items as Article?, ad)
				}
				2 -> {
					// The carousel holder receives only the shared article, plus a tracking update
					// if it has an event.
					val article = items as Article?
					(holder as ProductCarouselViewHolder).apply {
						item = article
						trackingEvent?.let {
							it.metadata = article
							it.category = adItem.trackingName
						}
					}
				}
				else -> {
					throw IllegalStateException("Unsupported view type ${holder.itemViewType}, position $position")
				}
			}
			else -> {
				// In mode 4, type 0 binds the description String from items and type 1 binds the
				// row's ContentEntry. Any other type is ignored here.
				when (holder.itemViewType) {
					0 -> (holder as DescriptionViewHolder).bind(null, items as String?)
					1 -> (holder as SubtitleViewHolder).bind((entries as List<ComparableItem>?)?.get(position)?.value as ContentEntry)
				}
			}
		}
	}

	/**
	 * Every layout is inflated with attachToRoot false, because RecyclerView attaches item views
	 * itself.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return when (mode) {
			0 -> when (viewType) {
				0 -> EmptyViewHolder(inflater.inflate(R.layout.home_feed_placeholder, parent, false))
				2 -> EmptyViewHolder(inflater.inflate(R.layout.card_view_no_cover, parent, false))
				3 -> EmptyViewHolder(inflater.inflate(R.layout.home_layout_content_error, parent, false))
				// items must still hold the Delegate here, since it is cast and passed to every
				// author holder.
				1 -> ImageTextHolder(inflater.inflate(R.layout.card_view_no_cover_with_image_two_lines, parent, false), imageLoader, items as Delegate)
				else -> throw IllegalArgumentException("No holder for type: $viewType")
			}
			1 -> when (viewType) {
				// The only mode 1 holder receives the callbacks and the fragment stored in
				// trackable.
				0 -> SymptomsViewHolder(inflater.inflate(R.layout.carousel_image_square, parent, false), imageLoader, callback as HomeFragmentCallbacks, trackable as PregnancySummaryFragment)
				else -> throw IllegalStateException("Unsupported view type $viewType")
			}
			// The listener and source are cast once per created holder and shared by all three
			// types.
			2 -> {
				val callback = callback as ItemListener
				val source = entries as TrackableItem
				when (viewType) {
					0 -> ProductCarouselItemHolder(inflater.inflate(2131624807, parent, false), callback, source, imageLoader)
					// The product-list holder and the ad holder in the next line inflate the same
					// card layout.
					1 -> ProductListViewHolder(inflater.inflate(R.layout.carousel_product_card, parent, false), callback, source, imageLoader)
					2 -> CarouselProductAdViewHolder(inflater.inflate(R.layout.carousel_product_card, parent, false), imageLoader, source)
					else -> throw IllegalStateException("Unsupported view type $viewType")
				}
			}
			3 -> {
				val callback = callback as DelegatingListener
				// The source may be null, and each holder receives it as given.
				val source = entries as DelegatingListener?
				when (viewType) {
					// The feeding holder and the template ad holder inflate the same card layout.
					0 -> FeedingViewHolder(inflater.inflate(R.layout.carousel_carosell_card, parent, false), callback, source, imageLoader)
					1 -> TemplateProductAdViewHolder(source, inflater.inflate(R.layout.carousel_carosell_card, parent, false), imageLoader)
					2 -> ProductCarouselViewHolder(inflater.inflate(R.layout.carousel_product_carousel_holder, parent, false), callback, source)
					else -> throw IllegalStateException("Unsupported view type $viewType")
				}
			}
			else -> {
				// Mode 4 holders receive the SectionCallbacks given to the constructor.
				val callback = callback as SectionCallbacks
				when (viewType) {
					0 -> DescriptionViewHolder(inflater.inflate(R.layout.card_view_section_description, parent, false), callback)
					1 -> SubtitleViewHolder(inflater.inflate(R.layout.card_view_subtitle_cta, parent, false), "Daily_reads", callback, imageLoader)
					else -> throw IllegalArgumentException("Unsupported view type=$viewType")
				}
			}
		}
	}

	/**
	 * Each branch calls super first. In modes 2 and 3, holders implementing Recyclable then
	 * release their state through recycle().
	 */
	override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
		when (mode) {
			2 -> {
				super.onViewRecycled(holder)
				val recyclableHolder = holder as? Recyclable ?: return
				recyclableHolder.recycle()
			}
			3 -> {
				super.onViewRecycled(holder)
				val recyclableHolder = holder as? Recyclable ?: return
				recyclableHolder.recycle()
			}
			else -> {
				super.onViewRecycled(holder)
			}
		}
	}

	/**
	 * In modes 1 to 3, holders implementing AttachListener are told of the attach after super
	 * runs. Other holders and modes only get super.
	 */
	override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
		when (mode) {
			1 -> {
				super.onViewAttachedToWindow(holder)
				(holder as? AttachListener)?.onAttached()
			}
			2 -> {
				super.onViewAttachedToWindow(holder)
				(holder as? AttachListener)?.onAttached()
			}
			3 -> {
				super.onViewAttachedToWindow(holder)
				(holder as? AttachListener)?.onAttached()
			}
			else -> {
				super.onViewAttachedToWindow(holder)
			}
		}
	}

	/**
	 * This mirrors onViewAttachedToWindow: in modes 1 to 3, AttachListener holders get onDetached
	 * after super.
	 */
	override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
		when (mode) {
			1 -> {
				super.onViewDetachedFromWindow(holder)
				(holder as? AttachListener)?.onDetached()
			}
			2 -> {
				super.onViewDetachedFromWindow(holder)
				(holder as? AttachListener)?.onDetached()
			}
			3 -> {
				super.onViewDetachedFromWindow(holder)
				(holder as? AttachListener)?.onDetached()
			}
			else -> {
				super.onViewDetachedFromWindow(holder)
			}
		}
	}

	/**
	 * In modes 2 and 3, recycle() runs before super's answer is returned, so a Recyclable holder
	 * is cleaned up even when RecyclerView could not recycle it normally.
	 */
	override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
		when (mode) {
			2 -> {
				(holder as? Recyclable)?.recycle()
				return super.onFailedToRecycleView(holder)
			}
			3 -> {
				(holder as? Recyclable)?.recycle()
				return super.onFailedToRecycleView(holder)
			}
			else -> {
				return super.onFailedToRecycleView(holder)
			}
		}
	}
}
