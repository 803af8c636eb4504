/*
 * Places a SettingItem at a row and column as an item of view type 1.
 */
package app.adapter2;

public final class GridItem extends ValueItem2 {
    public final int row;
    public final int column;

    public GridItem(int row, SettingItem delegate, int column) {
        super(1, delegate);
        this.row = row;
        this.column = column;
    }
}
