package app.adapter2;

/**
 * Anchor item that marks an edge of the list and remembers its position in it.
 */
public final class AnchorItem extends EdgeItem {

    public int position;

    public AnchorItem(long id) {
        super(id);
        // -1 means the anchor has no index in the current list.
        this.position = -1;
    }
}
