/*
 * Main screen: it hosts four tab fragments in a ViewPager with an icon tab bar, and it does the
 * start-up work. That work opens the database DAOs, initialises the image loader and the Baidu map
 * SDK, takes one location fix and asks the server for the latest app version. A location fix saves
 * the city, then reverse-geocodes the coordinates through deCode, whose listener stores the
 * address only when none is stored yet. The version reply arrives in httpResultHanlder and is
 * compared with the installed versionCode to decide whether to show the update dialog. Back must
 * be pressed twice within two seconds to leave.
 */
package com.wx45.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.IconTabPageIndicator;
import com.obtevo.app.adapter.HomeTabAdapter;
import com.obtevo.app.adapter.HomeTabItem;
import com.obtevo.app.asynctask.HttpAsyncTaskBase;
import com.obtevo.app.handler.DeafultHandlerBase;
import com.obtevo.app.http.HttpMethod;
import com.obtevo.app.info.address.AddressInfo;
import com.obtevo.app.info.goods.GoodsBaseInfo;
import com.wx45.app.bean.AppVersion;
import com.obtevo.app.utils.ActivityUtils;
import com.obtevo.app.utils.DBHelper;
import com.obtevo.app.utils.UpdateManager;
import com.obtevo.app.utils.UserUtils;
import com.obtevo.app.utils.ZwLog;
import com.obtevo.app.view.ViewFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 详细介绍：应用程序的首页
 */
