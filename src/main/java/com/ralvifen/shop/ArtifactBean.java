/*
 * Plain data holders for a product-list response. The outer bean carries a status code, a message,
 * jumpType, a total and the list of rows, and each nested ArtifactData describes one entry through
 * getters and setters only. ArtifactAdapter reads the nested fields to choose a row layout, fill
 * in the row and decide where a buy tap goes.
 */
package com.ralvifen.shop;

import java.util.List;

public class ArtifactBean extends BaseEntity {

    private int code;
    private int jumpType;
    private String msg;
    /**
     * getRows returns this same list object and setRows stores the one it is given, so changes
     * made through either are seen by the bean.
     */
    private List<ArtifactData> rows;
    private int total;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ArtifactData> getRows() {
        return rows;
    }

    public void setRows(List<ArtifactData> rows) {
        this.rows = rows;
    }

    /**
     * One list entry; in ArtifactAdapter its tag decides the row type, where a prefix of "ad"
     * selects the ad layout and anything else selects the product layout.
     */
    public static class ArtifactData extends BaseEntity{

        /**
         * Passed as the id to RecordListener.requestRecord for the buy tap and for each jump
         * result.
         */
        private int advertisingGoodsConfigureId;
        private int advertisingGoodsId;
        private double couponPrice;
        /**
         * Deep link tried first on a buy tap; when no app opens it, webUrl is tried instead.
         */
        private String depthUrl;
        /**
         * The address Glide loads into the row icon, with loading and error images from the
         * library's mipmaps.
         */
        private String imageFullUrl;
        private String imageUrl;
        /**
         * A value of 1 skips the confirmation dialog before jumping; any other value shows it,
         * unless the adapter's own jumpType is 1.
         */
        private int isJumpDirectlyUrl;
        /**
         * Shown as the row's price, so 19.9 becomes "￥19.9".
         */
        private double marketPrice;
        private double price;
        private String tag;
        private String title;
        /**
         * Shown as the sold count, so 35 becomes "已买35件".
         */
        private int turnover;
        private String webUrl;

        public int getAdvertisingGoodsConfigureId() {
            return advertisingGoodsConfigureId;
        }

        public void setAdvertisingGoodsConfigureId(int advertisingGoodsConfigureId) {
            this.advertisingGoodsConfigureId = advertisingGoodsConfigureId;
        }

        public int getAdvertisingGoodsId() {
            return advertisingGoodsId;
        }

        public void setAdvertisingGoodsId(int advertisingGoodsId) {
            this.advertisingGoodsId = advertisingGoodsId;
        }

        public double getCouponPrice() {
            return couponPrice;
        }

        public void setCouponPrice(double couponPrice) {
            this.couponPrice = couponPrice;
        }

        public String getDepthUrl() {
            return depthUrl;
        }

        public void setDepthUrl(String depthUrl) {
            this.depthUrl = depthUrl;
        }

        public String getImageFullUrl() {
            return imageFullUrl;
        }

        public void setImageFullUrl(String imageFullUrl) {
            this.imageFullUrl = imageFullUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getIsJumpDirectlyUrl() {
            return isJumpDirectlyUrl;
        }

        public void setIsJumpDirectlyUrl(int isJumpDirectlyUrl) {
            this.isJumpDirectlyUrl = isJumpDirectlyUrl;
        }

        public double getMarketPrice() {
            return marketPrice;
        }

        public void setMarketPrice(double marketPrice) {
            this.marketPrice = marketPrice;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getTurnover() {
            return turnover;
        }

        public void setTurnover(int turnover) {
            this.turnover = turnover;
        }

        public String getWebUrl() {
            return webUrl;
        }

        public void setWebUrl(String webUrl) {
            this.webUrl = webUrl;
        }
    }
}
