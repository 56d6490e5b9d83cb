/*
 * Runs the user's spare-parts lists, SpareFragment and SubUpSpareFragment, against ShopServer. It
 * covers paging on scroll, search, recovery after the server goes down, reloading on login and
 * thumbnail recycling. host() places a fragment in a bare FragmentActivity so a list can be tested
 * without the home; tests that need the home open it through Steps. Results arrive asynchronously,
 * so assertions wait through SpareTest.await and read rows with SpareTest.titles. Tests that stop
 * the server with Steps.serverDown start it again with ShopServer.start.
 */
package com.wx45.app;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.info.spare.SpareBaseInfo;
import com.obtevo.app.info.spare.SpareListInfo;
import com.obtevo.app.info.spare.SpareSearchRqInfo;
import com.obtevo.app.utils.UserUtils;
import com.obtevo.app.view.ViewFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx45.server.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.wx45.app.SpareTest.await;
import static com.wx45.app.SpareTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** "我的备件": the spares of the user logged in, as SpareFragment and MineFragment's SubUpSpareFragment list them. */
@RunWith(RobolectricTestRunner.class)
public class MySpareTest {

    @org.junit.After
    public void close() throws Exception {
        Steps.closeHome();
    }

    @Before
    public void server() {
        ShopServer.start();
    }

    /**
     * Each call builds a new activity. commitNow attaches the fragment at once, so getView() is
     * ready on return.
     */
    private static View host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Set up only when not yet initialised, so hosting a second fragment in the same run skips
        // it.
        if (!ImageLoader.getInstance().isInited()) ViewFactory.initImageLoad(activity); // as MainActivity does
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void mySparesArePagedAndSearchable() throws Exception {
        // The 11 is the spare count the assertions below rely on: 10 on the first page, 11 after
        // the second.
        Steps.newUser(11);
        SpareFragment fragment = new SpareFragment();
        View view = host(fragment);
        ListView list = view.findViewById(R.id.listview_userspares);
        assertEquals(10, (int) await(() -> titles(list).size(), 10));
        // A new spare's row shows the pending-review status.
        assertEquals("状态：待审核", ((TextView) list.getChildAt(0).findViewById(R.id.text_userspare_status)).getText());
        // 11 spares at 10 a page: the end of the list brings the second page, then no more.
        Steps.scrollToEnd(fragment, list);
        assertEquals(11, (int) await(() -> titles(list).size(), 11));
        Steps.scrollToEnd(fragment, list);
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());

