/*
 * Drives the service-order screens end to end against the in-process shop server. Before each test
 * a fresh account is registered and logged in. An order is created through the create form, moved
 * through its statuses on the details screen, and found again in the list views. Answers come from
 * background HTTP tasks and only show once the main looper runs, so the helpers poll view texts
 * through Start.settle. The static helpers chain: create submits the form, created waits for its
 * result text, and status checks a fixed toast and then waits for the status line.
 */
package com.wx45.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtevo.app.http.HttpMethod;
import com.wx45.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.wx45.app.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceOrderTest {
    /**
     * Phone of the account made for the current test; the refuse test looks up its order list by
     * it.
     */
    private String phone;

    @Before
    public void freshUser() throws Exception {
        ShopServer.start();
        // The prefix plus the first nine digits of System.nanoTime() makes an eleven-digit number.
        // For example, a nanoTime of 123456789012345 yields 18123456789, so each test registers an
        // account the server has not seen.
        phone = "18" + String.valueOf(System.nanoTime()).substring(0, 9);
        // Registration must come before login, and each step is followed by a check of the toast
        // text it should leave.
        AccountTest.register(phone, "pw");
        toast("注册成功！");
        AccountTest.login(phone, "pw", false);
        toast("登录成功！");
    }

    @After
    public void close() throws Exception {
        // Tears down any home opened through Steps.home, after pending HTTP tasks have answered.
        Steps.closeHome();
    }

    static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the view with the id shows want. */
    static void await(Activity a, int id, String want) throws Exception {
        // Polls at most 100 rounds of about 50 ms, so roughly five seconds, and stops early on a
        // match; the assertion then fails showing both texts if none came.
        for (int i = 0; i < 100 && !want.equals(text(a, id)); i++) Start.settle(50);
        assertEquals(want, text(a, id));
    }

    /** The texts of a list's rows once the list has answered. */
    static List<String> rows(Activity a, int listId) throws Exception {
        // One settle before looking lets the caller's request get under way. An empty adapter is
        // then polled for up to about five seconds, and a list that stays empty gives an empty
        // result rather than a failure.
        Start.settle(50);
        ListView list = a.findViewById(listId);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) Start.settle(50);
        List<String> texts = new ArrayList<>();
        // getView with a null convertView builds a fresh view for every adapter position, so rows
        // not laid out on screen are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MainActivityTest.collect(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    @Test
    public void createAnOrderMoveItThroughItsStatesAndSeeItFinished() throws Exception {
        // Robolectric records started intents without opening them, so each next screen is built
        // from the intent the previous click captured.
        MainActivity home = Steps.home(0);
        home.findViewById(R.id.btn_service_order).performClick();
        ActivityController<ServiceOrderActivity> orders = Robolectric.buildActivity(ServiceOrderActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ServiceOrderActivity list = orders.get();
        list.findViewById(R.id.btn_service_order_create).performClick();
        // The list's create button starts the form; create fills it with the given address and
        // submits, and created waits for the success text.
        CreateServiceOrderActivity create = create(shadowOf(list).getNextStartedActivity(), "深圳市南山区一路1号3#楼");
        created(create);

        // The list activity is paused and resumed before its rows are read, after which the new
        // order is expected in the unfinished list.
        orders.pause().resume();
        List<String> unfinished = rows(list, R.id.listview_unfinish_service_order);
        // The row texts are the assertion message, so a failure shows what the rows did contain.
        assertTrue(unfinished.toString(), unfinished.contains("状态：待确认是否接单") && unfinished.contains("格力KFR-35空调"));
        ListView unfinishedList = list.findViewById(R.id.listview_unfinish_service_order);
        // Row 0 opens the details screen, whose intent must carry the order status as the string
        // "1".
        unfinishedList.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("orderStatus"));
        // The details screen gets 300 ms of looper time so its order load can answer before any
        // button is pressed.
        ServiceOrderDetailsActivity details = Robolectric.buildActivity(ServiceOrderDetailsActivity.class, open).setup().get();
        Start.settle(300);
        details.findViewById(R.id.btn_service_order_details_accept).performClick();
        status(details, "状态：待确认上门时间");
        set(details, R.id.edittext_service_order_details_date, "2030-01-02 09:00");
        details.findViewById(R.id.btn_service_order_details_sure_time).performClick();
        status(details, "状态：待确认维修价格");
        // The address typed into the create form must reach the details screen by the price step.
        await(details, R.id.text_service_order_details_address, "客户地址：深圳市南山区一路1号3#楼");
        set(details, R.id.edittext_service_order_details_wx_content, "更换电容");
        set(details, R.id.edittext_service_order_details_peijian_price, "20");
        set(details, R.id.edittext_service_order_details_wx_price, "50");
        set(details, R.id.edittext_service_order_details_service_price, "30");
        // Submitting the three prices moves the order on to completion; completing it then fills
        // in the commission line asserted below.
        details.findViewById(R.id.btn_service_order_details_up_price).performClick();
        status(details, "状态：待确认完成订单");
        details.findViewById(R.id.btn_service_order_details_complete).performClick();
        status(details, "状态：已完成订单");
        await(details, R.id.text_service_order_details_commission, "佣金：10.00");

        // The list activity is still alive, so its finished tab is opened directly and polled like
        // the unfinished one.
        list.findViewById(R.id.btn_service_order_finish).performClick();
        List<String> finished = rows(list, R.id.listview_finish_service_order);
        assertTrue(finished.toString(), finished.contains("状态：已完成订单") && finished.contains("故障描述：不制冷"));
    }

    /**
     * The intent may be null, as in the field-check test. Every field gets fixed data except the
     * address, and the activity is returned right after the submit click without waiting, so the
     * caller chooses whether to expect success or a field error.
     */
    static CreateServiceOrderActivity create(Intent intent, String address) {
        CreateServiceOrderActivity c = Robolectric.buildActivity(CreateServiceOrderActivity.class, intent).setup().get();
        set(c, R.id.edittext_create_service_order_goods_type, "空调");
        set(c, R.id.edittext_create_service_order_goods_brand, "格力");
        set(c, R.id.edittext_create_service_order_goods_model, "KFR-35");
        set(c, R.id.edittext_create_service_order_bug_de, "不制冷");
        set(c, R.id.edittext_create_service_order_guarantee_user, "张三");
        set(c, R.id.edittext_create_service_order_tel_num, "13600000000");
        set(c, R.id.edittext_create_service_order_address, address);
        c.findViewById(R.id.btn_sure_to_create_service_order).performClick();
        return c;
    }

    static void created(Activity c) throws Exception {
        // The result text is the only sign of success used, polled through await.
        await(c, R.id.text_create_service_order_result, "创建成功！");
    }

    @Test
    public void createChecksItsFieldsAndDetailsRefuse() throws Exception {
        // An address of one space counts as missing. The form answers with a toast, and after 200
        // ms the result text is still empty.
        CreateServiceOrderActivity c = create(null, " ");
        assertEquals("请补全信息", ShadowToast.getTextOfLatestToast());
        Start.settle(200);
        assertEquals("", text(c, R.id.text_create_service_order_result));
        set(c, R.id.edittext_create_service_order_address, "深圳市南山区一路1号");
        // The same activity is submitted again once the address is corrected, keeping the other
        // fields as first typed.
        c.findViewById(R.id.btn_sure_to_create_service_order).performClick();
        created(c);

        // The account is new, so the server's list of type "0" for this phone holds just the order
        // created above, at index 0.
        String id = HttpMethod.getServiceOrderList(phone, "0").getData().get(0).getOrderID();
        Intent open = new Intent().putExtra("orderId", id).putExtra("orderStatus", "1");
        ServiceOrderDetailsActivity details = Robolectric.buildActivity(ServiceOrderDetailsActivity.class, open).setup().get();
        Start.settle(300);
        details.findViewById(R.id.btn_service_order_details_refuse).performClick();
        // After refusing, the status line must show the accept-pending text.
        status(details, "状态：待确认是否接单");
    }

    static void status(Activity a, String want) throws Exception {
        // Each status change is checked in two steps: the fixed operation text through
        // AccountTest.toast, then about five seconds of polling for the status line.
        toast("操作成功！");
        await(a, R.id.text_service_order_details_status, want);
    }
}
