/*
 * Lets the user pick a location on a Baidu map and returns it as a SelectLocationInfo. The first
 * location fix centers the map. After that, every finished drag and every tapped search suggestion
 * updates the shared selectedLocation and starts a reverse geocode, which fills in the address
 * fields. Typed text drives suggestion searches, limited to the city saved by the last reverse
 * geocode. The last location fix is saved so the reset button can return to it. The home button
 * hands selectedLocation back as the result.
 */
package com.wx45.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.google.gson.Gson;
import com.wx45.app.R;
import com.wx45.app.helper.SearchFocusHelper;
import com.wx45.app.bean.SelectLocationInfo;
import com.wx45.app.ui.activity.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位、选点
 */
public class MapActivity extends BaseActivity {

    private LocationClient locationClient;
    private MapView mapView = null;
    private BaiduMap baiduMap = null;
    private SuggestionSearch suggestionSearch;
    /**
     * Zoom used for animated moves. It starts at 18 and follows the user's zoom after each
     * gesture, except when the map finishes at exactly 12.
     */
    private float zoomLevel = 18f;
    /**
     * Shared by the location listener, the map callbacks, the reverse geocoder and the list taps.
     * Whichever writes last decides what the home button returns.
     */
    private SelectLocationInfo selectedLocation = new SelectLocationInfo();
    private final String logTag = this.getClass().getSimpleName();

    /**
     * Holds "city", written in reverseGeocode and read in onQueryTextChange to limit suggestion
     * searches. It is empty until the first reverse geocode succeeds.
     */
    private SharedPreferences cityPrefs = null;
    /**
     * Holds the last location fix as "lat" and "lon" strings, written by MyLocationListener and
     * read by the reset button.
     */
    private SharedPreferences locationPrefs = null;

    private SearchView searchView = null;
    private ListView addressList = null;
    private ImageView resetButton = null;
    private EditText searchEditText = null;
    private ImageView searchCloseButton = null;
    private TextView searchHint = null;

    /**
     * Tracks whether the keyboard is showing. Here it is only read by the log call in onKeyUp.
     */
    private boolean searchFocused = false;

    private SearchResultAdapter searchAdapter = null;

    /**
     * Expands the search box when the keyboard appears and collapses it when the keyboard goes
     * away. The hint view's visibility is switched in step with the box.
     */
    private SearchFocusHelper.SearchFocusListener searchFocusListener = new SearchFocusHelper.SearchFocusListener() {
        @Override
        public void onKeyboardShown(int height) {
            synchronized (this) {
                searchFocused = true;
            }
            searchEditText.requestFocus();
            MapActivity.this.searchView.onActionViewExpanded();
            searchCloseButton.setVisibility(View.VISIBLE);
            searchHint.setVisibility(View.GONE);
        }

        @Override
        public void onKeyboardHidden(int height) {
            synchronized (this) {
                searchFocused = false;
            }
            searchEditText.clearFocus();
            MapActivity.this.searchView.onActionViewCollapsed();
            searchHint.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.wangcheng);
        }

        searchView = this.findViewById(R.id.search_text);
        addressList = this.findViewById(R.id.address_list);
        resetButton = this.findViewById(R.id.reset);
        cityPrefs = getSharedPreferences("cityInfo", MODE_PRIVATE);
        locationPrefs = getSharedPreferences("", MODE_PRIVATE);

        // Registered before the search views below are looked up. The listener's callbacks use
        // those fields, so a keyboard event arriving first would find them still null.
        SearchFocusHelper.register(this, searchFocusListener);

        searchView.onActionViewCollapsed();
        // The search plate and submit area are internal views of the support SearchView, looked up
        // by id so their default backgrounds can be removed.
        searchView.findViewById(R.id.search_plate).setBackground(null);
        searchView.findViewById(R.id.submit_area).setBackground(null);
        searchEditText = searchView.findViewById(R.id.search_src_text);
        searchCloseButton = searchView.findViewById(R.id.search_close_btn);
        ImageView icon = searchView.findViewById(R.id.search_button);