public class MainActivity extends FragmentActivity implements DeafultHandlerBase {
	/**
	 * Time of the last back press that showed the exit hint. Starting at 0 means the first press
	 * always shows it.
	 */
	private long firstTime = 0;
	private IconTabPageIndicator mIndicator;
	private ViewPager mViewPager;
	private DBHelper mDBHelper;
	private Dao<GoodsBaseInfo, Integer> mGoodsInfoDao;
	private Dao<AddressInfo, Integer> mAddressInfoDao;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stops the client on the first result, so each start() yields a single fix.
			mLocationClient.stop();
			if(location.getCity()!=null){
				
				Toast.makeText(MainActivity.this, "位置："+location.getCity(), Toast.LENGTH_LONG).show();
				UserUtils.saveCity(MainActivity.this, location.getCity());
			}
			// Reverse geocoding runs even when no city was reported, using whatever coordinates
			// the fix carries.
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			deCode(latLng);
		}
		
	}
	// 百度封装好的方法
	OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
		// 反地理编码查询结果回调函数
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				// 没有检测到结果
				ZwLog.e(ZwLog.TAG, "未能找到地址");
			} else {
				// An address that is already stored is never overwritten by a later location.
				if(UserUtils.getStoreAddress(MainActivity.this)==null){
					UserUtils.saveAddress(MainActivity.this, result.getAddress());
				}
			}
		}

		// 地理编码查询结果回调函数
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				// 没有检测到结果
			}
		}

	};
	
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 实现透明状通知栏
		ActivityUtils.setTransparentTitle(this);
		
		//初始化dbhelper，读写数据库。
		configDBHelper();
		
		// 初始化控件
		initView();
		//初始化ImageLoader
		ViewFactory.initImageLoad(this);
		//初始化百度地图
		SDKInitializer.initialize(getApplicationContext());
		
		// initLocationClient creates mLocationClient, so it must run before the start() call
		// below, which uses that field.
		initLocationClient();
		//开始定位
		mLocationClient.start();
		
		//检查应用版本
		new HttpAsyncTaskBase(this, this).checkAppVersion("1.0");
	}
	/**
	 * 初始化dbhelper
	 */
	private void configDBHelper() {
		// 初始化dbhelper，读写数据库。
		mDBHelper = DBHelper.getInstance(this);
		try {
			// If either getter throws, the exception is only logged and any DAO field not yet set
			// stays null.
			mGoodsInfoDao = mDBHelper.getGoodsInfoDao();
			mAddressInfoDao = mDBHelper.getAddressInfoDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mViewPager = (ViewPager) this.findViewById(R.id.fl_container);
		mIndicator = (IconTabPageIndicator) this
				.findViewById(R.id.home_tab_indicator);
		List<HomeTabItem> fragmentList = createTabList();
		// 初始化主界面底部menu
		HomeTabAdapter mHomeTabAdapter = new HomeTabAdapter(fragmentList,
				getSupportFragmentManager());
		mViewPager.setAdapter(mHomeTabAdapter);
		mIndicator.setViewPager(mViewPager);
		
		// Relies on configDBHelper having run first to set both DAOs. It only logs the row counts
		// of the two tables.
		try {
			List<GoodsBaseInfo> goodsInfos = mGoodsInfoDao.queryForAll(); 
			List<AddressInfo> addressInfos = mAddressInfoDao.queryForAll();
			ZwLog.i("DB",""+goodsInfos.size());
			ZwLog.i("DB",""+addressInfos.size());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化底部bar
	 * 
	 * @return
	 */
	private List<HomeTabItem> createTabList() {
		// List order is tab order: HomeFragment, ShoppingCartFragment, SpareFragment,
		// MineFragment. The spares tab takes its fragment from SpareFragment.getIntance instead of
		// constructing a new one.
		List<HomeTabItem> list = new ArrayList<HomeTabItem>();
		HomeTabItem itemDeafult = new HomeTabItem();
		itemDeafult.setmFragment(new HomeFragment());
		itemDeafult.setIcon(R.drawable.tab_home_deafult);
		itemDeafult.setTitle("中维首荐");
		HomeTabItem itemShoppingCart = new HomeTabItem();
		itemShoppingCart.setmFragment(new ShoppingCartFragment());
		itemShoppingCart.setIcon(R.drawable.tab_home_shopping_cart);
		itemShoppingCart.setTitle("购物车");
		HomeTabItem itemUpSpare = new HomeTabItem();
		itemUpSpare.setmFragment(SpareFragment.getIntance());
		itemUpSpare.setIcon(R.drawable.tab_home_up_spare);
		itemUpSpare.setTitle("我的备件");
		HomeTabItem itemMineCenter = new HomeTabItem();
		itemMineCenter.setmFragment(new MineFragment());
		itemMineCenter.setIcon(R.drawable.tab_home_mine_center);
		itemMineCenter.setTitle("个人中心");
		list.add(itemDeafult);
		list.add(itemShoppingCart);
		list.add(itemUpSpare);
		list.add(itemMineCenter);
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清除内存画面
		if(ImageLoader.getInstance().isInited()){
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().destroy();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		Log.i("arg0", requestCode + "");
		Log.i("arg1", resultCode + "");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// back 按钮
		{
			long secondTime = System.currentTimeMillis();
			// Example: a first press at 10,000 ms is more than 2,000 ms after 0, so it shows the
			// hint and records 10,000. A press at 11,500 is 1,500 ms later, so it finishes the
			// activity and falls through to default.
			if (secondTime - firstTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				// Returning true consumes the first press, so the superclass never sees it.
				return true;
			} else {
				finish();
			}
		}
		// 第二次按下时关闭界面后交给父类处理
		default:
			ret = super.onKeyUp(keyCode, event);
			break;
		}
		return ret;
	}
	public void initLocationClient() {
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		// 声明LocationClient类
		mLocationClient.registerLocationListener(myListener);
		// 注册监听函数
		LocationClientOption option = new LocationClientOption();
		// Address details are requested so that the fix carries the city read in
		// onReceiveLocation.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * 查询此地点
	 * @param latLng
	 */
	public void deCode(LatLng latLng){
		// 反地理编码查询
		GeoCoder geoCoder = GeoCoder.newInstance();
		// 设置反地理编码位置坐标
		geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
		// A new GeoCoder is created for each lookup, and its result arrives asynchronously in
		// geoCoderListener.
		ReverseGeoCodeOption option = new ReverseGeoCodeOption();
		option.location(latLng);
		geoCoder.reverseGeoCode(option);
	}

	@Override
	public void httpResultHanlder(int httpMethodId, Object result) {
		// 25: 检查应用版本请求
		if (httpMethodId == HttpMethod.CHECK_APP_VERSION&&result!=null) {
			// The cast expects the reply for CHECK_APP_VERSION to be an AppVersion.
			AppVersion ver = (AppVersion) result;
			int localVer= getVersion();
			// The server's version code is a string; it is parsed and compared with the installed
			// versionCode. For example, server "5" against installed 4 shows the dialog, while 4
			// against 4 does not.
			if(Integer.parseInt(ver.getVersionCode())>localVer){
				HashMap<String, String> mHashMap = new HashMap<String, String>();
				mHashMap.put("name", ver.getApp_name());
				// UpdateManager receives the app name and a download address built by putting a
				// fixed host in front of the returned path.
				mHashMap.put("url", "http://www.app-host.example/"+ver.getApp_url());
				UpdateManager update = new UpdateManager(this, mHashMap);
				update.showNoticeDialog();
			}
		}
	}
	/**
	 * Returns the installed versionCode, or 0 if the package lookup fails. In that case any
	 * positive server code counts as newer.
	 */
	private int getVersion(){
		int versionCode = 0;
		try {
			PackageManager manager = this.getPackageManager();  
			PackageInfo info;  
			info = manager.getPackageInfo(this.getPackageName(), 0);  
			versionCode = info.versionCode;  
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return versionCode;
	}
}
