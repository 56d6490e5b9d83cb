/*
 * Keeps one shared, process-wide list of goods to buy. The list is created together with the
 * instance on the first getIntance call, and every caller gets that same mutable list.
 */
package com.obtevo.app.utils;

import com.obtevo.app.info.goods.GoodsBaseInfo;

import java.util.ArrayList;
import java.util.List;

public class GoodsOrderUtils {
    private static List<GoodsBaseInfo> list = null;
    private static GoodsOrderUtils mGoodsOrderUtils;

    private GoodsOrderUtils() {

    }

    public static GoodsOrderUtils getIntance() {
        if (mGoodsOrderUtils == null) {
            mGoodsOrderUtils = new GoodsOrderUtils();
            list = new ArrayList<GoodsBaseInfo>();
        }
        return mGoodsOrderUtils;
    }

    public List<GoodsBaseInfo> getGoodsToBuyList() {
        return list;
    }
}