        SpannableString ss = new SpannableString("");
        // The span covers the whole hint text. The true flag makes 17 a density-independent size.
        ss.setSpan(new AbsoluteSizeSpan(17, true), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        searchEditText.setHint(new SpannedString(ss));
        searchEditText.setTextColor(Color.rgb(128, 128, 128));

        searchHint = this.findViewById(R.id.search_hint);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
                searchEditText.requestFocus();
                searchCloseButton.setVisibility(View.VISIBLE);
                searchHint.setVisibility(View.GONE);
            }
        });

        // Losing focus also removes the suggestion list, so stale suggestions never stay on screen
        // once the box is left.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    addressList.setAdapter(null);
                    addressList.setVisibility(View.GONE);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.onActionViewCollapsed();
                searchView.clearFocus();
                // Returning false leaves any further handling of the submit to SearchView, after
                // the box has been collapsed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.isEmpty()) {
                    searchCloseButton.setVisibility(View.VISIBLE);
                }
                // Every change, an empty one included, sends a new suggestion request. The results
                // arrive later in the listener set up in setupSuggestionSearch.
                String city = cityPrefs.getString("city", "");
                suggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .city(city)
                        .keyword(newText));
                return false;
            }
        });

        mapView = this.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setCompassEnable(false);
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus status, int reason) {
            }

            // Runs after every pan or zoom, user or programmatic. It adopts the new map center as
            // the selected point.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                final LatLng target = mapStatus.target;
                // Example: finishing at zoom 15 stores 15, so the next animated move keeps 15.
                // Finishing at exactly 12 leaves the earlier value in place.
                if (mapStatus.zoom != 12f) {
                    zoomLevel = mapStatus.zoom;
                }

                selectedLocation.setLat(target.latitude);
                selectedLocation.setLon(target.longitude);

                BDLocation location = new BDLocation();
                location.setLatitude(target.latitude);
                location.setLongitude(target.longitude);
                // 地图已在此处，不再移动（移动又会回调这里）
                moveMapToLocation(baiduMap, location, false);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }
        });

        // The listener is registered and the options are applied before start, so the first fix
        // already uses these settings and reaches MyLocationListener.
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(new MyLocationListener());
        setupLocationClient();
        locationClient.start();
        // Suggestion search is created here, at the end of onCreate, and is in place by the time
        // the user can type.
        setupSuggestionSearch();

        // The coordinates come from the hidden latitude and longitude TextViews that
        // SearchResultAdapter.getView fills for each row.
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView city = view.findViewById(R.id.city);
                TextView key = view.findViewById(R.id.search_result);
                TextView district = view.findViewById(R.id.district);
                TextView latitude = view.findViewById(R.id.latitude);
                TextView longitude = view.findViewById(R.id.longitude);
                // 没有坐标的条目无法定位
                if (latitude.getText().length() == 0 || longitude.getText().length() == 0) {
                    return;
                }

                // The text is parsed back to a double. Any non-empty text that is not a number
                // makes Double.parseDouble throw.
                selectedLocation.setLat(Double.parseDouble(String.valueOf(latitude.getText())));
                selectedLocation.setLon(Double.parseDouble(String.valueOf(longitude.getText())));

                BDLocation location = new BDLocation();
                location.setLatitude(selectedLocation.getLat());
                location.setLongitude(selectedLocation.getLon());

                // The map is animated, so onMapStatusChangeFinish fires afterwards and sets the
                // selection again from the map's final center.
                moveMapToLocation(baiduMap, location, true);

                searchView.onActionViewCollapsed();
                searchView.clearFocus();
                // The false flag clears the query without submitting it.
                searchView.setQuery("", false);
                addressList.setAdapter(null);
                addressList.setVisibility(View.GONE);
                searchHint.setVisibility(View.VISIBLE);
            }
        });

        // Returns the map to the last fix saved by MyLocationListener.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String latText = locationPrefs.getString("lat", "");
                String lonText = locationPrefs.getString("lon", "");
                // 尚未定位成功时没有保存的坐标
                if (latText.isEmpty() || lonText.isEmpty()) {
                    return;
                }
                double lat = Double.parseDouble(latText);
                double lon = Double.parseDouble(lonText);

                BDLocation location = new BDLocation();
                location.setLatitude(lat);
                location.setLongitude(lon);

                moveMapToLocation(baiduMap, location, true);
            }
        });
    }

    /**
     * The location client is stopped first so no fix arrives once the map is destroyed. The super
     * call comes last.
     */
    @Override
    protected void onDestroy() {
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        suggestionSearch.destroy();
        super.onDestroy();
    }

    /**
     * MapView must get its host activity's resume and pause calls, forwarded here and in onPause.
     */
    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    /**
     * Back ends with RESULT_OK but an empty intent. Unlike the home button, it carries no
     * "locationInfo" extra.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("", String.valueOf(searchFocused));
            setResult(RESULT_OK, new Intent());
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }


    /**
     * The address fields are read from the result, while lat and lon are stored as passed in, not
     * as geocoded. A new GeoCoder is made per call and destroyed in its own callback, so
     * overlapping calls each finish on their own.
     */
    private void reverseGeocode(LatLng point, final double lat, final double lon) {
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                Log.d("", new Gson().toJson(reverseGeoCodeResult));
                try {
                    // The result is turned into JSON through Gson so fields can be read by name. A
                    // missing key throws, and the fields after it stay as they were.
                    JSONObject searchData = new JSONObject(new Gson().toJson(reverseGeoCodeResult));
                    selectedLocation.setCity(searchData
                            .getJSONObject("")
                            .getString("city"));

                    SharedPreferences.Editor editor = cityPrefs.edit();
                    editor.putString("city", searchData
                            .getJSONObject("")
                            .getString("city"));
                    // commit writes synchronously, so the next suggestion request already sees the
                    // new city.
                    editor.commit();

                    selectedLocation.setStreet(searchData
                            .getJSONObject("")
                            .getString("street"));
                    selectedLocation.setProvince(searchData
                            .getJSONObject("")
                            .getString("province"));
                    selectedLocation.setCountry(searchData
                            .getJSONObject("")
                            .getString("countryName"));
                    selectedLocation.setLon(lon);
                    selectedLocation.setLat(lat);
                    selectedLocation.setDistrict(searchData
                            .getJSONObject("")
                            .getString("district"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the catch, so the GeoCoder is destroyed even when parsing fails.
                geoCoder.destroy();
            }
        });

        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption()
                .location(point);
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
    }

    /**
     * Each result replaces the adapter with a new one over the returned array and shows the list.
     * A result without that array leaves the list as it was.
     */
    private void setupSuggestionSearch() {
        suggestionSearch = SuggestionSearch.newInstance();
        OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult result) {
                Log.i(logTag, new Gson().toJson(result));
                try {
                    JSONObject searchData = new JSONObject(new Gson().toJson(result));
                    if (searchData.has("")) {
                        JSONArray jsArray = searchData.getJSONArray("");

                        searchAdapter = new SearchResultAdapter(jsArray);
                        addressList.setAdapter(searchAdapter);
                        addressList.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        suggestionSearch.setOnGetSuggestionResultListener(listener);
    }

    /**
     * Wraps the suggestion array and reads fields from it by name on every call.
     */
    class SearchResultAdapter extends BaseAdapter {
        private JSONArray results = null;

        public SearchResultAdapter(JSONArray jsArray) {
            this.results = jsArray;
        }

        @Override
        public int getCount() {
            return this.results.length();
        }

        /**
         * Returns null when the index has no object.
         */
        @Override
        public Object getItem(int i) {
            JSONObject result = null;
            try {
                result = this.results.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled through convertView, so every field is overwritten on each call.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = View.inflate(MapActivity.this, R.layout.simple_search_list, null);
            }

            TextView key = convertView.findViewById(R.id.search_result);
            TextView keyOnly = convertView.findViewById(R.id.key);
            TextView address = convertView.findViewById(R.id.address);
            TextView city = convertView.findViewById(R.id.city);
            TextView district = convertView.findViewById(R.id.district);
            TextView latitude = convertView.findViewById(R.id.latitude);
            TextView latitudeE6 = convertView.findViewById(R.id.latitudeE6);
            TextView longitude = convertView.findViewById(R.id.longitude);
            TextView longitudeE6 = convertView.findViewById(R.id.longitudeE6);

            try {
                // The visible text joins city, district and key with no separator. For example,
                // "A", "B" and "C" give "ABC".
                key.setText(this.results.getJSONObject(i).getString("city")
                                + this.results.getJSONObject(i).getString("district")
                                + this.results.getJSONObject(i).getString("key"));
                keyOnly.setText(this.results.getJSONObject(i).getString("key"));
                city.setText(this.results.getJSONObject(i).getString("city"));
                address.setText(this.results.getJSONObject(i).getString("address"));
                district.setText(this.results.getJSONObject(i).getString("district"));
                latitude.setText(this.results.getJSONObject(i).getJSONObject("").getString("latitude"));
                latitudeE6.setText(this.results.getJSONObject(i).getJSONObject("").getString("latitudeE6"));
                longitude.setText(this.results.getJSONObject(i).getJSONObject("").getString("longitude"));
                longitudeE6.setText(this.results.getJSONObject(i).getJSONObject("").getString("longitudeE6"));
            } catch (JSONException e) {
                e.printStackTrace();
                // 复用的行不留上一条的坐标
                latitude.setText("");
                longitude.setText("");
            }

            return convertView;
        }
    }

    /**
     * Only the first fix moves the map. Later fixes just update selectedLocation and the saved
     * coordinates.
     */
    private boolean firstLocation = true;

    /**
     * Places the location marker at loc, then starts a reverse geocode. The map moves only when
     * animate is true. animate is unboxed, so null would throw.
     */
    public void moveMapToLocation(BaiduMap baiduMap, BDLocation loc, Boolean animate) {
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(loc.getRadius())
                .direction(loc.getRadius())
                .latitude(loc.getLatitude())
                .longitude(loc.getLongitude())
                .build();
        baiduMap.setMyLocationData(locData);

        // Every move, animated or not, refreshes the address fields asynchronously.
        reverseGeocode(new LatLng(loc.getLatitude(), loc.getLongitude()), loc.getLatitude(), loc.getLongitude());

        if (animate) {
            LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng)
                    .zoom(zoomLevel);

            // The move keeps zoomLevel, so the user's last zoom is preserved across searches and
            // resets.
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        }
    }

    /**
     * Copies every fix into selectedLocation, overwriting any point chosen earlier.
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation loc) {
            selectedLocation.setLat(loc.getLatitude());
            selectedLocation.setLon(loc.getLongitude());
            selectedLocation.setCountry(loc.getCountry());
            selectedLocation.setCity(loc.getCity());
            selectedLocation.setDistrict(loc.getDistrict());
            selectedLocation.setStreet(loc.getStreet());
            selectedLocation.setProvince(loc.getProvince());
            selectedLocation.setBuildingName(loc.getBuildingName());
            selectedLocation.setFloor(loc.getFloor());

            // Saved as strings so the reset button can parse them back. commit writes
            // synchronously.
            SharedPreferences.Editor editor = locationPrefs.edit();
            editor.putString("lat", String.valueOf(loc.getLatitude()));
            editor.putString("lon", String.valueOf(loc.getLongitude()));
            editor.commit();

            if (firstLocation) {
                firstLocation = false;
                moveMapToLocation(baiduMap, loc, true);
            }
        }
    }

    private void setupLocationClient() {
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置高精度定位模式
        option.setCoorType("");
        option.setScanSpan(0);//设置发起定位请求的间隔时间为0
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        option.setOpenGps(true);//设置使用gps
        option.setLocationNotify(true);//设置是否当GPS有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果
        option.setIgnoreKillProcess(false);//设置定位SDK是否在stop的时候杀死自己进程

        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setEnableSimulateGps(false);//设置是否开启GPS模拟

        // Takes effect at locationClient.start in onCreate, which runs after this.
        locationClient.setLocOption(option);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent locationInfoIntent = new Intent();
                // putExtra accepts the object only as a Serializable or Parcelable. The receiver
                // reads it under the key "locationInfo".
                locationInfoIntent.putExtra("locationInfo", selectedLocation);
                setResult(RESULT_OK, locationInfoIntent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
