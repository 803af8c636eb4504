/*
 * Fills one list row with an article author's details: title, role line, about text, a
 * round-cropped avatar and up to four social icons. bind picks one of two title and role layouts
 * by whether the author's profile URL contains "reviewers", then hands the social profiles to
 * bindSocialProfiles. That method shows each matching icon and stores its URL in a per-network
 * field. The shared click handler reads that field by view id, so a click before any profile is
 * bound passes an empty string to the listener's onAuthorClick.
 */
package com.zennezo.ui.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.content.model.articles.NativeArticle
import com.zennezo.content.model.articles.SocialProfile
import com.zennezo.ui.adapter.articles.ArticleActionListener
import com.zennezo.utils.PicassoRoundedImageTransformation
import com.zennezo.utils.UIUtils
import com.qualalia.view.R
import java.util.Locale

open class ArticleAuthorDetailViewHolder(
    itemView: View,
    private val actionListener: ArticleActionListener
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each view is looked up once, when the holder is built, and reused on every bind.
     */
    val titleView = itemView.findViewById<TextView>(R.id.tv_author_title)
    val typeView = itemView.findViewById<TextView>(R.id.tv_author_type)
    val aboutView = itemView.findViewById<TextView>(R.id.tv_about_author)
    val avatarView = itemView.findViewById<ImageView>(R.id.imgv_author_avatar)

    val facebookIcon = itemView.findViewById<ImageView>(R.id.imgv_social_link_facebook)
    val instagramIcon = itemView.findViewById<ImageView>(R.id.imgv_social_link_instagram)
    val twitterIcon = itemView.findViewById<ImageView>(R.id.imgv_social_link_twitter)
    val linkedinIcon = itemView.findViewById<ImageView>(R.id.imgv_social_link_linkedin)

    /**
     * Hold the URL last stored for each network by bindSocialProfiles. They start empty, and
     * onSocialLinkClick passes whatever is held here.
     */
    private var facebookUrl:String = ""
    private var instagramUrl:String = ""
    private var twitterUrl:String = ""
    private var linkedinUrl:String = ""

    /**
     * All four icons share one handler, which tells them apart by view id.
     */
    init {
        facebookIcon.setOnClickListener(::onSocialLinkClick)
        instagramIcon.setOnClickListener(::onSocialLinkClick)
        twitterIcon.setOnClickListener(::onSocialLinkClick)
        linkedinIcon.setOnClickListener(::onSocialLinkClick)
    }

    private fun onSocialLinkClick(view: View) {
        // Any view id other than the four icon ids throws IllegalArgumentException instead of
        // sending a URL.
        val url = when (view.id) {
            R.id.imgv_social_link_facebook -> facebookUrl
            R.id.imgv_social_link_twitter -> twitterUrl
            R.id.imgv_social_link_instagram -> instagramUrl
            R.id.imgv_social_link_linkedin -> linkedinUrl
            else -> throw IllegalArgumentException("Unsupported view with id=${view.id}")
        }
        actionListener.onAuthorClick(view, url)
    }

    fun bind(article: NativeArticle) {
        // An article with no author leaves every view in the row unchanged.
        article.author?.let { author ->
            if (author.profileUrl.contains("reviewers")) {
                // Used when the profile URL contains "reviewers". The formatted name is cleaned so
                // that each run of whitespace becomes one space; for example, two spaces left by
                // an empty part such as "Jane  Doe" become "Jane Doe".
                titleView.text = aboutView.context.getString(
                    R.string.author_article_title,
                    author.firstName, author.middleName, author.lastName,
                    author.suffix, author.professionalTitle
                ).replace(Regex("\\s+"), " ")
                // Only the reviewer branch puts a drawable at the start of the role line.
                setLeftDrawable(typeView, R.drawable.ic_med_reviewed)
                typeView.text =
                    typeView.context.getText(R.string.author_article_medical_reviewer)
            } else {
                // Other authors get a title made of the first and last name only.
                titleView.text =
                    aboutView.context.getString(
                        R.string.native_article_author_name_heidi_fmt,
                        author.firstName, author.lastName
                    )
                typeView.text =
                    typeView.context.getText(R.string.author_article_what_to_expect_contributing_writer_editor)
            }
            aboutView.text =
                aboutView.context.getString(
                    R.string.author_article_about,
                    author.firstName, author.lastName
                )
            // The placeholder shows until the avatar loads, and the rounded transformation is
            // applied to the loaded image.
            UIUtils.getImageLoader(avatarView.context)
                .load(author.avatarUrl)
                .placeholder(R.drawable.placeholder_circle)
                .transform(PicassoRoundedImageTransformation.INSTANCE)
                .into(avatarView)
            // A null profile list leaves the icons and stored URLs as they were.
            author.socialProfiles?.let {
                bindSocialProfiles(it)
            }
        }
    }

    private fun bindSocialProfiles(data: List<SocialProfile>) {
        for (socialProfile in data) {
            // Lowercasing with Locale.ROOT makes "Instagram" and "INSTAGRAM" match the same way on
            // any device locale. Names other than the four are skipped. If a name appears twice,
            // the later entry's URL wins.
            socialProfile.name.lowercase(Locale.ROOT).let {
                if (it == "instagram") {
                    instagramIcon.visibility = View.VISIBLE
                    instagramUrl = socialProfile.url
                }
                if (it == "facebook") {
                    facebookIcon.visibility = View.VISIBLE
                    facebookUrl = socialProfile.url
                }
                if (it == "twitter") {
                    twitterIcon.visibility = View.VISIBLE
                    twitterUrl = socialProfile.url
                }
                if (it == "linkedin") {
                    linkedinIcon.visibility = View.VISIBLE
                    linkedinUrl = socialProfile.url
                }
            }
        }
    }

    private fun setLeftDrawable(textView: TextView, @DrawableRes id: Int) {
        // Puts the drawable in the left slot, clears the other three slots with 0, and sizes it by
        // its intrinsic bounds.
        textView.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0)
    }
}
