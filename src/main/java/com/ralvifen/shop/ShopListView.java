/*
 * Shows a paged two-column grid of items from HttpUtils.requestData inside a pull-to-refresh
 * layout, optionally under a title. Construction reads title and locateType from the
 * cps_shop_layout attributes, then show() inflates the layout on first use, wires the refresh and
 * load-more listeners and starts loading page 1. startPage is shared by the refresh listener, the
 * load-more listener and the response handler: a refresh resets it to 1 and each accepted reply
 * advances it. Replies for page 1 go to loadSuccess, which replaces the list, and later pages go
 * to loadMoreSuccess, which appends. Errors go through loadError, and hide, show and isShow toggle
 * the inner layout's visibility.
 */
package com.ralvifen.shop;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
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

/**
 * 商品列表
 */
public final class ShopListView extends FrameLayout {
    private SmartRefreshLayout srlRefresh;
    private ViewGroup mMainLayout;
    private RecyclerView recyclerView;
    private TextView shopListTitle;
    /**
     * Created in initRecyclerView and shared by the list, the load-more footer and the success and
     * error handlers.
     */
    private ArtifactAdapter artifactAdapter;
    private int startPage = 1; //查询第几页，第一页为1
    private int PAGE_SIZE = 10; //每页多少条数据
    //定位状态，默认为 1
    private int locateType = 1;

    /**
     * The one-, two- and three-argument constructors chain down to the four-argument one with zero
     * style attribute and zero style resource, so every path runs the same setup.
     */
    public ShopListView(@NonNull Context context) {
        this(context, null);
    }


