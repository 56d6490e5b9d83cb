/*
 * Lists the addresses saved in the local database and lets the user add up to 10, edit, delete, or
 * pick the one in current use. Every handler works on the one in-memory addressInfoList that the
 * adapter also displays. After each change, saveAddress rewrites the whole table from that list,
 * so the list is the source of truth while the screen is open. Tapping a row makes it the only
 * current address, saves, and closes the screen. A long press opens a delete/edit dialog instead.
 */
package com.wx45.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obtevo.app.adapter.AddressManagerAdapter;
import com.obtevo.app.info.address.AddressInfo;
import com.obtevo.app.utils.ActivityUtils;
import com.obtevo.app.utils.DBHelper;
import com.obtevo.app.view.AddressEditDialog;
import com.obtevo.app.view.AddressMoreDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 地址管理界面
 * 
 */
public class AddressManagerActivity extends Activity implements
		View.OnClickListener {
	private AddressManagerAdapter mAddressManagerAdapter;
	private ListView mListView;
	/**
	 * The adapter is built over this exact object, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<AddressInfo> addressInfoList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置界面
		setContentView(R.layout.activity_user_address_manager);
		super.onCreate(savedInstanceState);
		// 沉浸式状态栏设置
		ActivityUtils.setTransparentTitle(this);
		// 初始化界面
		initView();
	}

	private void initView() {
		// 返回按钮
		ImageView btnBack = (ImageView) findViewById(R.id.btn_address_manager_back);
		// 添加新地址按钮
		Button btnAddNewAddress = (Button) findViewById(R.id.btn_add_new_address);
		// 保存按钮
		Button btnSave = (Button) findViewById(R.id.btn_save_address);
		// 设置点击事件
		btnAddNewAddress.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		// 获取地址集合
		try {
			addressInfoList = DBHelper.getInstance(this)
					.getAddressInfoDao().queryForAll();
		} catch (SQLException e) {
			// The empty list keeps the adapter and every handler away from null when the query
			// fails.
			e.printStackTrace();
			addressInfoList = new ArrayList<AddressInfo>();
		}

		// 初始化ListView
		mListView = (ListView) findViewById(R.id.listview_address);

		mListView.setSelector(R.color.deafult_red);
		// 新建适配器对象
		mAddressManagerAdapter = new AddressManagerAdapter(this,
				addressInfoList);
		// 设置适配器
		mListView.setAdapter(mAddressManagerAdapter);
		// The list height is tied to its row count, so this is repeated after each add and delete.
		ActivityUtils.setListViewHeightBasedOnChildren(mListView, 0);
		// 设置点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clearing every flag first leaves exactly one current address; e.g. tapping
				// position 2 of three rows leaves only index 2 true.
				for (AddressInfo info : addressInfoList) {
					info.setCurrentUsed(false);
				}
				addressInfoList.get(position).setCurrentUsed(true);
				saveAddress();
				finish();
			}
		});
		// 设置长按事件
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final AddressMoreDialog dialog = new AddressMoreDialog(
						AddressManagerActivity.this);
				dialog.setOnDeleteClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addressInfoList.remove(position);
						// If the removed row was the current one, the first remaining row takes
						// over; e.g. deleting current A from [A, B] leaves [B] with B current. An
						// emptied list gets no current address.
						boolean isCurrentUsed = false;
						for (int i = 0; i < addressInfoList.size(); i++) {
							if (addressInfoList.get(i).isCurrentUsed()) {
								isCurrentUsed = true;
							}
						}
						if (!isCurrentUsed && addressInfoList.size() > 0) {
							addressInfoList.get(0).setCurrentUsed(true);
						}
						mAddressManagerAdapter.notifyDataSetChanged();
						ActivityUtils.setListViewHeightBasedOnChildren(
								mListView, 0);
						saveAddress();
						dialog.closeDialog();
					}
				});
				dialog.setOnEditClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.closeDialog();
						// The dialog receives the listed object itself, so saveInfo edits it in
						// place and notifying the adapter is enough to show the change.
						final AddressEditDialog editDialog = new AddressEditDialog(
								AddressManagerActivity.this,
								addressInfoList.get(position));
						editDialog.showDialog();
						editDialog.setOnSureClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								editDialog.saveInfo();
								mAddressManagerAdapter.notifyDataSetChanged();
								saveAddress();
								editDialog.closeDialog();
							}
						});

						editDialog
								.setOnCancelClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										editDialog.closeDialog();
									}
								});
					}
				});
				dialog.showDialog();
				// Consumed, so the release does not also choose the address and close the screen.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_address_manager_back:
			finish();
			break;
		case R.id.btn_add_new_address:
			// Checked before any dialog opens, so an eleventh address is refused outright.
			if (addressInfoList.size() >= 10) {
				Toast.makeText(this, "最多只能保存10个地址！", Toast.LENGTH_SHORT).show();
				return;
			}
			final AddressInfo info = new AddressInfo();
			final AddressEditDialog editDialog = new AddressEditDialog(this, info);
			editDialog.setBtnSureText("保存");
			editDialog.showDialog();
			editDialog.setOnSureClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editDialog.saveInfo();
					// An address is added only once saveInfo has set one; otherwise the dialog
					// stays open. The first address ever added becomes current.
					if (info.getAddress() != null) {
						if (addressInfoList.size() == 0) {
							info.setCurrentUsed(true);
						}
						addressInfoList.add(info);
						mAddressManagerAdapter.notifyDataSetChanged();
						ActivityUtils
								.setListViewHeightBasedOnChildren(mListView, 0);
						saveAddress();
						editDialog.closeDialog();
					}
				}
			});
			editDialog.setOnCancelClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editDialog.closeDialog();
				}
			});
			break;
		case R.id.btn_save_address:
			// Only marks a lone address current in memory; the database is written by saveAddress,
			// not here.
			if (addressInfoList.size() == 1) {
				addressInfoList.get(0).setCurrentUsed(true);
			}
			break;
		}
	}

	/**
	 * 更新本地的地址数据
	 */
	private void saveAddress() {
		// Rewrites the table: it deletes every row, runs the raw update on sqlite_sequence for the
		// entry named 'id', then inserts the whole list. An SQLException is only printed, and the
		// in-memory list is left as it was.
		try {
			// 清空列表
			DBHelper.getInstance(this).getAddressInfoDao()
					.queryRaw("delete from addressInfo");
			// 重置id
			DBHelper.getInstance(this).getAddressInfoDao()
					.queryRaw("update sqlite_sequence SET seq = 0 where name ='id'");
			// A single saved address is always stored as the current one.
			if (addressInfoList.size() == 1) {
				addressInfoList.get(0).setCurrentUsed(true);
			}
			// 保存数据到数据库
			DBHelper.getInstance(this).getAddressInfoDao()
					.create(addressInfoList);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
