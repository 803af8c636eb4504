/*
 * PositionItem built from one view type, passed as its first two arguments.
 */
package app.adapter2;

public final class GridItem2 extends PositionItem {
    public GridItem2(int viewType) {
        super(viewType, viewType, null);
    }
}
