/*
 * Shows the organization from the "orgInfo" Intent extra on a Baidu map. The map is centred on its
 * latitude and longitude and a marker is placed there. A GeoCoder is created with this activity as
 * its result listener and sent a reverse-geocode request for the same point, and a toast appears
 * when a geocode result is null or has an error. The MapView's pause, resume and destroy calls
 * follow the activity lifecycle, and the GeoCoder is released on destroy.
 */
package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.OrgInfo;

public class FindOrgMapActivity extends BaseActivity implements
		OnGetGeoCoderResultListener {
	private TextView titleText;
	private Button backButton;
	private OrgInfo orgInfo;
	private MapView mapView;
	private ImageView titleBg;
	// 地图相关
	private BaiduMap mBaiduMap;
	/**
	 * Created in findViews and destroyed in onDestroy.
	 */
	private GeoCoder mSearch; // 地理编码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_org_map);
		findViews();
		setListener();
	}

	@SuppressLint("NewApi")
	private void findViews() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		orgInfo = (OrgInfo) bundle.getSerializable("orgInfo");
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleText.setText(orgInfo.getName());
		backButton.setVisibility(View.VISIBLE);

		titleBg = (ImageView) findViewById(R.id.titleBg);
		
		mapView = (MapView) findViewById(R.id.find_org_mapview);

		mBaiduMap = mapView.getMap();

		mSearch = GeoCoder.newInstance();
		// The listener is registered before the request below, so the result is delivered to this
		// activity's callbacks.
		mSearch.setOnGetGeoCodeResultListener(this);

		// LatLng takes latitude first, then longitude.
		LatLng ptCenter = new LatLng(orgInfo.getLatitude(),
				orgInfo.getLongitude());

		// 反Geo搜索
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));

		OverlayOptions ooA = new MarkerOptions()
				.position(ptCenter)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_img));

		// The marker uses map_img and sits at the same point the map is centred on.
		mBaiduMap.addOverlay(ooA);
		// Moves the map centre to the organization without setting a zoom level.
		MapStatusUpdate mapStatusUpdateA = MapStatusUpdateFactory
				.newLatLng(ptCenter);
		mBaiduMap.setMapStatus(mapStatusUpdateA);
	}

	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				finishActivity();
			}
		});
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null result counts as a failure, the same as an error code.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast(FindOrgMapActivity.this, "抱歉，未能找到结果");
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reult) {

	}

	@Override
	protected void onPause() {
		// MapView is told of each lifecycle change before the superclass handles it.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		// Releases the GeoCoder created in findViews, after the map view is destroyed.
		mSearch.destroy();
		super.onDestroy();
	}
}
