/*
 * Checks goods search, the goods details screen and adding to the cart under Robolectric, with
 * ShopServer started before every test. emptyCart() runs both before and after each test, closing
 * any home activity and emptying the stored cart, so every test begins and ends with no cart rows.
 * details() opens the details screen for one goods id and lets it load. Tests then click its
 * buttons and check the activities or toasts that result.
 */
package com.wx45.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.obtevo.app.info.goods.GoodsBaseInfo;
import com.obtevo.app.utils.DBHelper;
import com.wx45.server.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    @Before
    public void server() {
        ShopServer.start();
    }

    /**
     * Running after each test as well also removes the rows a test inserted straight into the cart
     * table.
     */
    @Before
    @org.junit.After
    public void emptyCart() throws Exception {
        Steps.closeHome();
        Steps.emptyCart();
    }

    private GoodsDetailsActivity details(String goodsId) throws Exception {
        GoodsDetailsActivity a = Robolectric.buildActivity(GoodsDetailsActivity.class,
                new Intent().putExtra("goodsId", goodsId)).setup().get();
        Steps.idle();
        return a;
    }

    @Test
    public void searchFromHomeFindsGoodsAndOpensTheirDetails() throws Exception {
        MainActivity home = Steps.home(0);
        home.findViewById(R.id.search_layout).performClick();
        SearchActivity search = Steps.next(home, SearchActivity.class);
        ListView list = search.findViewById(R.id.listview_search_goods);
        // Before any search the list holds all four goods the server offers.
        assertEquals(4, list.getAdapter().getCount());
        ((android.widget.EditText) search.findViewById(R.id.edittext_search_goods)).setText("无此商品");
        search.findViewById(R.id.btn_search_goods).performClick();
        Steps.idle();
        // A keyword with no match shows the empty view instead of rows. A second keyword narrows
        // the list to one goods, whose details are then opened.
        assertTrue(search.findViewById(R.id.text_no_data_search).isShown());
        ((android.widget.EditText) search.findViewById(R.id.edittext_search_goods)).setText("遥控器");
        search.findViewById(R.id.btn_search_goods).performClick();
        Steps.idle();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        GoodsDetailsActivity details = Steps.next(search, GoodsDetailsActivity.class);
        assertTrue(Steps.texts(details.getWindow().getDecorView()).contains("格力空调遥控器"));
    }

    @Test
    public void detailsShowGalleryExchangesAndActions() throws Exception {
        GoodsDetailsActivity a = details("1");
        List<String> texts = Steps.texts(a.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("格力原装主板", "268.00", "格力",
                "格力空调压缩机", "美的空调主板", "空调遥控器")));
        // The gallery pager has one page per picture of goods 1, two in all.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.vPager)).getAdapter().getCount());

        // Tapping a row in the exchange list opens search with that row's name as the key.
        shadowOf((ListView) a.findViewById(R.id.listView1_in_goodsdetails)).performItemClick(0);
        assertEquals("美的空调主板", Steps.next(a, SearchActivity.class).getIntent().getStringExtra("key"));
        a.findViewById(R.id.btn_goods_details_share).performClick();
        // The share button starts a chooser, so the shared text sits in the wrapped Intent under
        // EXTRA_INTENT. It must end with the share page query for type 2 and id 1.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("wxShareIndex.html?type=2&id=1"));
        // Each contact button starts an activity whose data URI carries the scheme checked here.
        a.findViewById(R.id.btn_goods_details_phone).performClick();
        assertEquals("tel:4000000000", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.btn_goods_details_QQ).performClick();
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("mqqwpa://"));
        a.findViewById(R.id.btn_goods_details_buy_now).performClick();
        assertEquals("1", Steps.next(a, GoodSettlement.class).getIntent().getStringExtra("goodsId"));
    }

    @Test
    public void addToCartRefusesDuplicatesAndStopsAtFifty() throws Exception {
        GoodsDetailsActivity a = details("2");
        // The first add stores goods 2. A second add of the same goods is refused, and the table
        // still holds one row.
        a.findViewById(R.id.btn_goods_details_add_to_shopping_cart).performClick();
        assertEquals("加入购物车成功！", Steps.toast());
        a.findViewById(R.id.btn_goods_details_add_to_shopping_cart).performClick();
        assertEquals("购物车中已有相同商品！", Steps.toast());
        List<GoodsBaseInfo> cart = DBHelper.getInstance(a).getGoodsInfoDao().queryForAll();
        assertEquals(1, cart.size());
        // Inserts goods x1 to x49 through the DAO, bringing the cart to 1 + 49 = 50 without using
        // the UI.
        for (int i = 1; i < 50; i++) {
            GoodsBaseInfo g = new GoodsBaseInfo();
            g.setGoods_Id("x" + i);
            DBHelper.getInstance(a).getGoodsInfoDao().create(g);
        }
        a = details("4");
        // A 51st goods is refused with the limit toast and the count stays at 50.
        a.findViewById(R.id.btn_goods_details_add_to_shopping_cart).performClick();
        assertEquals("购物车最多只能加入50个商品！", Steps.toast());
        assertEquals(50, DBHelper.getInstance(a).getGoodsInfoDao().countOf());
    }

    @Test
    public void outOfStockGoodsCannotBeBoughtNow() throws Exception {
        // Goods 3 is out of stock, so its buy-now button starts disabled.
        assertFalse(details("3").findViewById(R.id.btn_goods_details_buy_now).isEnabled());
    }
}
