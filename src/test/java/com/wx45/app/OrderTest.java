/*
 * Follows an order from settlement through creation to the my-orders list and its details, against
 * ShopServer started before each test. order() opens settlement for one unit of a goods as user 3,
 * presses buy and returns the order screen. Tests then fill or clear its fields and submit. The
 * order list is reached through the home's mine pager or SubMineOrderFragment.getIntance(), and
 * close() shuts any home after each test.
 */
package com.wx45.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.obtevo.app.info.address.AddressInfo;
import com.obtevo.app.info.goods.GoodsOrderListInfo;
import com.obtevo.app.utils.DBHelper;
import com.wx45.server.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Before
    public void server() {
        ShopServer.start();
    }

    @org.junit.After
    public void close() throws Exception {
        Steps.closeHome();
    }

    /** Settles one unit of the goods as user 3 and opens the order screen. */
    private CreatOrderActivity order(String goodsId) throws Exception {
        GoodSettlement settle = Robolectric.buildActivity(GoodSettlement.class,
                new Intent().putExtra("goodsId", goodsId)).setup().get();
        Steps.idle();
        Steps.login(settle, "3", "13700000000");
        settle.findViewById(R.id.btn_buy_now_in_goods_settlement).performClick();
        return Steps.next(settle, CreatOrderActivity.class);
    }

    @Test
    public void orderIsCreatedAndShownInMyOrdersWithItsDetails() throws Exception {
        // The address table is emptied and given one address marked current, so the order screen
        // prefills exactly that one.
        Dao<AddressInfo, Integer> addresses = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getAddressInfoDao();
        addresses.deleteBuilder().delete();
        AddressInfo address = new AddressInfo();
        address.setUserName("王五");
        address.setTelNum("13700000000");
        address.setAddress("北京市海淀区3#楼 1号");
        address.setCurrentUsed(true);
        addresses.create(address);
        // The home is opened on tab 3, logged in and turned to mine-pager item 2, the orders list,
        // before ordering. The new order can then be checked in that list without reopening it.
        MainActivity home = Steps.home(3);
        Steps.login(home, "3", "13700000000");
        ((ViewPager) home.findViewById(R.id.mine_pager)).setCurrentItem(2);
        Steps.idle();
        CreatOrderActivity create = order("4");
        // Goods 4 costs 35.00 for one unit, and the stored address is already filled in.
        assertTrue(Steps.texts(create.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("合计：35.00元", "格力空调遥控器", "王五", "北京市海淀区3#楼 1号")));
        create.findViewById(R.id.btn_creat_order_submit).performClick();
        Steps.idle();
        Steps.next(create, BuyGoodsCompleteActivity.class);

        // The new order must be the first row of the list on the home.
        ListView orders = home.findViewById(R.id.listview_fragment_mine_order_in_mine_center);
        List<String> texts = Steps.texts(orders.getChildAt(0));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "收货人：王五", "订单金额：35.00", "状态：待付款")));
        // Tapping the row opens the details screen, which is let load before its texts are read.
        shadowOf(orders).performItemClick(0);
        GoodsOrderDetailsActivity details = Steps.next(home, GoodsOrderDetailsActivity.class);
        Steps.idle();
        texts = Steps.texts(details.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "收货人：王五", "收货地址：北京市海淀区3#楼 1号", "格力空调遥控器")));
    }

    @Test
    public void myOrdersKeepOneLoginReceiverAndCountAPartPage() throws Exception {
        Steps.newUser(0);
        MainActivity home = Steps.home(3);
        ((ViewPager) home.findViewById(R.id.mine_pager)).setCurrentItem(2, false);
        Steps.leaveAndReturn(home, 3);
        ((ViewPager) home.findViewById(R.id.mine_pager)).setCurrentItem(2, false);
        Steps.idle();
        // Exactly one receiver must remain after returning.
        assertEquals(1, Steps.receivers(SubMineOrderFragment.ReceiveBroadCast.class));
        // 21 orders at 20 a page: the second page holds one.
        GoodsOrderListInfo page = new GoodsOrderListInfo();
        page.setResult(1);
        page.setMsg("21");
        page.setRowNum(20);
        page.setData(new java.util.ArrayList<>());
        // The singleton instance is fed the edited page through its result handler. An idle scroll
        // on the home's list must then not toast that there is no more, since 21 rows at 20 a page
        // round up to 2 pages.
        SubMineOrderFragment orders = SubMineOrderFragment.getIntance();
        orders.httpResultHanlder(23, page);
        org.robolectric.shadows.ShadowToast.reset();
        orders.onScrollStateChanged(home.findViewById(R.id.listview_fragment_mine_order_in_mine_center),
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertNull(Steps.toast());
    }

    @Test
    public void orderNeedsTheDeliveryDetailsAndStockOnTheServer() throws Exception {
        // Goods 3 gets through settlement, but the server has no stock for it.
        CreatOrderActivity create = order("3");
        ((EditText) create.findViewById(R.id.edittext_creat_order_consignee)).setText("");
        // With the consignee emptied, the submit is stopped on the device with the
        // fill-in-the-details toast.
        create.findViewById(R.id.btn_creat_order_submit).performClick();
        assertEquals("请补全信息！", Steps.toast());
        ((EditText) create.findViewById(R.id.edittext_creat_order_consignee)).setText("王五");
        ((EditText) create.findViewById(R.id.edittext_creat_order_tel_num)).setText("13700000000");
        ((EditText) create.findViewById(R.id.edittext_creat_order_address)).setText("北京");
        // With every field filled, the request reaches the server and is refused. The failure
        // toast shows and no next screen starts.
        create.findViewById(R.id.btn_creat_order_submit).performClick();
        Steps.idle();
        assertEquals("下单失败！", Steps.toast());
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    @Test
    public void flashSaleGoodsAreOrderedAtThePromotePrice() throws Exception {
        MainActivity home = Steps.home(0);
        // Opens the flash-sale screen, which lists the goods with both its sale and regular
        // prices.
        home.findViewById(R.id.btn_home_time_limit_buy).performClick();
        TimeLimitBuyActivity sale = Steps.next(home, TimeLimitBuyActivity.class);
        assertTrue(Steps.texts(sale.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("美的冰箱压缩机", "366.00", "420.00")));
        Steps.login(sale, "2", "13900000000");
        sale.findViewById(R.id.btn_time_limit_buy_buy_now).performClick();
        CreatOrderActivity create = Steps.next(sale, CreatOrderActivity.class);
        // Buying from the sale screen passes the sale's actId to the order screen.
        assertEquals("1", create.getIntent().getStringExtra("actId"));
        ((EditText) create.findViewById(R.id.edittext_creat_order_consignee)).setText("李四");
        ((EditText) create.findViewById(R.id.edittext_creat_order_tel_num)).setText("13900000000");
        ((EditText) create.findViewById(R.id.edittext_creat_order_address)).setText("上海");
        create.findViewById(R.id.btn_creat_order_submit).performClick();
        Steps.idle();
        Steps.next(create, BuyGoodsCompleteActivity.class);
        // The server's first order for user 2 is charged 366.00, the sale price, not the regular
        // 420.00.
        assertEquals("366.00", com.obtevo.app.http.HttpMethod.getUserGoodsOrderList("2", "1").getData().get(0).getOrder_amount());
    }
}
