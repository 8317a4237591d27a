/*
 * Gives every RecyclerView item the same margin on all four sides, taken either as pixels or from
 * a dimension resource.
 */
package com.ralvifen.shop;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private int itemOffset;

    public ItemOffsetDecoration(int itemOffset) {
        this.itemOffset = itemOffset;
    }

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Equal insets on neighbouring items add up: with itemOffset 8 px, adjacent items sit 16
        // px apart but only 8 px from the list edge.
        outRect.set(itemOffset, itemOffset, itemOffset, itemOffset);
    }
}
