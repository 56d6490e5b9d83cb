/*
 * Collects one spare-part listing (title, description, price, phone, address, a condition choice
 * and up to three camera photos) and submits it. Photos are kept in three parallel slots (view,
 * path, bitmap) that fill in order, with currentImgNum as the count. The issue button checks
 * login, the five fields and slot 1, and then createSpareInfo fills spareInfo. It uploads the
 * photos one after another through the Volley queue and only then hands spareInfo to
 * HttpAsyncTaskBase. The answer returns through httpResultHanlder, which either reports failure or
 * opens the completion screen.
 */
package com.wx45.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.http.Result;
import com.obtevo.app.info.spare.SpareBaseInfo;
import com.obtevo.app.info.user.UserInfo;
import com.obtevo.app.utils.ActivityUtils;
import com.obtevo.app.utils.PictureMultipartRequest;
import com.obtevo.app.utils.PictureUtil;
import com.obtevo.app.utils.StringUtils;
import com.obtevo.app.utils.UserUtils;
import com.obtevo.app.utils.ZwLog;
import com.obtevo.app.view.CustomProgressDialog;
import com.obtevo.app.view.DeleteDialog;

import java.io.IOException;

/**
 * 上传备件Activity
 */
public class UpSpareActivity extends Activity implements View.OnClickListener,
		DeafultHandlerBase, View.OnLongClickListener {
	// 备件标题！备件详情！备件价格！备件联系电话！备件地址
	private EditText spareNameText, spareDeText, sparePriceText, telNumText,
			addressText;
	/**
	 * Shown by the issue button just before the upload starts and dismissed in httpResultHanlder;
	 * it is cancelable, so the user can close it by hand.
	 */
	private CustomProgressDialog mCustomProgressDialog;
	private TextView imgNumText;// 显示当前上传照片数量Text
	/**
	 * Number of filled photo slots, from 0 to 3. onActivityResult uses it to pick the next empty
	 * slot, and deleteImg uses it to decide how far to shift.
	 */
	private int currentImgNum = 0;// 当前图片数量
	private ImageView img1, img2, img3;// 显示图片ImgView1,2,3
	private ImageView imgChoice1, imgChoice2, imgChoice3, imgChoice4;// 备件状况的按钮
	private LinearLayout mLinearLayout;// 包含所有照片的layout
	/**
	 * Null marks an empty slot. Because slots fill from slot 1 and deletions shift down, a null
	 * imgPath1 means there are no photos at all.
	 */
	private String imgPath1 = null, imgPath2 = null, imgPath3 = null;// 图片路径1,2,3
	private Bitmap bitmap1, bitmap2, bitmap3;// 图片的缩略图
	private SpareBaseInfo spareInfo;// 备件详细信息bean
	/**
	 * Set only by changeImgUi and sent to the server as a decimal string in goods_st.
	 */
	private int status = 1;// 备件状态
	private DeleteDialog mDeleteDialog;// 删除图片二次确认dialog
	/**
	 * Created in onCreate and stopped in onDestroy; all three picture uploads are queued on it.
	 */
	private RequestQueue requestQueue;// Volley请求队列

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_up_spare);
		super.onCreate(savedInstanceState);
		initView();
		ActivityUtils.setTransparentTitle(this);
		// A single bean is reused for every submit; createSpareInfo overwrites its fields each
		// time.
		spareInfo = new SpareBaseInfo();
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		mCustomProgressDialog.setCancelable(true);
		requestQueue = Volley.newRequestQueue(this);
		requestQueue.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatcher threads, which would otherwise outlive the screen.
		requestQueue.stop();
		super.onDestroy();
	}

	private void initView() {
		Button btnTakePhoto = (Button) findViewById(R.id.btn_take_photo);
		Button btnIssue = (Button) findViewById(R.id.btn_issue_up_spare);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_up_spare_back);
		img1 = (ImageView) findViewById(R.id.img_up_spare_1);
		img2 = (ImageView) findViewById(R.id.img_up_spare_2);
		img3 = (ImageView) findViewById(R.id.img_up_spare_3);

		imgChoice1 = (ImageView) findViewById(R.id.up_spare_choice_1);
		imgChoice2 = (ImageView) findViewById(R.id.up_spare_choice_2);
		imgChoice3 = (ImageView) findViewById(R.id.up_spare_choice_3);
		imgChoice4 = (ImageView) findViewById(R.id.up_spare_choice_4);

		imgNumText = (TextView) findViewById(R.id.text_up_spare_img_num);
		mLinearLayout = (LinearLayout) findViewById(R.id.layout_photo);
		spareNameText = (EditText) findViewById(R.id.editext_issue_spare_name);
		spareDeText = (EditText) findViewById(R.id.editext_issue_spare_de);
		sparePriceText = (EditText) findViewById(R.id.editext_issue_spare_price);
		telNumText = (EditText) findViewById(R.id.editext_issue_spare_telnum);
		addressText = (EditText) findViewById(R.id.editext_issue_spare_address);

		// Prefills the address saved by an earlier submit, and uses the stored user's username as
		// the contact phone.
		if (UserUtils.getStoreAddress(this) != null) {
			addressText.setText(UserUtils.getStoreAddress(this));
		}

		if (UserUtils.getStoreUserInfo(this) != null) {
			telNumText
					.setText(UserUtils.getStoreUserInfo(this).getUsername());
		}

		btnTakePhoto.setOnClickListener(this);
		btnIssue.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		img1.setOnLongClickListener(this);
		img2.setOnLongClickListener(this);
		img3.setOnLongClickListener(this);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);

		imgChoice1.setOnClickListener(this);
		imgChoice2.setOnClickListener(this);
		imgChoice3.setOnClickListener(this);
		imgChoice4.setOnClickListener(this);

		mDeleteDialog = new DeleteDialog(this);
	}

	@Override
	public void httpResultHanlder(int httpMethodId, Object result) {
		mCustomProgressDialog.dismiss();
		// 4: 上传备件信息
		if (httpMethodId == HttpMethod.HTTP_METHOD_SEND_USERSPARE) {
			if (result == null) {
				Toast.makeText(this, "请求数据失败！请检查网络设置", Toast.LENGTH_SHORT).show();
			} else {
				Result uploadResult = (Result) result;
				if (uploadResult.getResult() == 0) {
					Toast.makeText(this, "上传失败！", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this,
							UpSpareCompleteActivity.class);
					startActivity(intent);
					finish();
				}

			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_up_spare_back:
			finish();
			break;
		case R.id.btn_take_photo:
			// The count only grows in onActivityResult, so a capture is refused once three photos
			// are held.
			if (currentImgNum >= 3) {
				Toast.makeText(this, "最多只能上传三张照片！", Toast.LENGTH_SHORT).show();
			} else {
				Intent takePictureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 存储照片文件
				try {
					// The camera writes its image into a new file from PictureUtil, exposed
					// through this package's ".fileprovider" authority. If creating the file
					// throws, the exception is printed and the camera is not started.
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
									PictureUtil.createImageFile()));
					// Request code 1 comes back to onActivityResult, where
					// PictureUtil.handleTakePhotoResult decides whether a photo was taken.
					startActivityForResult(takePictureIntent, 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			break;
		// The four condition buttons map directly to status values 1 to 4.
		case R.id.up_spare_choice_1:
			changeImgUi(1);
			break;
		case R.id.up_spare_choice_2:
			changeImgUi(2);
			break;
		case R.id.up_spare_choice_3:
			changeImgUi(3);
			break;
		case R.id.up_spare_choice_4:
			changeImgUi(4);
			break;
		// Tapping a filled thumbnail opens its stored path full size; an empty slot ignores the
		// tap.
		case R.id.img_up_spare_1:
			if (imgPath1 != null) {
				Intent intent = new Intent(this, ImageDetails.class);
				intent.putExtra("imgPath", imgPath1);
				this.startActivity(intent);
			}
			break;
		case R.id.img_up_spare_2:
			if (imgPath2 != null) {
				Intent intent = new Intent(this, ImageDetails.class);
				intent.putExtra("imgPath", imgPath2);
				this.startActivity(intent);
			}
			break;
		case R.id.img_up_spare_3:
			if (imgPath3 != null) {
				Intent intent = new Intent(this, ImageDetails.class);
				intent.putExtra("imgPath", imgPath3);
				this.startActivity(intent);
			}
			break;
		case R.id.btn_issue_up_spare:
			// A false return from isNotBlank on the stored user id is taken as not logged in.
			// The next branch goes on only when isNotBlank is true for all five fields.
			if (!StringUtils.isNotBlank(UserUtils.getStoreUserId(this))) {
				Toast.makeText(this, "尚未登录！", Toast.LENGTH_SHORT).show();
				Intent intentLogin = new Intent(this, LoginActivity.class);
				startActivity(intentLogin);
			} else if (StringUtils.isNotBlank(spareDeText.getText()
					.toString())
					&& StringUtils.isNotBlank(spareNameText.getText()
							.toString())
					&& StringUtils.isNotBlank(sparePriceText.getText()
							.toString())
					&& StringUtils.isNotBlank(telNumText.getText().toString())
					&& StringUtils.isNotBlank(addressText.getText()
							.toString())) {
				// Only slot 1 needs checking, because filled slots are always contiguous from slot
				// 1.
				if (imgPath1 == null) {
					Toast.makeText(this, "请上传至少一张备件照片！",
							Toast.LENGTH_SHORT).show();
				} else {
					mCustomProgressDialog.show();
					// The address is saved before the upload starts, so it is prefilled next time
					// even if the upload fails.
					UserUtils.saveAddress(this, addressText.getText().toString());
					createSpareInfo();
				}
			} else {
				Toast.makeText(this, "请补全信息！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ZwLog.i("onActivityResult", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// A null bitmap leaves every slot and the count unchanged.
		Bitmap bitmap = PictureUtil.handleTakePhotoResult(this, requestCode,
				resultCode, data);
		if (bitmap != null) {
			// Only one of these branches runs, because all three test the count before it is
			// incremented.
			if (currentImgNum == 0) {
				img1.setImageBitmap(bitmap);
				bitmap1 = bitmap;
				img1.setVisibility(View.VISIBLE);
				imgPath1 = PictureUtil.getCurrentSmallPhotoPath();
			}
			if (currentImgNum == 1) {
				img2.setImageBitmap(bitmap);
				bitmap2 = bitmap;
				img2.setVisibility(View.VISIBLE);
				imgPath2 = PictureUtil.getCurrentSmallPhotoPath();
			}
			if (currentImgNum == 2) {
				img3.setImageBitmap(bitmap);
				bitmap3 = bitmap;
				img3.setVisibility(View.VISIBLE);
				imgPath3 = PictureUtil.getCurrentSmallPhotoPath();
			}
			// For example, after the first photo the count goes from 0 to 1 and the label reads
			// "已传图片(1/3)"; the photo row is made visible once any photo exists.
			currentImgNum++;
			imgNumText.setText("已传图片(" + currentImgNum + "/3)");
			mLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	// 创建备件信息bean
	private void createSpareInfo() {
		// Both values are read once and are final so the nested listeners can capture them; the
		// user id and username are sent with every picture.
		final String userId = UserUtils.getStoreUserId(this);
		final UserInfo info = UserUtils.getStoreUserInfo(this);
		spareInfo.setGood_title(spareNameText.getText().toString());
		spareInfo.setUser_id(userId);
		spareInfo.setGood_desc(spareDeText.getText().toString());
		spareInfo.setGoods_price(sparePriceText.getText().toString());
		spareInfo.setLink_tel((telNumText.getText().toString()));
		spareInfo.setUser_address(addressText.getText().toString());
		// Quantity is always "1".
		spareInfo.setGoods_number("1");
		spareInfo.setGoods_st(Integer.toString(status));
		// 依次上传图片1,2,3，全部完成后再上传备件信息
		if (imgPath1 != null) {
			// The uploads are chained: each success listener starts the next one, so the server's
			// reply string for photo n goes into good_pic n. For example, with two photos the
			// chain is pic1, then pic2, then upLoadSpareInfo, and good_pic3 is not set by this
			// call. A picture error only shows a toast; the chain stops there, and spareInfo is
			// never sent.
			StringRequest img1Request = new PictureMultipartRequest(
					"http://www.app.example/appApi/uploadPic.php",
					imgPath1,
					userId,
					info.getUsername(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.i("path", response);
							spareInfo.setGood_pic1(response);
							if (imgPath2 != null) {
								StringRequest img2Request = new PictureMultipartRequest(
										"http://www.app.example/appApi/uploadPic.php",
										imgPath2,
										userId,
										info.getUsername(),
										new Response.Listener<String>() {
											@Override
											public void onResponse(String response) {
												spareInfo.setGood_pic2(response);
												if (imgPath3 != null) {
													StringRequest img3Request = new PictureMultipartRequest(
															"http://www.app.example/appApi/uploadPic.php",
															imgPath3,
															userId,
															info.getUsername(),
															new Response.Listener<String>() {
																@Override
																public void onResponse(
																		String response) {
																	spareInfo
																			.setGood_pic3(response);
																	// This runs only when all three pictures have
																	// uploaded.
																	HttpAsyncTaskBase base = new HttpAsyncTaskBase(
																			UpSpareActivity.this,
																			UpSpareActivity.this);
																	base.upLoadSpareInfo(spareInfo);
																}
															}, new Response.ErrorListener() {

																@Override
																public void onErrorResponse(
																		VolleyError error) {
																	Toast.makeText(
																			UpSpareActivity.this,
																			"上传失败！",
																			Toast.LENGTH_SHORT)
																			.show();
																}
															});
													requestQueue.add(img3Request);
												} else {
													// Reached when exactly two photos exist.
													HttpAsyncTaskBase base = new HttpAsyncTaskBase(
															UpSpareActivity.this,
															UpSpareActivity.this);
													base.upLoadSpareInfo(spareInfo);
												}
											}
										}, new Response.ErrorListener() {

											@Override
											public void onErrorResponse(
													VolleyError error) {
												Toast.makeText(
														UpSpareActivity.this,
														"上传失败！",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
								requestQueue.add(img2Request);
							} else {
								// Reached when exactly one photo exists.
								HttpAsyncTaskBase base = new HttpAsyncTaskBase(
										UpSpareActivity.this,
										UpSpareActivity.this);
								base.upLoadSpareInfo(spareInfo);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(UpSpareActivity.this, "上传失败！",
									Toast.LENGTH_SHORT).show();
						}
					});
			// Only the first request is queued here; every later step is driven from the listeners
			// above.
			requestQueue.add(img1Request);
		} else {
			HttpAsyncTaskBase base = new HttpAsyncTaskBase(this,
					UpSpareActivity.this);
			base.upLoadSpareInfo(spareInfo);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.img_up_spare_1:
			// The one shared dialog is re-armed on each long-press with a listener for that slot,
			// which replaces the previous one. Confirming deletes that slot and closes the dialog.
			mDeleteDialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteImg(1);
					mDeleteDialog.closeDialog();
				}
			});
			mDeleteDialog.showDialog();
			break;
		case R.id.img_up_spare_2:
			mDeleteDialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteImg(2);
					mDeleteDialog.closeDialog();
				}
			});
			mDeleteDialog.showDialog();
			break;
		case R.id.img_up_spare_3:
			mDeleteDialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteImg(3);
					mDeleteDialog.closeDialog();
				}
			});
			mDeleteDialog.showDialog();
			break;
		}
		// Consumed, so the release does not also open the photo over the delete dialog.
		return true;
	}

	// 删除图片
	private void deleteImg(int index) {
		// Removes slot index by shifting the later slots down one place and hiding the last filled
		// slot, so filled slots stay contiguous. For example, with three photos and index 1, slot
		// 2 moves to slot 1, slot 3 moves to slot 2, img3 is hidden and the count drops to 2. With
		// one photo, img1 is hidden whatever the index. With zero photos, nothing happens.
		if (currentImgNum != 0) {
			switch (currentImgNum) {
			case 1:
				img1.setVisibility(View.INVISIBLE);
				imgPath1 = null;
				bitmap1 = null;
				break;
			case 2:
				if (index == 1) {
					img1.setImageBitmap(bitmap2);
					imgPath1 = imgPath2;
					bitmap1 = bitmap2;
				}
				img2.setVisibility(View.INVISIBLE);
				imgPath2 = null;
				bitmap2 = null;
				break;
			case 3:
				if (index == 1) {
					img1.setImageBitmap(bitmap2);
					imgPath1 = imgPath2;
					bitmap1 = bitmap2;
					img2.setImageBitmap(bitmap3);
					imgPath2 = imgPath3;
					bitmap2 = bitmap3;
				}
				if (index == 2) {
					img2.setImageBitmap(bitmap3);
					imgPath2 = imgPath3;
					bitmap2 = bitmap3;
				}
				img3.setVisibility(View.INVISIBLE);
				imgPath3 = null;
				bitmap3 = null;
				break;
			}
			currentImgNum--;
			imgNumText.setText("已传图片(" + currentImgNum + "/3)");
		}
	}

	// 改变备件状态UI
	private void changeImgUi(int index) {
		// The status is stored before the switch. Each case marks one choice as yes and the other
		// three as no; an index outside 1 to 4 changes the status but leaves the icons alone.
		status = index;
		switch (index) {
		case 1:
			imgChoice1.setImageResource(R.drawable.img_choice_yes);
			imgChoice2.setImageResource(R.drawable.img_choice_no);
			imgChoice3.setImageResource(R.drawable.img_choice_no);
			imgChoice4.setImageResource(R.drawable.img_choice_no);
			break;
		case 2:
			imgChoice1.setImageResource(R.drawable.img_choice_no);
			imgChoice2.setImageResource(R.drawable.img_choice_yes);
			imgChoice3.setImageResource(R.drawable.img_choice_no);
			imgChoice4.setImageResource(R.drawable.img_choice_no);
			break;
		case 3:
			imgChoice1.setImageResource(R.drawable.img_choice_no);
			imgChoice2.setImageResource(R.drawable.img_choice_no);
			imgChoice3.setImageResource(R.drawable.img_choice_yes);
			imgChoice4.setImageResource(R.drawable.img_choice_no);
			break;
		case 4:
			imgChoice1.setImageResource(R.drawable.img_choice_no);
			imgChoice2.setImageResource(R.drawable.img_choice_no);
			imgChoice3.setImageResource(R.drawable.img_choice_no);
			imgChoice4.setImageResource(R.drawable.img_choice_yes);
			break;
		}
	}
}
