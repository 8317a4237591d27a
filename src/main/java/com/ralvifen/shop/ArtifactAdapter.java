/*
 * Binds ArtifactBean.ArtifactData rows into a two-layout product list and turns a buy tap into an
 * outbound jump. Rows whose tag starts with "ad" get view type 1 and are not bound; the others
 * show image, title, sold count and price. A buy tap reports code 2 through RecordListener, then
 * jumps at once or after a confirmation dialog, and jump reports 4 or 5 depending on whether the
 * deep link opened.
 */
package com.ralvifen.shop;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.ralvifen.cpslibrary.R;

/**
 * 宝物列表面板
 */
public class ArtifactAdapter extends BaseQuickAdapter<ArtifactBean.ArtifactData, BaseViewHolder> {

    final Context mAct;
    RecordListener recordListener;
    int jumpType=0;

    /**
     * Starts with no data; each item needs a non-null tag because getTag is called on it both to
     * choose the view type and in convert.
     */
    public ArtifactAdapter(Context mAct,RecordListener recordListener) {
        super(null);
        setMultiTypeDelegate(new MultiTypeDelegate<ArtifactBean.ArtifactData>() {
            @Override
            protected int getItemType(ArtifactBean.ArtifactData data) {
                if (data.getTag().startsWith("ad")) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        getMultiTypeDelegate().registerItemType(0, R.layout.cps_shop_item_artifact_ad);
        getMultiTypeDelegate().registerItemType(1, R.layout.cps_shop_item_grid_ad);
        this.mAct = mAct;
        this.recordListener = recordListener;
    }

    /**
     * In this file only requestRecord is called, always with the item's
     * advertisingGoodsConfigureId and a code: 2 on a buy tap, 4 after the deep link opens, 5 after
     * it fails.
     */
    public interface RecordListener{
        void requestRecord(int id, int type, String msg);
        void refreshData();
        void checkNum();
    }


    /**
     * Tries depthUrl first; when DeUtils.jumpApp returns false (an empty link, or no app handles
     * it), it records code 5 and tries webUrl instead, otherwise it records code 4.
     */
    final void jump(ArtifactBean.ArtifactData data){

        Toast.makeText(mAct, "正在跳转..", Toast.LENGTH_LONG).show();
        if (!DeUtils.jumpApp(mAct, data.getDepthUrl())) {
            recordListener.requestRecord(data.getAdvertisingGoodsConfigureId(), 5, "请求深链失败！");
            //保底操作，深链失败后跳转WEB连接。
            DeUtils.jumpApp(mAct, data.getWebUrl());

        } else {
            recordListener.requestRecord(data.getAdvertisingGoodsConfigureId(), 4, "深链成功！");
        }
    }

    private boolean isLotto = false;

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    @Override
    protected void convert(BaseViewHolder helper, ArtifactBean.ArtifactData data) {
        if (data.getTag().startsWith("ad")) {
            View gridAd = helper.getView(R.id.grid_ad_rl);
            if (data.getTag().equals("ad1")) {
            }
            return;
        }

        isLotto = false;
        ImageView iv_goods_icon = helper.getView(R.id.iv_goods_icon);
        TextView tv_goods_name = helper.getView(R.id.tv_goods_name);
        TextView tv_free_num = helper.getView(R.id.tv_free_num);
        TextView tv_isFree = helper.getView(R.id.tv_isFree);
        TextView tv_price = helper.getView(R.id.tv_price);
        View fl_what_free = helper.getView(R.id.fl_what_free);
        TextView tv_discount_price = helper.getView(R.id.tv_discount_price);
        fl_what_free.setVisibility(View.GONE);



        Glide.with(mContext).load(data.getImageFullUrl()).error(R.mipmap.cps_image_load_err).placeholder(R.mipmap.cps_image_loading)
                .into(iv_goods_icon);
        tv_isFree.setText("立即购买");
        tv_isFree.setBackgroundResource(R.mipmap.cps_rob_btn);
        tv_isFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Recorded before the jump decision, so it fires even if the user then cancels the
                // dialog.
                recordListener.requestRecord(data.getAdvertisingGoodsConfigureId(), 2, "");

                // Either the adapter-wide jumpType or the item's own flag equal to 1 jumps
                // immediately; otherwise the dialog's continue button runs the same jump.
                if (jumpType==1||data.getIsJumpDirectlyUrl() == 1) {
                    jump(data);
                } else {
                    DeUtils.showDialog(mAct, "跳转提醒", "即将跳转到第三方应用进行购买,商品质量服务等不受本应用控制和负责,请注意挑选商品,价格以第三方页面为准。", true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jump(data);
                        }
                    });

                }
            }
        });



        tv_goods_name.setText(data.getTitle() + "");

        tv_free_num.setText("已买" + data.getTurnover() + "件");


        // Printed with Java's double formatting, so a marketPrice of 19.9 shows as "￥19.9" and 20
        // as "￥20.0".
        tv_price.setText("￥" + data.getMarketPrice());

    }

}
