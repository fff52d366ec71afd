/*
 * Adds a top and a right offset, each read from a dimension resource and truncated to whole
 * pixels, to every cell of the grid in RecomImgWindow, spacing cells apart vertically and
 * horizontally.
 */
package app.recommend;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cherrytv.R;

public class ImageItemDecoration extends RecyclerView.ItemDecoration {
    private int rightOffset;

    private int topOffset;
    private int spanCount;

    public ImageItemDecoration(Context context, int spanCount) {
        Resources res = context.getResources();
        rightOffset = (int) res.getDimension(R.dimen.recom_img_item_r_offset);
        topOffset = (int) res.getDimension(R.dimen.recom_img_item_b_offset);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        parent.getChildAdapterPosition(view);
        // Both offsets add to whatever outRect already holds and are the same for every position.
        outRect.top += topOffset;

        //for right
        outRect.right += rightOffset;
    }
}
