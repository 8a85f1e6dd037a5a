package whh.gift;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a list out for a horizontal grid with size.row rows, which fills its cells column by
 * column, so that each page of size.column columns reads row by row. The last page is padded
 * with null cells.
 */
public class GiftPager {

    public static <T> List<T> paginate(GridSize<T> size, List<T> items) {
        List<T> result = new ArrayList<>();
        if (items == null || items.isEmpty()) {
            return result;
        }
        int pageSize = size.pageSize();
        int pages = (items.size() + pageSize - 1) / pageSize;
        for (int i = 0; i < pages * pageSize; i++) {
            result.add(null);
        }
        for (int i = 0; i < items.size(); i++) {
            int page = i / pageSize;
            int inPage = i % pageSize;
            int row = inPage / size.column;
            int column = inPage % size.column;
            result.set(page * pageSize + column * size.row + row, items.get(i));
        }
        return result;
    }
}
