/*
 * Binds an author's social links. bindSocialLinks reveals the icon for each recognised network and
 * stores that link's URL in the matching public field. The four icons share one
 * DispatchingClickListener built with this holder and the card callback, so taps on any icon go
 * through that listener.
 */
package app.feed.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.DispatchingClickListener
import app.article.adapter.FeedCardListener
import app.imageloader.ImageLoader
import com.zennezo.R
import content.articles.SocialLink
import java.util.ArrayList
import java.util.Locale

class AuthorSocialLinksViewHolder(
    itemView: View, val imageLoader: ImageLoader,
    authorArticleCallback: FeedCardListener
) : RecyclerView.ViewHolder(itemView) {

    val nameText: TextView
    val jobText: TextView
    val locationText: TextView
    val avatarImage: ImageView
    private val facebookIcon: ImageView
    private val instagramIcon: ImageView
    private val twitterIcon: ImageView
    private val linkedinIcon: ImageView
    /**
     * Each URL field starts empty and keeps its value until a matching link is bound.
     */
    var instagramUrl: String? = ""
    var facebookUrl: String? = ""
    var twitterUrl: String? = ""
    var linkedinUrl: String? = ""
    init {
        nameText = itemView.findViewById(R.id.name)
        jobText = itemView.findViewById(R.id.job)
        locationText = itemView.findViewById(R.id.location)
        avatarImage = itemView.findViewById(R.id.avatar)
        facebookIcon = itemView.findViewById(R.id.iconFB)
        instagramIcon = itemView.findViewById(R.id.iconInsta)
        twitterIcon = itemView.findViewById(R.id.iconTwitter)
        linkedinIcon = itemView.findViewById(R.id.iconLinkedIn)
        // One listener instance, created with 1, this holder and the callback, is shared by all
        // four icons.
        val mOnClickListener = DispatchingClickListener(1,this, authorArticleCallback)
        instagramIcon.setOnClickListener(mOnClickListener)
        facebookIcon.setOnClickListener(mOnClickListener)
        twitterIcon.setOnClickListener(mOnClickListener)
        linkedinIcon.setOnClickListener(mOnClickListener)

    }
    /**
     * Names are matched ignoring case (root locale), and unknown names are ignored. Icons
     * are only ever shown here, never hidden, so a recycled holder keeps earlier icons and URLs. A
     * repeated name leaves the URL from its last entry, and a null entry throws.
     */
    fun bindSocialLinks(socialLinks: ArrayList<SocialLink?>) {
        // Each entry is tested against all four names in turn. Because the names differ, an entry
        // matches at most one branch, and its lowercase form is recomputed for every test.
        for (i in socialLinks){
            if (i!!.name.lowercase(
                    Locale.ROOT)=="instagram"){
                // Example: a link named "Instagram" shows instagramIcon and stores its url in
                // instagramUrl.
                instagramIcon.visibility = View.VISIBLE
                instagramUrl = i.url
            }
            if (i.name.lowercase(
                    Locale.ROOT)=="facebook"){
                facebookIcon.visibility = View.VISIBLE
                facebookUrl = i.url
            }
            if (i.name.lowercase(
                    Locale.ROOT)=="twitter"){
                twitterIcon.visibility = View.VISIBLE
                twitterUrl = i.url
            }
            if (i.name.lowercase(
                    Locale.ROOT)=="linkedin"){
                linkedinIcon.visibility = View.VISIBLE
                linkedinUrl = i.url
            }
        }
    }

}
