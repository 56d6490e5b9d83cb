/*
 * Tests zwsc-wxkf against a fake WeChat that the open SDK accepts. The fake package is signed with
 * the certificate read out of the SDK's own class and carries an SDK version in its metadata. A
 * content provider under the SDK's authority captures the query arguments. open calls the plug-in
 * with a product, picks the https URL from those arguments and Base64url-decodes its scene_param.
 * Tests then check the URL, the JSON sent and the success answer.
 */
package uts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

/** zwsc-wxkf: the customer-service chat is opened in WeChat with the product in the URL. */
public class WxkfTest extends UtsHost {
    /** The certificate the SDK trusts WeChat by (a public constant of the SDK). */
    private static String weChatCertificate() {
        try (java.io.InputStream in = WxkfTest.class.getClassLoader().getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            // ISO-8859-1 maps each byte to one char, so the regex can search the raw class bytes.
            // The first run of 606 or more lowercase hex digits is used. With no match, group()
            // throws IllegalStateException.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("308202[0-9a-f]{600,}")
                    .matcher(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1));
            m.find();
            return m.group();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature(weChatCertificate())};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 671090490 + 1000);
        shadowOf(activity.getPackageManager()).installPackage(wx);
    }

    /** WeChat's provider: the SDK hands it the chat request. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static, so open can read it after the provider instance has handled the query. It holds
         * only the last call's arguments and is not reset between tests here.
         */
        static String[] lastArgs;

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            lastArgs = args;
            return null;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The chat URL the SDK gave WeChat, and its scene_param decoded. */
    private String[] open(String name) {
        installWeChat();
        // Registers the provider under the authority the SDK queries, so the chat request reaches
        // WeChatProvider.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        HOST.call("zwsc-wxkf", 0, obj("corpId", "ww01", "url", "https://work.weixin.qq.com/kfid/kf01",
                "product", obj("productId", 12, "name", name, "price", "9.9"), "success", js("success"), "complete", js("complete")));
        String url = null;
        // Keeps the last argument that starts with https. If there is none, url stays null and the
        // next line throws NullPointerException.
        for (String a : WeChatProvider.lastArgs) if (a != null && a.startsWith("https:")) url = a;
        // 12 is the length of "scene_param="; with no such parameter, the decoded text is empty.
        String param = url.contains("scene_param=") ? url.substring(url.indexOf("scene_param=") + 12) : "";
        return new String[]{url, new String(Base64.getUrlDecoder().decode(param), StandardCharsets.UTF_8)};
    }

    @Test
    public void opensChatWithProductInUrl() {
        String[] sent = open("Tea");
        assertEquals("success: {\"code\":0,\"errMsg\":\"ok\"}", await("success"));
        assertTrue(sent[0], sent[0].startsWith("https://work.weixin.qq.com/kfid/kf01?scene=product_12&scene_param="));
        assertEquals("{\"id\":12,\"n\":\"Tea\",\"p\":\"9.9\"}", sent[1]);
        assertTrue(Arrays.asList(WeChatProvider.lastArgs).contains("ww01"));
    }

    @Test
    public void quotesInNameKeepJsonValid() {
        // Quotes in the name come back escaped as \", so the decoded text is still valid JSON.
        assertEquals("{\"id\":12,\"n\":\"a \\\"b\\\" c\",\"p\":\"9.9\"}", open("a \"b\" c")[1]);
    }

    @Test
    public void longNameLeftOut() {
        // A 100-character name is dropped whole rather than cut, leaving only id and p.
        assertEquals("{\"id\":12,\"p\":\"9.9\"}", open("x".repeat(100))[1]);
    }
}
