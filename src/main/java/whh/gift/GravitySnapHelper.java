/*
 * Extends SnapHelper to snap a horizontal RecyclerView to page boundaries. A page is pageColumn
 * columns, and a column holds as many items as the GridLayoutManager's span count, or one for
 * other managers. findSnapView picks the visible page-start item nearest the left padding, and
 * calculateDistanceToFinalSnap scrolls it flush to that padding. findTargetSnapPosition turns a
 * fling into the first position of the current or next page. Snapping is switched off by detaching
 * the base helper while the RecyclerView reference is kept for reattaching.
 */
package whh.gift;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Snaps a horizontal list page by page, a page being pageColumn columns wide; each page fills the
 * list's width, so it sits at the gravity given (start or center alike). A fling moves at most one
 * page.
 */
public class GravitySnapHelper extends SnapHelper {

    private final int gravity;
    private int pageColumn = 1;
    private boolean snapEnabled = true;
    /**
     * Kept even while snapping is off, so setSnapEnabled(true) can reattach to the same list.
     */
    private RecyclerView recyclerView;

    public GravitySnapHelper(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

    public void setPageColumn(int pageColumn) {
        this.pageColumn = Math.max(1, pageColumn);
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        this.recyclerView = recyclerView;
        // With snapping disabled the base helper stays detached, yet the list is still remembered.
        super.attachToRecyclerView(snapEnabled ? recyclerView : null);
    }

    public void setSnapEnabled(boolean enabled) {
        // Returns early when nothing changes, so the base helper is attached or detached only when
        // the state actually flips.
        if (snapEnabled == enabled) {
            return;
        }
        snapEnabled = enabled;
        super.attachToRecyclerView(enabled ? recyclerView : null);
    }

    private int rows(RecyclerView.LayoutManager layoutManager) {
        return layoutManager instanceof GridLayoutManager
                ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
    }

    private boolean isPageStart(RecyclerView.LayoutManager layoutManager, View view) {
        // Items run column by column, so dividing the adapter position by the row count gives the
        // column. For example, with 2 rows and pageColumn 4, position 9 is column 4, which starts
        // the second page.
        int column = layoutManager.getPosition(view) / rows(layoutManager);
        return column % pageColumn == 0;
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            // Only the horizontal distance is computed; the vertical component stays 0.
            out[0] = layoutManager.getDecoratedLeft(targetView) - layoutManager.getPaddingLeft();
        }
        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            // Only page-start items are candidates, so the list settles on a page boundary, never
            // mid-page. Null is returned when no page start is attached.
            if (child == null || !isPageStart(layoutManager, child)) {
                continue;
            }
            int distance = Math.abs(layoutManager.getDecoratedLeft(child) - layoutManager.getPaddingLeft());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof LinearLayoutManager) || layoutManager.getItemCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        int pageSize = pageColumn * rows(layoutManager);
        int page = first / pageSize;
        // Any positive velocity, however small, advances one page. Zero or negative velocity keeps
        // the page of the first visible item.
        if (velocityX > 0) {
            page++;
        }
        int lastPage = (layoutManager.getItemCount() - 1) / pageSize;
        // With 2 rows and 4 columns, pageSize is 8, and 20 items give lastPage 19/8 = 2. A
        // rightward fling from first visible position 17 gives page 3, clamped to 2, so the target
        // is position 16.
        return Math.min(page, lastPage) * pageSize;
    }
}