        AutoCompleteTextView search = view.findViewById(R.id.edittext_search_user_spare);
        search.setText("旧件11");
        // The search runs on the Enter key and leaves only the matching spare.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(Arrays.asList("旧件11"), await(() -> titles(list), Arrays.asList("旧件11")));
    }

    @Test
    public void aFailedPageComesOnTheNextScrollAndRefreshStartsOver() throws Exception {
        Steps.newUser(11);
        Fragment[] fragments = {new SpareFragment(), new SubUpSpareFragment()};
        int[][] ids = {{R.id.listview_userspares, R.id.text_spare_refresh},
                {R.id.listview_fragment_up_spare_in_mine_center, R.id.text_spare_in_mine_refresh}};
        // The same failure and recovery steps run on both fragments, each with its list and
        // refresh view ids taken from ids.
        for (int f = 0; f < 2; f++) {
            View view = host(fragments[f]);
            AbsListView.OnScrollListener fragment = (AbsListView.OnScrollListener) fragments[f];
            ListView list = view.findViewById(ids[f][0]);
            Steps.idle();
            // In round 0 a scroll fails while the server is down, then the refresh view reloads
            // from the first page, giving 10 rows. In round 1 another scroll fails, and the next
            // scroll with the server back brings the missed second page, giving 11.
            for (int round = 0; round < 2; round++) {
                Steps.serverDown();
                Steps.scrollToEnd(fragment, list);
                Steps.idle();
                ShopServer.start();
                if (round == 0) view.findViewById(ids[f][1]).performClick();
                else Steps.scrollToEnd(fragment, list);
                Steps.idle();
                assertEquals(round == 0 ? 10 : 11, titles(list).size());
            }
        }
    }

    @Test
    public void aPartPageIsAPage() throws Exception {
        Steps.newUser(0);
        SpareSearchRqInfo others = new SpareSearchRqInfo();
        others.setPage(1);
        others.setUserId("3");
        // A real page of user 3's spares is fetched so the result carries valid rows, then its
        // counts are overwritten.
        SpareListInfo page = HttpMethod.getUserSpareList(others);
        // 21 spares at 20 a page: the second page holds one.
        page.setMsg("21");
        page.setRowNum(20);
        Fragment[] fragments = {new SpareFragment(), new SubUpSpareFragment()};
        int[] lists = {R.id.listview_userspares, R.id.listview_fragment_up_spare_in_mine_center};
        for (int f = 0; f < 2; f++) {
            ListView list = host(fragments[f]).findViewById(lists[f]);
            Steps.idle();
            ((DeafultHandlerBase) fragments[f]).httpResultHanlder(2, page);
            ShadowToast.reset();
            Steps.scrollToEnd((AbsListView.OnScrollListener) fragments[f], list);
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void homeTabsBelongToTheirHomeAndKeepOneLoginReceiver() throws Exception {
        // Saving user 3 first means both homes open with a logged-in user.
        UserUtils.saveUserId(RuntimeEnvironment.getApplication(), "3");
        Steps.home(3);
        Steps.closeHome();
        // A second home is opened after the first is closed. Both lists must take their context
        // from it, not from the closed one.
        MainActivity home = Steps.home(3);
        assertSame(home, home.findViewById(R.id.listview_userspares).getContext());
        assertSame(home, home.findViewById(R.id.listview_fragment_up_spare_in_mine_center).getContext());
        // After leaving tab 3 and coming back, each fragment class must still have exactly one
        // receiver registered.
        Steps.leaveAndReturn(home, 3);
        assertEquals(1, Steps.receivers(SpareFragment.ReceiveBroadCast.class));
        assertEquals(1, Steps.receivers(SubUpSpareFragment.ReceiveBroadCast.class));
        Steps.closeHome();
    }

    @Test
    public void mineCenterListReloadsWhenTheUserLogsIn() throws Exception {
        // With no saved user, the fragment shows its login button and an empty list.
        View view = host(new SubUpSpareFragment());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_spare_in_mine_login).getVisibility());
        ListView list = view.findViewById(R.id.listview_fragment_up_spare_in_mine_center);
        assertEquals(0, list.getAdapter().getCount());

        view.findViewById(R.id.btn_spare_in_mine_login).performClick();
        Context context = view.getContext();
        // The login screen is built from the intent the button started, so the reload checked
        // below follows the login made there.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                org.robolectric.Shadows.shadowOf((android.app.Activity) context).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.editText1user)).setText("13700000000");
        ((EditText) login.findViewById(R.id.editText2pass)).setText("111111");
        login.findViewById(R.id.button1login).performClick();
        assertTrue(await(() -> titles(list).contains("格力空调遥控器"), true));
        assertEquals(View.GONE, view.findViewById(R.id.btn_spare_in_mine_login).getVisibility());
    }

    @Test
    public void aRowRecycledForASpareWithoutPictureShowsThePlaceholder() throws Exception {
        // Hosting an empty Fragment only provides an activity and the image loader for the adapter
        // below.
        host(new Fragment());
        java.util.List<SpareBaseInfo> spares = new java.util.ArrayList<>();
        // The first spare has a picture and the second has an empty one.
        for (String picture : new String[] {"http://www.shop.example/images/spare/1_1.jpg", ""}) {
            SpareBaseInfo spare = new SpareBaseInfo();
            spare.setCheck_status("1");
            spare.setGood_pic1(picture);
            spares.add(spare);
        }
        com.obtevo.app.adapter.UserSpareListAdapter adapter =
                new com.obtevo.app.adapter.UserSpareListAdapter(RuntimeEnvironment.getApplication(), spares);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, list);
        android.widget.ImageView picture = row.findViewById(R.id.img_userspare_thumb_item);
        assertTrue(await(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, true));
        // Reusing row 0's view for the spare without a picture must replace the loaded bitmap with
        // the default thumbnail resource.
        adapter.getView(1, row, list);
        assertEquals(R.drawable.img_thumb_deafult_goods,
                org.robolectric.Shadows.shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aNetworkErrorOffersARefresh() throws Exception {
        // User 2 is saved before the server goes down, so the first load fails with a network
        // error.
        UserUtils.saveUserId(RuntimeEnvironment.getApplication(), "2");
        Steps.serverDown();
        View view;
        try {
            view = host(new SpareFragment());
            assertEquals(View.VISIBLE, (int) await(() -> view.findViewById(R.id.text_spare_refresh).getVisibility(), View.VISIBLE));
            assertEquals(View.VISIBLE, view.findViewById(R.id.text_spare_network_error).getVisibility());
        } finally {
            // Restarting in finally keeps the server up for later tests even if the waits above
            // fail.
            ShopServer.start();
        }
        // The refresh view retries. User 2's list then loads and the error view hides.
        view.findViewById(R.id.text_spare_refresh).performClick();
        ListView list = view.findViewById(R.id.listview_userspares);
        assertTrue(await(() -> titles(list).contains("美的冰箱温控器"), true));
        assertEquals(View.GONE, view.findViewById(R.id.text_spare_network_error).getVisibility());
    }
}
