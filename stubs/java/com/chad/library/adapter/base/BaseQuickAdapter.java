/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by Maven Central): written from this
 * library's callers, only the members they use. A RecyclerView.Adapter over a list, with an empty
 * view and a load-more footer.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.util.MultiTypeDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int LOADING_VIEW = 0x00000222;
    private static final int EMPTY_VIEW = 0x00000555;

    private static final int LOAD_MORE_DEFAULT = 0, LOAD_MORE_LOADING = 1, LOAD_MORE_END = 2, LOAD_MORE_FAIL = 3;

    protected Context mContext;
    private List<T> mData;
    private MultiTypeDelegate<T> mMultiTypeDelegate;
    private int mEmptyLayoutResId;
    private RequestLoadMoreListener mLoadMoreListener;
    private int mLoadMoreStatus = LOAD_MORE_DEFAULT;
    private boolean mLoadMoreEndGone;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    /**
     * The stub has only this constructor, with no item layout id as the library also offers, so
     * items get their layout only from a MultiTypeDelegate.
     */
    public BaseQuickAdapter(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public void setMultiTypeDelegate(MultiTypeDelegate<T> multiTypeDelegate) {
        mMultiTypeDelegate = multiTypeDelegate;
    }

    public MultiTypeDelegate<T> getMultiTypeDelegate() {
        return mMultiTypeDelegate;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoadMoreStatus = LOAD_MORE_DEFAULT;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        // The library notifies an inserted range here; this stub redraws the whole list instead.
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * The layout shown in place of the list while it holds no data.
     */
    public void setEmptyView(int layoutResId) {
        mEmptyLayoutResId = layoutResId;
        notifyDataSetChanged();
    }

    /**
     * The listener is called when the footer after the last item is shown, once until
     * loadMoreComplete.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        // The RecyclerView argument is ignored in this stub, while the library keeps it as the
        // adapter's list.
        mLoadMoreListener = listener;
    }

    public void loadMoreComplete() {
        mLoadMoreStatus = LOAD_MORE_DEFAULT;
        notifyDataSetChanged();
    }

    /**
     * The page failed: the footer asks for a tap, which requests it again.
     */
    public void loadMoreFail() {
        mLoadMoreStatus = LOAD_MORE_FAIL;
        notifyDataSetChanged();
    }

    /**
     * No more pages: gone true removes the footer, false keeps it as the end of the list.
     */
    public void loadMoreEnd(boolean gone) {
        mLoadMoreStatus = LOAD_MORE_END;
        mLoadMoreEndGone = gone;
        notifyDataSetChanged();
    }

    private boolean isEmptyShown() {
        return mData.isEmpty() && mEmptyLayoutResId != 0;
    }

    private boolean isFooterShown() {
        return mLoadMoreListener != null && !mData.isEmpty()
                && !(mLoadMoreStatus == LOAD_MORE_END && mLoadMoreEndGone);
    }

    @Override
    public int getItemCount() {
        if (isEmptyShown()) {
            return 1;
        }
        return mData.size() + (isFooterShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShown()) {
            return EMPTY_VIEW;
        }
        if (position == mData.size()) {
            return LOADING_VIEW;
        }
        return mMultiTypeDelegate == null ? 0 : mMultiTypeDelegate.getDefItemViewType(mData.get(position));
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == LOADING_VIEW) {
            // The footer is a plain TextView built in code with fixed texts, not the library's
            // inflated load-more layout with its progress view.
            TextView footer = new TextView(mContext);
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(0, 24, 0, 24);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoadMoreStatus == LOAD_MORE_FAIL) {
                        loadMoreComplete();
                    }
                }
            });
            view = footer;
        } else {
            int layout = viewType == EMPTY_VIEW ? mEmptyLayoutResId : mMultiTypeDelegate.getLayoutId(viewType);
            view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        }
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == EMPTY_VIEW) {
            return;
        }
        if (viewType == LOADING_VIEW) {
            ((TextView) holder.itemView).setText(mLoadMoreStatus == LOAD_MORE_END ? "没有更多了"
                    : mLoadMoreStatus == LOAD_MORE_FAIL ? "加载失败，请点我重试" : "加载中...");
            if (mLoadMoreStatus == LOAD_MORE_DEFAULT) {
                mLoadMoreStatus = LOAD_MORE_LOADING;
                mLoadMoreListener.onLoadMoreRequested();
            }
            return;
        }
        convert(holder, mData.get(position));
    }

    /**
     * In a grid the empty view and the footer take a whole row.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    return viewType == LOADING_VIEW || viewType == EMPTY_VIEW ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }
}
