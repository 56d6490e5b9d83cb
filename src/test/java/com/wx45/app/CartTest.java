/*
 * Drives the shop's cart and settlement screens under Robolectric, with ShopServer started before
 * each test. cart() fills the cart from the goods details screens and keeps the home activity it
 * opens in the home field. choose() picks rows and total() reads the footer, so total() only works
 * after cart() has run. buyList() shows which goods GoodsOrderUtils passed on to settlement.
 * close() shuts the home after every test, and the last two tests skip the cart and fill the
 * settlement screen directly.
 */
package com.wx45.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obtevo.app.info.goods.GoodsBaseInfo;
import com.obtevo.app.utils.GoodsOrderUtils;
import com.wx45.server.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * Set by cart() and read by total() and the tests. It holds the home activity opened on tab 1,
     * the cart tab.
     */
    private MainActivity home;

    @Before
    public void server() {
        ShopServer.start();
    }

    @org.junit.After
    public void close() throws Exception {
        Steps.closeHome();
    }

    /** Puts the goods in the cart from their details screens, then opens the cart tab. */
    private ListView cart(String... goodsIds) throws Exception {
        // Emptying first means the adapter counts below see only the goods passed here, whatever
        // earlier tests stored.
        Steps.emptyCart();
        for (String id : goodsIds) {
            GoodsDetailsActivity a = Robolectric.buildActivity(GoodsDetailsActivity.class,
                    new Intent().putExtra("goodsId", id)).setup().get();
            // The details screen is left to settle before the click, so the add button has the
            // loaded goods to store.
            Steps.idle();
            a.findViewById(R.id.btn_goods_details_add_to_shopping_cart).performClick();
        }
        home = Steps.home(1);
        return home.findViewById(R.id.listView_in_shopping_cart);
    }

    private void choose(ListView list, int row) throws Exception {
        // The row index is taken among the list's visible children, which holds for these short
        // carts. The idle step lets the total react to the toggle.
        list.getChildAt(row).findViewById(R.id.radiobutton01).performClick();
        Steps.idle();
    }

    private String total() {
        return ((TextView) home.findViewById(R.id.shopping_car_total_price)).getText().toString();
    }

    /**
     * Reads the ids from the singleton order list that settlement uses, so a test can check
     * exactly which goods a submit passed on.
     */
    private List<String> buyList() {
        List<String> ids = new ArrayList<>();
        for (GoodsBaseInfo g : GoodsOrderUtils.getIntance().getGoodsToBuyList()) ids.add(g.getGoods_Id());
        return ids;
    }

    @Test
    public void cartSelectsTotalsDeletesAndSubmitsTheChosenGoods() throws Exception {
        // Goods are added as 1, 4, 2 and the rows keep that order. Rows 0 and 1 are goods 1 at 268
        // and goods 4 at 35, so choosing them gives 268 + 35 = 303.0.
        ListView list = cart("1", "4", "2");
        assertEquals(3, list.getAdapter().getCount());
        choose(list, 0);
        choose(list, 1);
        assertEquals("303.0", total());
        // The first click turns on editing so the delete button acts on the chosen rows. Deleting
        // both leaves only goods 2.
        home.findViewById(R.id.btn_create_service_order).performClick();
        home.findViewById(R.id.shopping_car_delete_choose).performClick();
        Steps.idle();
        assertEquals(1, list.getAdapter().getCount());
        choose(list, 0);
        // Choosing the one remaining row, goods 2, moves the footer to 420.0.
        assertEquals("420.0", total());
        home.findViewById(R.id.shopping_car_submit_money_btn).performClick();
        GoodSettlement settle = Steps.next(home, GoodSettlement.class);
        // Only the chosen goods reach the buy list, and the settlement screen repeats the same
        // total.
        assertEquals(java.util.Arrays.asList("2"), buyList());
        assertTrue(Steps.texts(settle.getWindow().getDecorView()).contains("合计：420.0元"));
    }

    @Test
    public void submitRefusesOutOfStockGoods() throws Exception {
        // Goods 3 is the out-of-stock one. GoodsTest checks that its buy-now button is disabled on
        // the details screen.
        ListView list = cart("3");
        choose(list, 0);
        home.findViewById(R.id.shopping_car_submit_money_btn).performClick();
        assertEquals("您购买的商品中有库存不足的！请重新选择", Steps.toast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // Editing on and off again leaves buying this row switched off.
        home.findViewById(R.id.btn_create_service_order).performClick();
        home.findViewById(R.id.btn_create_service_order).performClick();
        Steps.idle();
        assertFalse(list.getChildAt(0).findViewById(R.id.btn_buynow_goods_list_item).isEnabled());
    }

    @Test
    public void mineCenterCartListsTheCartAndOpensDetails() throws Exception {
        cart("4");
        ((ViewPager) home.findViewById(R.id.fl_container)).setCurrentItem(3);
        Steps.idle();
        ListView list = home.findViewById(R.id.listview_shopping_cart_in_mine_center);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals("4", Steps.next(home, GoodsDetailsActivity.class).getIntent().getStringExtra("goodsId"));
    }

    @Test
    public void settlementRowsKeepTheirOwnCountsAndCentsAddUp() throws Exception {
        // Two chosen goods at 19.90 and 39.80 with an empty thumbnail, built by hand so no server
        // data is involved.
        List<GoodsBaseInfo> goods = new ArrayList<>();
        for (String price : new String[] {"19.90", "39.80"}) {
            GoodsBaseInfo g = new GoodsBaseInfo();
            g.setShop_Price(price);
            g.setGoods_thumb("");
            g.setChoosed(true);
            goods.add(g);
        }
        List<String> totals = new ArrayList<>();
        // Registering the price callback reports the chosen total once. 19.90 + 39.80 is reported
        // as 59.7, not 59.70, so a change in how the sum is formatted shows up here.
        new com.obtevo.app.adapter.ShoppingCarAdapter(goods, RuntimeEnvironment.getApplication(), -1).setPrice(totals::add);
        assertEquals("[59.7]", totals.toString());

        // The settlement screen reads its goods from the singleton list, so the list is cleared
        // and refilled with exactly these two.
        GoodsOrderUtils.getIntance().getGoodsToBuyList().clear();
        GoodsOrderUtils.getIntance().getGoodsToBuyList().addAll(goods);
        GoodSettlement settle = Robolectric.buildActivity(GoodSettlement.class,
                new Intent().putExtra("totalPrice", "19.90")).setup().get();
        Steps.idle();
        ListView list = settle.findViewById(R.id.listview_in_goods_settlment);
        com.obtevo.app.adapter.GoodsSettlementListAdapter settlement =
                (com.obtevo.app.adapter.GoodsSettlementListAdapter) list.getAdapter();
        View row = list.getChildAt(0);
        android.view.ViewGroup line = row.findViewById(R.id.layout_goods_settlement_list_item);
        // The last child of the row line is the quantity control. Child 0 lowers the count, child
        // 1 shows it and child 2 raises it, as the next test's 1 + 2 - 1 = 2 bears out.
        android.view.ViewGroup addSub = (android.view.ViewGroup) line.getChildAt(line.getChildCount() - 1);
        // Two raises take the first goods from 1 to 3.
        addSub.getChildAt(2).performClick();
        addSub.getChildAt(2).performClick();
        assertEquals("59.7", settlement.getTotalPrice());
        // The row, recycled for the second goods, shows and changes that one's count.
        assertEquals(row, settlement.getView(1, row, list));
        assertEquals("1", ((TextView) addSub.getChildAt(1)).getText().toString());
        // One raise on the recycled row moves the second goods from 1 to 2, while the first goods
        // keeps 3.
        addSub.getChildAt(2).performClick();
        assertEquals("3 2", goods.get(0).getGoodsBuyNum() + " " + goods.get(1).getGoodsBuyNum());
    }

    @Test
    public void settlementTotalFollowsTheQuantityAndBuyingNeedsALogin() throws Exception {
        // With a goodsId extra the screen loads that one goods from the server instead of the
        // cart. Goods 4 costs 35.00.
        GoodSettlement settle = Robolectric.buildActivity(GoodSettlement.class,
                new Intent().putExtra("goodsId", "4")).setup().get();
        Steps.idle();
        TextView total = settle.findViewById(R.id.text_total_price_in_goods_settlement);
        assertEquals("合计：35.00元", total.getText().toString());
        ListView list = settle.findViewById(R.id.listview_in_goods_settlment);
        android.view.ViewGroup row = list.getChildAt(0).findViewById(R.id.layout_goods_settlement_list_item);
        android.view.ViewGroup addSub = (android.view.ViewGroup) row.getChildAt(row.getChildCount() - 1);
        addSub.getChildAt(2).performClick();
        addSub.getChildAt(2).performClick();
        // Raise, raise, lower gives 1 + 2 - 1 = 2 units, so the total is 2 × 35 = 70.0 and the buy
        // list's single entry records 2.
        addSub.getChildAt(0).performClick();
        assertEquals("合计：70.0元", total.getText().toString());
        assertEquals("2", GoodsOrderUtils.getIntance().getGoodsToBuyList().get(0).getGoodsBuyNum());

        // With the user id cleared, the buy button goes to login first. After Steps.login the same
        // button reaches order creation carrying the 70.0 total.
        com.obtevo.app.utils.UserUtils.clearUserId(settle);
        settle.findViewById(R.id.btn_buy_now_in_goods_settlement).performClick();
        Steps.next(settle, LoginActivity.class);
        Steps.login(settle, "1", "13800000000");
        settle.findViewById(R.id.btn_buy_now_in_goods_settlement).performClick();
        assertEquals("70.0", Steps.next(settle, CreatOrderActivity.class).getIntent().getStringExtra("totalPrice"));
    }
}
