package com.quasanor.VRSport.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing between the items of a RecyclerView, in dp. The first value separates rows (a vertical
 * list gets it between its items), the second separates the columns of a grid. The outer edges
 * get none.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int rowSpace;
    private int columnSpace;

    public SpaceItemDecoration(int rowSpace, int columnSpace) {
        this.rowSpace = rowSpace;
        this.columnSpace = columnSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        float density = view.getResources().getDisplayMetrics().density;
        int row = (int) (rowSpace * density + 0.5f);
        int column = (int) (columnSpace * density + 0.5f);
        // Every row but the first keeps the row space above it. The column space is shared so
        // that all cells of a grid row stay the same width.
        int columnIndex = position % spanCount;
        outRect.top = position >= spanCount ? row : 0;
        outRect.left = columnIndex * column / spanCount;
        outRect.right = column - (columnIndex + 1) * column / spanCount;
    }
}
