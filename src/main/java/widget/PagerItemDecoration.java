/*
 * Draws a row of dots near the bottom of the RecyclerView, one per adapter item and centred across
 * its width. The item under the view's centre is drawn in activeColor. getItemOffsets reserves a
 * strip below every item for the dots.
 */
package widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Page dots under the pages of a ViewPager2: one dot per page, the page in view drawn in
 * activeColor and the others in inactiveColor.
 */
public final class PagerItemDecoration extends RecyclerView.ItemDecoration {
    public int activeColor = Color.DKGRAY;
    public int inactiveColor = Color.LTGRAY;

    /**
     * Comes from the system display metrics, so every dp size below is scaled by this one factor.
     */
    private final float density = Resources.getSystem().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Room for the dots below each page.
        outRect.bottom = (int) (24 * density);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) return;
        int count = adapter.getItemCount();
        // The child under the centre point counts as current. If none is there, active stays
        // NO_POSITION and every dot is drawn in inactiveColor.
        View current = parent.findChildViewUnder(parent.getWidth() / 2f, parent.getHeight() / 2f);
        int active = current != null ? parent.getChildAdapterPosition(current) : RecyclerView.NO_POSITION;
        float spacing = 16 * density;
        // Centres the row. For example, with width 1080, density 2 and three items, spacing is 32
        // and x starts at 508, so the dots sit at 508, 540 and 572.
        float x = (parent.getWidth() - spacing * (count - 1)) / 2f;
        float y = parent.getHeight() - 12 * density;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == active ? activeColor : inactiveColor);
            canvas.drawCircle(x + i * spacing, y, 4 * density, paint);
        }
    }
}
