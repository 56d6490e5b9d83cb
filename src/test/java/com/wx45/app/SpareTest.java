/*
 * Exercises the spare-parts market screens against the shop server. It covers filtering by area,
 * brand and category, keyword search with a stored history, and the details page with its
 * pictures, share, call and text actions. It also checks that a failed later page leaves the shown
 * rows. A generic await polls any value through Start.settle, so list contents and view states are
 * waited for the same way. Filters go through pick, which opens a filter, waits for its spinner to
 * go, turns the wheel and confirms.
 */
package com.wx45.app;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.info.spare.SpareBaseInfo;
import com.obtevo.app.info.spare.SpareListInfo;
import com.obtevo.app.info.spare.SpareSearchRqInfo;
import com.obtevo.app.utils.UserUtils;
import com.obtevo.app.view.DragImageView;
import com.obtevo.app.view.WheelView;
import com.wx45.server.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpareTest {

    @org.junit.After
    public void close() throws Exception {
        // Runs after every test so pending HTTP answers land and any home screen is destroyed.
        Steps.closeHome();
    }

    @Before
    public void server() {
        // Each test starts with the proxy on the shop server, even when the test before pointed it
        // elsewhere.
        ShopServer.start();
    }

    /** Runs the app until value gives expected (at most 5 s), then gives its last value. */
    static <T> T await(Callable<T> value, T expected) throws Exception {
        // expected is compared with equals, so boxed ints and lists compare by value. The value is
        // read once more and returned unchecked, so the caller's assertion shows the real value on
        // failure.
        for (int i = 0; i < 100 && !expected.equals(value.call()); i++) Start.settle(50);
        return value.call();
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is cast to SpareBaseInfo, so the list must hold only that type.
            titles.add(((SpareBaseInfo) list.getAdapter().getItem(i)).getGood_title());
        }
        return titles;
    }

    private static void pick(SpareActivity a, int filter, int item) throws Exception {
        a.findViewById(filter).performClick();
        // The wheel is turned only after the progress bar is gone, i.e. once the filter's choices
        // have loaded; setCurrentItem chooses by position, not by name.
        await(() -> a.findViewById(R.id.progressBar_search_spare).getVisibility(), View.GONE);
        ((WheelView) a.findViewById(R.id.wheel_spare)).setCurrentItem(item);
        a.findViewById(R.id.btn_search_spare_sure_choice).performClick();
    }

    @Test
    public void searchesTheMarketByAreaBrandAndCategory() throws Exception {
        // The city is stored before the activity is built, since the first list, filtered to that
        // city, is loaded during setup.
        UserUtils.saveCity(RuntimeEnvironment.getApplication(), "深圳");
        SpareActivity a = Robolectric.buildActivity(SpareActivity.class).setup().get();
        ListView list = a.findViewById(R.id.spare_listView);
        // 同城 (the stored city) by default: approved spares of 深圳 only.
        List<String> shenzhen = Arrays.asList("格力空调压缩机", "美的冰箱温控器");
        assertEquals(shenzhen, await(() -> titles(list), shenzhen));
        // Position 1 of the area wheel yields four rows in place of the city's two.
        pick(a, R.id.text_search_city, 1);
        assertEquals(4, (int) await(() -> titles(list).size(), 4));
        // Position 1 of the brand wheel narrows the rows to two titles and writes the brand into
        // the filter's label.
        pick(a, R.id.text_search_brand_in_spare, 1);
        List<String> gree = Arrays.asList("格力空调压缩机", "格力空调遥控器");
        assertEquals(gree, await(() -> titles(list), gree));
        assertEquals("格力", ((TextView) a.findViewById(R.id.text_search_brand_in_spare)).getText().toString());
        // Position 2 of the category wheel matches nothing: the no-data view shows and the adapter
        // is empty, while position 1 brings the two rows back.
        pick(a, R.id.text_search_type_in_spare, 2);
        assertEquals(View.VISIBLE, (int) await(() -> a.findViewById(R.id.text_no_data_spare).getVisibility(), View.VISIBLE));
        assertEquals(0, titles(list).size());
        pick(a, R.id.text_search_type_in_spare, 1);
        assertEquals(gree, await(() -> titles(list), gree));
    }

    @Test
    public void keywordSearchKeepsHistoryAndRowsCallOrTextTheSeller() throws Exception {
        SpareActivity a = Robolectric.buildActivity(SpareActivity.class).setup().get();
        ListView list = a.findViewById(R.id.spare_listView);
        // Waiting for the unfiltered four rows first keeps that load's answer from being mistaken
        // for the search result.
        await(() -> titles(list).size(), 4);
        AutoCompleteTextView search = a.findViewById(R.id.edittext_search_spare);
        search.setText("压缩机");
        // Only the key-down of Enter is sent; the search must fire on it.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        List<String> one = Arrays.asList("格力空调压缩机");
        assertEquals(one, await(() -> titles(list), one));
        // Lets the result rows be laid out before the scroll callback and the row buttons are
        // used.
        Start.settle(100);
        // One page only: scrolling to its end says so.
        a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());

        // getChildAt reads a laid-out row view, so the buttons pressed are those on screen.
        View row = list.getChildAt(0);
        row.findViewById(R.id.btn_phone_spare_list_item).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        // Action and data are joined into one string so a mismatch in either shows in one message.
        assertEquals(Intent.ACTION_CALL + " tel:13900000000", call.getAction() + " " + call.getData());
        row.findViewById(R.id.btn_message_spare_list_item).performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals("smsto:13900000000", sms.getDataString());
        // The text message's body must end with the spare's title.
        assertTrue(sms.getStringExtra("sms_body").endsWith("格力空调压缩机"));

        // The keyword is offered again from the database on the next visit.
        SpareActivity again = Robolectric.buildActivity(SpareActivity.class).setup().get();
        // A second activity's autocomplete adapter is filled from the local database, so the
        // keyword searched in the first must be among its items.
        AutoCompleteTextView next = again.findViewById(R.id.edittext_search_spare);
        List<Object> history = new ArrayList<>();
        for (int i = 0; i < next.getAdapter().getCount(); i++) history.add(next.getAdapter().getItem(i));
        assertTrue(history.toString(), history.contains("压缩机"));
    }

    @Test
    public void detailsShowPicturesAndShareTextOrCallTheSeller() throws Exception {
        // An explicit intent naming spare "1" is all the details screen needs.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SpareDetailsActivity.class).putExtra("productId", "1");
        SpareDetailsActivity a = Robolectric.buildActivity(SpareDetailsActivity.class, open).setup().get();
        TextView name = a.findViewById(R.id.text_spare_detaisl_name);
        assertEquals("格力空调压缩机", await(() -> name.getText().toString(), "格力空调压缩机"));
        assertEquals("成色：拆机件", ((TextView) a.findViewById(R.id.text_spare_details_status)).getText().toString());
        ViewPager pager = a.findViewById(R.id.spare_details_vPager);
        // The pager holds two pages; after 200 ms of settling, a click on child 0 must start the
        // full-screen view with the first picture's address.
        assertEquals(2, pager.getAdapter().getCount());
        Start.settle(200);
        pager.getChildAt(0).performClick();
        Intent picture = shadowOf(a).getNextStartedActivity();
        assertEquals("http://www.shop.example/images/spare/1_1.jpg", picture.getStringExtra("imgUrl"));

        a.findViewById(R.id.btn_share_spare_details).performClick();
        // The share button starts a chooser, so the shared text lies in the inner intent under
        // EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("wxShareIndex.html?type=1&id=1"));
        a.findViewById(R.id.btn_message_spare_details).performClick();
        assertEquals("smsto:13900000000", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.btn_phone_spare_details).performClick();
        assertEquals("tel:13900000000", shadowOf(a).getNextStartedActivity().getDataString());

        // The picture opens full screen, loaded from the server.
        ImageDetails full = Robolectric.buildActivity(ImageDetails.class, picture).setup().get();
        DragImageView image = full.findViewById(R.id.img_details);
        // The drawable only becomes a BitmapDrawable once the picture has been downloaded, hence
        // the polling.
        assertTrue(await(() -> image.getDrawable() instanceof BitmapDrawable, true));
        // A picture that can't be had stops the spinner.
        Robolectric.buildActivity(ImageDetails.class, new Intent().putExtra("imgUrl", "http://www.shop.example/none.jpg")).setup();
        // For a picture that can't be fetched, the latest dialog must end up hidden.
        assertEquals(false, await(() -> ShadowDialog.getLatestDialog().isShowing(), false));

        // An answer with no spare in it leaves the page as it is.
        SpareListInfo none = new SpareListInfo();
        none.setResult("1");
        none.setData(new ArrayList<>());
        // Nothing is asserted: an answer with result "1" and an empty list, handed in as answer 3,
        // only must not throw.
        a.httpResultHanlder(3, none);
    }

    @Test
    public void aFailedLaterPageKeepsTheRowsAndALateBrandListLeavesTheAreaWheel() throws Exception {
        SpareActivity a = Robolectric.buildActivity(SpareActivity.class).setup().get();
        ListView list = a.findViewById(R.id.spare_listView);
        // The brand picker is opened and cancelled at once, before its list need have arrived. The
        // area picker opened next must keep its own choices, shown by position 3 setting the area
        // label.
        a.findViewById(R.id.text_search_brand_in_spare).performClick();
        a.findViewById(R.id.btn_search_spare_cancel_choice).performClick();
        a.findViewById(R.id.text_search_city).performClick();
        Steps.idle();
        ((WheelView) a.findViewById(R.id.wheel_spare)).setCurrentItem(3);
        a.findViewById(R.id.btn_search_spare_sure_choice).performClick();
        assertEquals("全国", ((TextView) a.findViewById(R.id.text_search_city)).getText().toString());

        AutoCompleteTextView search = a.findViewById(R.id.edittext_search_spare);
        search.setText("无此备件");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Idling until every task is done leaves no search answer pending when the crafted page
        // below is handed in.
        Steps.idle();
        // A first page of 21 spares at 20 a page; the second fails.
        SpareSearchRqInfo all = new SpareSearchRqInfo();
        // Page 1 of all spares is fetched directly and made to claim 21 results at 20 a page, so a
        // second page seems to exist. It is handed in as answer 1, the path a real page takes.
        all.setPage(1);
        SpareListInfo page = HttpMethod.getSpareList(all);
        page.setMsg("21");
        page.setRowNum(20);
        a.httpResultHanlder(1, page);
        // With the proxy on a closed port, the scroll to the end asks for page 2 and fails.
        Steps.serverDown();
        Steps.scrollToEnd(a, list);
        Steps.idle();
        // The server is restarted before asserting, so later requests reach it again.
        ShopServer.start();
        // The four rows of page 1 must still be listed after the failed page.
        assertEquals(4, titles(list).size());
        ShadowToast.reset();
        // A second scroll to the end after the failure must raise no toast.
        Steps.scrollToEnd(a, list);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
