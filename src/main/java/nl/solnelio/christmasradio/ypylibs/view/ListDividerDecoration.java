/*
 * Draws a divider drawable after each visible RecyclerView item and reserves room for it.
 * getItemOffsets adds a gap below or to the right of every item, and onDraw paints the drawable
 * once per attached child. Both methods read the same orientation value and the drawable's
 * intrinsic size, so they stay in step.
 */
package nl.solnelio.christmasradio.ypylibs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider after each item: below it for orientation 1 (vertical), to its right for
 * orientation 0 (horizontal). The drawable's intrinsic height or width is the divider's size.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * The value 1 selects vertical; every other value, 0 included, takes the horizontal branch in
     * both methods.
     */
    private final int orientation;
    private final Drawable divider;

    public ListDividerDecoration(Context context, int orientation, Drawable divider) {
        this.orientation = orientation;
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Every item gets the gap, the last one included, so a divider also follows the final
        // item.
        if (orientation == 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == 1) {
                // For example, a child whose bottom is at 200, with a bottom margin of 8 and a 2px
                // drawable, gets bounds from 208 to 210.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(child.getLeft(), top, child.getRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, child.getTop(), left + divider.getIntrinsicWidth(), child.getBottom());
            }
            // The one drawable is reused: its bounds are set again for each child just before it
            // is drawn.
            divider.draw(c);
        }
    }
}
