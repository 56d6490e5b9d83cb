/*
 * Checks the home activity: that it is the launcher entry, that its pager and tab strip show four
 * tabs, that locating on start saves a city and address, and that the mine tab's sub-tab titles
 * have enough contrast. collect() walks a view tree to gather every TextView's text for the
 * assertions. close() shuts the home activity after each test.
 */
package com.wx45.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtevo.app.utils.UserUtils;
import com.wx45.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void server() {
        ShopServer.start();
    }

    @After
    public void close() throws Exception {
        Steps.closeHome();
    }

    @Test
    public void launcherOpensTheShopHomeWithItsFourTabs() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<String> launchers = new ArrayList<>();
        // Resolves the launcher intent restricted to this package, so only this app's activities
        // are returned.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0)) {
            launchers.add(info.activityInfo.name);
        }
        assertTrue(launchers.toString(), launchers.contains(MainActivity.class.getName()));

        MainActivity home = Steps.home(0);
        ViewPager pager = home.findViewById(R.id.fl_container);
        assertEquals(4, pager.getAdapter().getCount());
        List<String> tabs = new ArrayList<>();
        collect(home.findViewById(R.id.home_tab_indicator), tabs);
        assertTrue(tabs.toString(), tabs.containsAll(java.util.Arrays.asList("中维首荐", "购物车", "我的备件", "个人中心")));
        List<String> homeTexts = new ArrayList<>();
        // Texts are gathered from the whole pager, so the label may come from any page already
        // created, not only the first.
        collect(pager, homeTexts);
        assertTrue(homeTexts.toString(), homeTexts.contains("闲置配件"));
    }

    @Test
    public void homeLocatesTheUserAndStoresCityAndAddress() throws Exception {
        // The property is set only while the home opens and is cleared in finally, so a failure
        // cannot leave it set for later tests.
        System.setProperty("baidu.location", "上海");
        try {
            Steps.home(0);
        } finally {
            System.clearProperty("baidu.location");
        }
        // The toast and the stored city and address all follow from the location set before the
        // home opened.
        assertEquals("位置：上海市", ShadowToast.getTextOfLatestToast());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("上海市", UserUtils.getStoreCity(app));
        assertEquals("上海市黄浦区人民大道", UserUtils.getStoreAddress(app));
    }

    @Test
    public void mineSubTabTitlesAreReadableOnTheWhitePage() throws Exception {
        MainActivity home = Steps.home(3);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.mine_indicator)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            titles.add(tab.getText().toString());
            // WCAG contrast of the title against the page's white: at least 4.5 to 1.
            double contrast = 1.05 / (android.graphics.Color.luminance(tab.getCurrentTextColor()) + 0.05);
            assertTrue(tab.getText() + " contrast " + contrast, contrast >= 4.5);
        }
        assertEquals(java.util.Arrays.asList("购物车", "我的备件", "我的订单"), titles);
    }

    /**
     * Walks depth first, parent before children, so texts come in layout order. Buttons and
     * EditTexts are counted too, since they are TextViews.
     */
    static void collect(android.view.View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
