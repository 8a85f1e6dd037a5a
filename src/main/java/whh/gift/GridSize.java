package whh.gift;

/**
 * Columns and rows of one page of a paged grid of T.
 */
public class GridSize<T> {

    public final int column;

    public final int row;

    public GridSize(int column, int row) {
        this.column = Math.max(1, column);
        this.row = Math.max(1, row);
    }

    public int pageSize() {
        return column * row;
    }
}
