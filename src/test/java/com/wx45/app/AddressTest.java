/*
 * Robolectric tests for the address manager, which check the ORMLite address table through the DAO
 * from DBHelper. twoAddresses empties the table and adds two entries through the add dialog; fill
 * types into the latest dialog and presses its confirm button; longPress holds a list row to open
 * its action dialog and presses one of its buttons. The tests then read the table rows rather than
 * the list.
 */
package com.wx45.app;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.obtevo.app.info.address.AddressInfo;
import com.obtevo.app.utils.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    static Dao<AddressInfo, Integer> dao() throws Exception {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication()).getAddressInfoDao();
    }

    /** Fills the open edit dialog and presses its sure button. */
    static Dialog fill(String name, String tel, String address, String postcode) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edittext_address_edit_username)).setText(name);
        ((EditText) d.findViewById(R.id.edittext_address_edit_phonenum)).setText(tel);
        ((EditText) d.findViewById(R.id.edittext_address_edit_address)).setText(address);
        ((EditText) d.findViewById(R.id.edittext_address_edit_postcode)).setText(postcode);
        d.findViewById(R.id.btn_address_edit_sure).performClick();
        return d;
    }

    static void longPress(AddressManagerActivity a, int position, int button) {
        ListView list = a.findViewById(R.id.listview_address);
        // Runs the pending layout so that getChildAt finds the rows.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position);
        // Holds the centre of the row, so the list gets a long press rather than a tap.
        Steps.hold(list, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        // A long press must not be taken as a click that chooses the address and closes the
        // screen.
        assertFalse("a long press only opens the dialog", a.isFinishing());
        // The button is looked up in the dialog that the long press just opened.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** A fresh address manager with two addresses added through its dialog; the first is current. */
    static AddressManagerActivity twoAddresses() throws Exception {
        // Every row is deleted first, so the tests' row indexes 0 and 1 are these two entries in
        // the order queryForAll returns them.
        dao().deleteBuilder().delete();
        AddressManagerActivity a = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
        a.findViewById(R.id.btn_add_new_address).performClick();
        fill("张三", "13800000000", "深圳市南山区一路1号", "518000");
        a.findViewById(R.id.btn_add_new_address).performClick();
        fill("李四", "13900000000", "广州市天河区二路2号", "510000");
        return a;
    }

    @Test
    public void addAndEditAddresses() throws Exception {
        // Editing row 1 must change it in place: there are still two rows, and the second one
        // holds the new address.
        longPress(twoAddresses(), 1, R.id.btn_edit_address);
        fill("李四", "13900000000", "广州市天河区三路3号", "510000");
        List<AddressInfo> rows = dao().queryForAll();
        assertEquals(2, rows.size());
        assertEquals("广州市天河区三路3号", rows.get(1).getAddress());
    }

    @Test
    public void deletingTheCurrentAddressMakesTheFirstLeftCurrent() throws Exception {
        // Deleting row 0, the current entry, must pass the current mark to the only row left.
        longPress(twoAddresses(), 0, R.id.btn_delete_address);
        List<AddressInfo> rows = dao().queryForAll();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).isCurrentUsed());
    }

    @Test
    public void choosingAnAddressMakesItCurrentAndCloses() throws Exception {
        AddressManagerActivity a = twoAddresses();
        ((ListView) a.findViewById(R.id.listview_address)).performItemClick(null, 1, 1);
        assertTrue(a.isFinishing());
        List<AddressInfo> rows = dao().queryForAll();
        assertTrue(rows.get(1).isCurrentUsed() && !rows.get(0).isCurrentUsed());
    }

    @Test
    public void blankFieldKeepsTheDialogOpenAndTenIsTheCap() throws Exception {
        dao().deleteBuilder().delete();
        AddressManagerActivity a = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
        a.findViewById(R.id.btn_add_new_address).performClick();
        // A single space counts as blank: the toast shows, the dialog stays open and nothing is
        // saved.
        Dialog d = fill("张三", "13800000000", " ", "518000");
        assertEquals("请补全信息", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals(0, dao().countOf());
        // Ten rows are written straight through the DAO, which reaches the cap without using the
        // dialog.
        for (int i = 0; i < 10; i++) {
            AddressInfo info = new AddressInfo();
            info.setAddress("地址" + i);
            dao().create(info);
        }
        // A new screen is built so that it reads the ten stored rows.
        a = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
        a.findViewById(R.id.btn_add_new_address).performClick();
        assertEquals("最多只能保存10个地址！", ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the one from the blank-field attempt, which shows the add
        // button opened no new dialog.
        assertSame("no edit dialog opens", d, ShadowDialog.getLatestDialog());
    }
}
