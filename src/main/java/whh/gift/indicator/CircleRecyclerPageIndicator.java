/*
 * Draws a centred row of dots, one per page of a horizontally paged RecyclerView. The dot of the
 * page nearest the current scroll offset is filled. It redraws on each scroll event of the given
 * list and whenever the columns per page change, and with fewer than two pages it draws nothing.
 */
package whh.gift.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One dot a page of a sideways-paged grid, the current page filled.
 */
public class CircleRecyclerPageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private int pageColumn = 1;

    public CircleRecyclerPageIndicator(Context context) {
        super(context);
    }

    public CircleRecyclerPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until this is called, pageCount is 0 and no dots are drawn. Each call adds a further scroll
     * listener to the given list.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                invalidate();
            }
        });
        invalidate();
    }

    public void setPageColumn(int pageColumn) {
        this.pageColumn = Math.max(1, pageColumn);
        invalidate();
    }

    private int pageCount() {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return 0;
        }
        int rows = recyclerView.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount() : 1;
        // Both divisions round up. With 2 rows, 4 columns a page and 19 items, columns = 20/2 = 10
        // and pages = 13/4 = 3.
        int columns = (recyclerView.getAdapter().getItemCount() + rows - 1) / rows;
        return (columns + pageColumn - 1) / pageColumn;
    }

    private int currentPage() {
        int width = recyclerView.getWidth();
        // Treats one page as one list width, and adding half a width rounds to the nearest page.
        // At offset 540 on a 1000-pixel list, the current page is 1040/1000 = 1.
        return width == 0 ? 0 : (recyclerView.computeHorizontalScrollOffset() + width / 2) / width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pages = pageCount();
        if (pages < 2) {
            return;
        }
        // The radius is a quarter of the view height, so dots span half the height. Centres are
        // three radii apart, leaving one radius of space between neighbours.
        float radius = getHeight() / 4f;
        float gap = radius * 3;
        // Offsets the first centre so that the whole row of centres sits in the middle of the
        // view.
        float start = (getWidth() - gap * (pages - 1)) / 2f;
        int current = currentPage();
        for (int i = 0; i < pages; i++) {
            paint.setColor(i == current ? Color.WHITE : Color.parseColor("#66FFFFFF"));
            canvas.drawCircle(start + i * gap, getHeight() / 2f, radius, paint);
        }
    }
}
