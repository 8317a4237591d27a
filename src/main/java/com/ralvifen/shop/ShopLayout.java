/*
 * Shows a titled, two-column grid of advertising goods that fills itself page by page from
 * HttpUtils.requestData. Construction reads the title attribute and calls show(), whose first call
 * inflates the list layout, wires pull-to-refresh and load-more, and starts an automatic refresh.
 * A refresh resets startPage to 1. Each reply with code 200 goes to loadSuccess (page 1, replace)
 * or loadMoreSuccess (later pages, append) and then advances startPage, while failures go to
 * loadError without advancing it. Row actions from ArtifactAdapter are reported through
 * HttpUtils.submitRecord.
 */
package com.ralvifen.shop;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ralvifen.cpslibrary.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShopLayout extends FrameLayout {
    private ViewGroup mMainLayout;
    private RecyclerView recyclerView;
    private TextView shopListTitle;
    private SmartRefreshLayout srlRefresh;
    /**
     * Holds the next page to request, counted from 1; it is reset only by a refresh and advanced
     * only by a successful reply.
     */
    private int startPage = 1;
    /**
     * Page size sent with every request; it is also compared with the server total to decide
     * whether more pages exist.
     */
    private int PAGE_SIZE = 10;
    private ArtifactAdapter artifactAdapter;


    public ShopLayout(@NonNull Context context) {
        this(context, null);
    }

    public ShopLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ShopLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // attrs may be null when the view is built from code; the title is then null.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.shop_layout);
        String title = array.getString(R.styleable.shop_layout_title);
        array.recycle();

        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        // show() must run first: it creates shopListTitle, which is null until initLayout has
        // inflated the layout.
        show();
        shopListTitle.setText(title);

    }

    public boolean isShow() {
        return mMainLayout != null && mMainLayout.getVisibility() == View.VISIBLE;
    }

    public void show() {
        // Inflation happens once; after a hide, show just makes the same layout visible again.
        if (mMainLayout == null) {
            initLayout();
        }
        if (isShow()) {
            return;
        }

        mMainLayout.setVisibility(VISIBLE);
    }
    private void initLayout() {

        // Inflated without attaching so it can be configured first, then added to this frame at
        // the end of initLayout.
        mMainLayout = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.tt_shop_list, this, false);
        recyclerView = mMainLayout.findViewById(R.id.shoplist_recyclerView);
        shopListTitle = mMainLayout.findViewById(R.id.shoplist_title);
        srlRefresh = mMainLayout.findViewById(R.id.smartRefreshLayout);
        srlRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                startPage = 1;
                requestData();
            }
        });
        // Triggers the refresh listener above, which requests page 1; its reply arrives
        // asynchronously, after initRecyclerView below has created artifactAdapter.
        srlRefresh.autoRefresh();
        if (mMainLayout.getBackground() == null) {
            // 没有背景时使用窗口背景
            TypedArray ta = getContext().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            mMainLayout.setBackground(ta.getDrawable(0));
            ta.recycle();
        }

        initRecyclerView();
        addView(mMainLayout);
    }

    private void initRecyclerView() {

        artifactAdapter = new ArtifactAdapter(getContext(), new ArtifactAdapter.RecordListener() {
            @Override
            public void requestRecord(int id, int type, String remark) {
                // 提交数据
                HttpUtils.submitRecord(getContext(), id, type, remark);
            }

            @Override
            public void refreshData() {
                // Goes through the refresh listener, so startPage returns to 1 and the list is
                // replaced.
                srlRefresh.autoRefresh();
            }

            @Override
            public void checkNum() {
            }
        });
        // Two columns; with the item decoration, each cell gets the dp_4 inset on every side.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(artifactAdapter);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.dp_4));
        // Passing recyclerView binds the adapter's load-more trigger to this list.
        artifactAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    /**
     * 上拉加载
     */
    private void loadMore() {
        // Uses the current startPage, which the last successful reply already advanced, so the
        // next page is fetched; after a failure the same page is requested again.
        requestData();
    }

    private void finishRefresh() {
        if (srlRefresh != null) {
            srlRefresh.finishRefresh();
        }
    }

    public void loadError(String msg) {
        finishRefresh();
        // A later page failed: the footer offers to load it again.
        if (startPage > 1) artifactAdapter.loadMoreFail();
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    public void loadMoreSuccess(String record) {
        finishRefresh();

        // Maps the whole reply object, not a "data" field, so rows, jumpType and total are read
        // from the reply's top level.
        ArtifactBean artifactBean = HttpParseHelper.getInstance().parseEntity(record, ArtifactBean.class);
        List<ArtifactBean.ArtifactData> dataList = artifactBean.getRows();
        artifactAdapter.setJumpType(artifactBean.getJumpType());

        if (dataList != null && dataList.size() > 0) {
            artifactAdapter.addData(dataList);
            artifactAdapter.loadMoreComplete();
        } else {
            // An empty page marks the end of the list, so the adapter stops asking for more.
            artifactAdapter.loadMoreEnd(false);
        }
    }

    public void loadSuccess(String record) {
        finishRefresh();

        ArtifactBean artifactBean = HttpParseHelper.getInstance().parseEntity(record, ArtifactBean.class);
        List<ArtifactBean.ArtifactData> dataList = artifactBean.getRows();
        if (dataList == null || dataList.size() <= 0) {
            // With no rows, the adapter shows the empty layout in place of items.
            artifactAdapter.setEmptyView(R.layout.layout_no_artifact_data);
        }
        artifactAdapter.setJumpType(artifactBean.getJumpType());
        artifactAdapter.setNewData(dataList);
        // Example: a total of 8 ends paging at once; a total of 25 lets pages 2 and 3 load, page 3
        // brings 5 rows, and the empty page 4 then reaches loadMoreEnd in loadMoreSuccess.
        if (artifactBean.getTotal() <= PAGE_SIZE) {
            artifactAdapter.loadMoreEnd(false);
        }
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // Snapshot of the page this request asks for, compared in onSuccess with startPage. For
        // example, if page 3 is in flight and a refresh sets startPage to 1, the page-3 reply no
        // longer matches.
        final int page = startPage;
        // Locate type is always 0 for this list.
        HttpUtils.requestData(getContext(), 0,
                startPage, PAGE_SIZE,
                new BaseJsonHttpResponseHandler<JSONObject>() {
                    @Override
                    protected JSONObject parseResponse(String rawJsonData, boolean isFailure) throws JSONException {
                        DeUtils.print("HttpUtils parseResponse",  rawJsonData);
                        return new JSONObject(rawJsonData);
                    }


                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawData, JSONObject jsonObject) {
                        DeUtils.print("HttpUtils",  "onSuccess"+jsonObject.toString());
                        // A reply for a page asked before a refresh is dropped.
                        if (page != startPage) return;

                        // A missing code defaults to 500, so a reply without one is treated as an
                        // error, and its msg or the default text is shown.
                        if (jsonObject.optInt("code",500) == 200){
                            if (startPage == 1){
                                loadSuccess(jsonObject.toString());
                            }else {
                                loadMoreSuccess(jsonObject.toString());
                            }
                            // Advanced only after a 200 reply, so after page 1 loads, the next
                            // load-more asks for page 2.
                            startPage++;
                        }else {
                            loadError(jsonObject.optString("msg","提交失败,网络错误"));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData, JSONObject jsonObject) {
                        DeUtils.print("HttpUtils onFailure",  statusCode+rawData);

                        // 网络失败时没有响应体
                        loadError(jsonObject != null
                                ? jsonObject.optString("msg","提交失败,网络错误")
                                : "提交失败,网络错误");


                    }
                });
    }

    public void hide() {
        if (mMainLayout != null && isShow()) {
            // INVISIBLE keeps the layout's space; afterwards isShow is false, so new click
            // listeners go to this outer view.
            mMainLayout.setVisibility(INVISIBLE);

        }
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // While the list is visible, the listener is set on the inflated layout rather than on
        // this view; a listener set while hidden stays on the outer view and is not moved when
        // show() runs.
        if (isShow()) {
            mMainLayout.setOnClickListener(l);
        } else {
            super.setOnClickListener(l);
        }
    }
}
