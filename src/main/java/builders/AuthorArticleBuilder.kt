package builders

import android.content.Context
import app.article.adapter.ArticleAdapter
import app.article.adapter.RoundupAdapterBuilder

/**
 * The article builder of the author pages (AuthorBioFragment, article group 0x10000): the
 * article laid out as a plain ArticleAdapter with the collaborators RoundupAdapterBuilder
 * collects, but without the article feedback module, which author pages leave out (as the older
 * program's author builder did; profileAdEnabled is what gates the feedback row).
 */
class AuthorArticleBuilder(context: Context) : RoundupAdapterBuilder(context) {

    override fun createAdapter(): ArticleAdapter {
        val adapter = super.createAdapter()
        adapter.profileAdEnabled = false
        return adapter
    }
}