    public ShopListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopListView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ShopListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Both values come from the cps_shop_layout styleable. A missing locateType yields 1 and a
        // missing title yields null, which hides the title row below. The typed array is recycled
        // once both are read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.cps_shop_layout);
        String title = array.getString(R.styleable.cps_shop_layout_title);
        locateType = array.getInt(R.styleable.cps_shop_layout_locateType, 1);
        array.recycle();
        this.setClickable(true);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // show() must run before the title handling because it is what inflates the layout and
        // assigns shopListTitle. It also starts the first page request, so that request already
        // carries the locateType read above.
        show();
        if (TextUtils.isEmpty(title)) {
            shopListTitle.setVisibility(View.GONE);
        } else shopListTitle.setText(title);
    }

    private void initLayout() {
        // Inflated without attaching so the listeners, background and list can be set up first;
        // addView at the end then places it inside this FrameLayout.
        mMainLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.cps_shop_list, this, false);
        recyclerView = mMainLayout.findViewById(R.id.shoplist_recyclerView);
        shopListTitle = mMainLayout.findViewById(R.id.shoplist_title);
        srlRefresh = mMainLayout.findViewById(R.id.smartRefreshLayout);
        srlRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A pull-down restarts paging: the counter goes back to 1 before the request, so
                // the reply replaces the list instead of appending to it.
                startPage = 1;
                requestData();
            }
        });
        // Triggers the refresh listener above, which asks for page 1, so the list fills without
        // any user gesture.
        srlRefresh.autoRefresh();
        // 没有背景时使用窗口背景
        if (mMainLayout.getBackground() == null) {
            // windowBackground is read from the current theme; index 0 matches the single
            // attribute asked for.
            TypedArray typedArray = getContext().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            mMainLayout.setBackground(typedArray.getDrawable(0));
            typedArray.recycle();
        }
        initRecyclerView();
        addView(mMainLayout);
    }

    private void initRecyclerView() {
        // Item callbacks: refreshData reloads from page 1 through the refresh layout,
        // requestRecord passes the item's values to HttpUtils.submitRecord, and checkNum does
        // nothing here.
        artifactAdapter = new ArtifactAdapter(getContext(), new ArtifactAdapter.RecordListener() {
            @Override
            public void refreshData() {
                srlRefresh.autoRefresh();
            }

            @Override
            public void requestRecord(int objectId, int caiJiType, String remark) {
                HttpUtils.submitRecord(getContext(), objectId, caiJiType, remark);
            }

            @Override
            public void checkNum() {
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(artifactAdapter);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.dp_4));
        // Reaching the end of the list asks for the next page; the adapter is told which
        // RecyclerView to watch.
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
     * No separate counter is needed, because startPage already points past the last loaded page.
     */
    private void loadMore() {
        requestData();
    }

    private void requestData() {
        // Captured so the reply can tell whether a refresh moved the counter in the meantime.
        // Example: page 3 is in flight, the user pulls down and startPage becomes 1; the page 3
        // reply then arrives, 3 != 1, and it is ignored.
        final int page = startPage;
        HttpUtils.requestData(getContext(), locateType, startPage, PAGE_SIZE, new BaseJsonHttpResponseHandler<JSONObject>() {
            @Override
            public void onStart() {
            }

            @Override
            protected JSONObject parseResponse(String rawJsonData, boolean isFailure) throws JSONException {
                DeUtils.print("HttpUtils parseResponse", rawJsonData);
                return new JSONObject(rawJsonData);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawData, JSONObject response) {
                DeUtils.print("HttpUtils", "onSuccess" + response);
                // A reply for a page asked before a refresh is dropped.
                if (page != startPage) return;
                // A missing code reads as 500, so only an explicit 200 counts as success. Any
                // other reply goes to loadError with the server's msg or a fixed text.
                if (response != null && response.optInt("code", 500) == 200) {
                    if (startPage == 1) {
                        loadSuccess(response.toString());
                    } else {
                        loadMoreSuccess(response.toString());
                    }
                    // Advanced only on success, so after an error the next load-more asks for the
                    // same page again.
                    startPage++;
                } else loadError(response == null ? "网络错误" : response.optString("msg", "提交失败,网络错误"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawData, JSONObject errorResponse) {
                DeUtils.print("HttpUtils onFailure", statusCode + rawData);
                // Transport and parse failures share the error path; the reply's msg is shown when
                // the body parsed into a JSON object.
                loadError(errorResponse == null ? "网络错误" : errorResponse.optString("msg", "提交失败,网络错误"));
            }
        });
    }

    private void finishRefresh() {
        if (srlRefresh != null) {
            srlRefresh.finishRefresh();
        }
    }

    public void setLocateType(int locateType) {
        this.locateType = locateType;
    }

    /**
     * Stops the refresh spinner and shows msg as a long toast. On page 1 the list keeps whatever
     * it already had.
     */
    public void loadError(String msg) {
        finishRefresh();
        // A later page failed: the footer offers to load it again.
        if (startPage > 1) artifactAdapter.loadMoreFail();
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    public void loadMoreSuccess(String jsonData) {
        finishRefresh();
        // The whole response is parsed as an ArtifactBean; its rows become new items and its jump
        // type is handed to the adapter.
        ArtifactBean bean = HttpParseHelper.getInstance().parseEntity(jsonData, ArtifactBean.class);
        List<ArtifactBean.ArtifactData> datas = bean.getRows();
        artifactAdapter.setJumpType(bean.getJumpType());
        // A page with rows appends them and lets the footer wait for the next scroll; an empty
        // page ends paging.
        if (datas != null && datas.size() > 0) {
            artifactAdapter.addData(datas);
            artifactAdapter.loadMoreComplete();
        } else {
            // 上拉加载结束，没有更多数据了
            artifactAdapter.loadMoreEnd(false);
        }
    }

    public void loadSuccess(String jsonData) {
        finishRefresh();
        ArtifactBean bean = HttpParseHelper.getInstance().parseEntity(jsonData, ArtifactBean.class);
        List<ArtifactBean.ArtifactData> datas = bean.getRows();
        // With no rows the adapter shows the no-data layout, and setNewData still runs so any old
        // rows are replaced.
        if (datas == null || datas.size() <= 0)
            artifactAdapter.setEmptyView(R.layout.cps_layout_no_artifact_data);
        artifactAdapter.setJumpType(bean.getJumpType());
        artifactAdapter.setNewData(datas);
        // Paging is switched off when the total fits in one page. Example: a total of 8 with
        // PAGE_SIZE 10 ends it at once. A total of 25 leaves it on: pages 2 and 3 append 10 and 5
        // rows, and an empty reply for page 4 ends it in loadMoreSuccess.
        if (bean.getTotal() <= PAGE_SIZE) {
            // 上拉加载结束，没有更多数据了
            artifactAdapter.loadMoreEnd(false);
        }

    }

    /**
     * 隐藏商品列表页面
     */
    public void hide() {
        // INVISIBLE keeps the layout's space, and only a layout that is currently shown is hidden.
        if (mMainLayout != null && isShow())
            mMainLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 展示商品列表页面
     */
    public void show() {
        //添加到根布局
        if (null == mMainLayout) initLayout();
        //已经展示，跳过
        if (isShow()) return;
        mMainLayout.setVisibility(View.VISIBLE);
    }

    public boolean isShow() {
        // False until the layout is inflated, and also while it is INVISIBLE or GONE.
        return mMainLayout != null && mMainLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 提供为 mMainLayout设置点击事件功能 屏蔽 ShopListView 的点击事件
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // While the layout is shown, the listener goes to the inner layout so taps on the list
        // area reach it; otherwise this view takes it.
        if (isShow()) mMainLayout.setOnClickListener(l);
        else super.setOnClickListener(l);
    }
}
