package listing

import androidx.recyclerview.widget.RecyclerView

/** A screen part that shows a list; null until its list view exists. */
interface ListController {
    val recyclerView: RecyclerView?
}
