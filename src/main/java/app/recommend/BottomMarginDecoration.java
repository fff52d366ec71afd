/*
 * Adds the same bottom gap, read once from a dimension resource and truncated to whole pixels,
 * under every item of a RecyclerView; RecomWindow uses it to space its vertical list.
 */
package app.recommend;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cherrytv.R;

public class BottomMarginDecoration extends RecyclerView.ItemDecoration {
    private int bottomMargin;

    public BottomMarginDecoration(Context context) {
        bottomMargin = (int) context.getResources().getDimension(R.dimen.recom_window_title_marginBottom);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adds to, rather than overwrites, any bottom offset already in outRect.
        outRect.bottom += bottomMargin;
    }
}
