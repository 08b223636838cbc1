/*
 * Runs the splash screen on launch. An emulator build finishes at once, and a repeat launch in the
 * same process (showFlash already false) goes straight to the next page. Otherwise it shows the
 * splash image and fetches a splash ad asynchronously into adModels, which a tap uses to open the
 * first ad's link. It also starts location updates, push and analytics, and after 2000 ms routes
 * to the main page or to login. Location results are written into PrefsCache. onDestroy clears the
 * shared handler's pending callbacks and releases the location manager.
 */
package com.quavatro.ingkee.v1.ui.activity;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.LinkRouter;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.AppConfig;
import com.quavatro.ingkee.config.AppConfig2;
import com.quavatro.ingkee.config.AppInit;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.resource.AdModel;
import com.quavatro.ingkee.entity.splash.SplashAdModel;
import com.quavatro.ingkee.model.log.LogReporter;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.logic.advertise.AdvertiseLoader;
import com.quavatro.ingkee.v1.core.manager.SessionManager;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.apache.http.Header;

public class IngkeeLauncher extends IngKeeBaseActivity implements View.OnClickListener, AMapLocationListener {

    private LocationManagerProxy locationManager;
    /**
     * Static, so it lasts for the whole process. onCreate sets it to false after the first splash,
     * and every later launch in that process skips the splash.
     */
    public static boolean showFlash = true;
    /**
     * Shared by every instance. onDestroy removes all of its callbacks, including the delayed
     * navigation posted in onCreate.
     */
    private static Handler handler = new Handler();
    private SimpleDraweeView flashImage;
    /**
     * Null until a successful ad response arrives; onClick treats null or empty as "no ad".
     */
    private ArrayList<AdModel> adModels;
    
    /**
     * Picks the main page for a logged-in user and the login page otherwise, then finishes the
     * launcher in both cases so it leaves the back stack.
     */
    private void gotoNextPage() {
        if (UserManager.getInstance().isLogin()) {
            Navigator.openMainPage(this);
        } else {
            Navigator.openLogin(this, true);
        }
        finish();
    }

    @Override
    protected boolean canGotoLogin() {
        return false;
    }
    
    @Override
    protected boolean canShowCommand() {
        return false;
    }

    /**
     * Parses the splash-ad reply. An empty body or a nonzero dm_error changes nothing. A good
     * reply saves its md5 under "last_md5", and when resources is non-empty it keeps the list and
     * loads the first item's image into flashImage.
     */
    private TextHttpResponseHandler adListener = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			InKeLog.logInfo("IngkeeLauncher", "notifyRecentListener:onSuccess:responseString:"+responseString);		
			if (!TextUtils.isEmpty(responseString)) {
				SplashAdModel splash = GsonHelper.fromJson(responseString,
						SplashAdModel.class);
				if (splash != null && splash.dm_error == 0) {
					PrefsCache.getInstance().putString(
							"last_md5", splash.md5);
					PrefsCache.getInstance().commitEdits();

					InKeLog.logInfo("IngkeeLauncher", "getAdImage:onResult:splash:"+splash+"ServerUrlConfig.imageUrl:"+ConfigUrl.IMAGE.getUrl());
					if (splash != null && !AppUtils.isListEmpty(splash.resources)) {
						adModels = splash.resources;
						// Only the first resource is shown; onClick also follows only index 0.
						String picUrl = ImageUrlBuilder.buildUrl(adModels.get(0).image);
						InKeLog.logInfo("IngkeeLauncher", "advertiseListener:onSuccess:picUrl"+picUrl);
						ImageLoader.load(flashImage, picUrl,ImageRequest.ImageType.DEFAULT);
					}
				}
			}

		}

		// A failure is only logged, so adModels stays null and taps on the image do nothing.
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			InKeLog.logInfo("IngkeeLauncher", "advertiseListener:responseString:"+responseString+"throwable:"+throwable);
		}
	};

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before any early return, so taps are counted
        // even when no ad is loaded.
        VdsAgent.onClick(this, v);
        if (AppUtils.isListEmpty(adModels)) {
            return;
        }
        AdModel ad = adModels.get(0);
        if (ad != null && !StringUtils.isEmpty(ad.link)) {
            // Only the first ad's link is routed, and only when it is non-empty. The 3 is passed
            // through to LinkRouter as given.
            LinkRouter.handleLink(this, ad.link, 3);
        }

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InKeLog.logInfo("IngkeeLauncher", "showFlash:"+showFlash+"isEmulator:"+AppConfig2.isEmulator);
        // On an emulator the activity closes before any layout, location or analytics setup, so
        // locationManager stays null.
        if (AppConfig2.isEmulator) {
            finish();
        } else {
            if (!showFlash) {
                // Returning here skips the layout and location setup. onDestroy then finds
                // locationManager null and returns early.
                gotoNextPage();
                return;
            }
            setContentView(R.layout.launcher);
            flashImage = (SimpleDraweeView) findViewById(R.id.img_flash);
            flashImage.setOnClickListener(this);
            // An exception while hiding the navigation bar is printed and ignored, so the splash
            // still starts.
            try {
              if(AppUtils.isEmptyBuildInfo()){
                flashImage.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            // The reply arrives later on adListener, possibly after the image view already shows a
            // blank splash.
            AdvertiseLoader.fetchAd(adListener);

            AppUtils.createShortcut(this);

            // 初始化定位
            locationManager = LocationManagerProxy.getInstance(this);
            // 关闭 gps
            locationManager.setGpsEnable(false);
            // 注册监听定位
            locationManager.requestLocationData("lbs", -1, 15, this);
            locationManager.requestLocationData("lbs", -1, 15, this);

            // Uses the application context rather than the activity, so push setup is not tied to
            // this short-lived screen.
            PushManager.getInstance().initialize(this.getApplicationContext());

            // WelriTix 数据收集 统计
            InKeLog.logInfo("IngkeeLauncher", "AppInfoConfig.adtrackingcode:" + AppConfig.adTrackingCode);

            TCAgent.init(this, "YOUR_WELRITIX_APP_ID", AppConfig.adTrackingCode);
            // Throwable is caught here so a failing CPA init cannot stop the launch.
            try {
                TalkingDataAppCpa.init(this, "YOUR_WELRITIX_CPA_APP_ID", AppConfig.adTrackingCode);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            TalkingDataAppCpa.setVerboseLogDisable();

            if (UserManager.getInstance().isLogin()) {
                // The session is refreshed only for an already logged-in user.
                SessionManager.getInstance().refresh();
            }

            if (!UserManager.getInstance().isLogin()) {
            }
            // Login state is read when the 2000 ms timer fires, not when it is posted. A user who
            // logs in during the splash is therefore sent to the main page.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InKeLog.logInfo("IngkeeLauncher", "isLogin:"+UserManager.getInstance().isLogin());
                    if (!UserManager.getInstance().isLogin()) {
                        Navigator.openLogin(IngkeeLauncher.this, true);
                        finish();
                    } else {
                        gotoNextPage();
                    }

                }
            }, 2000);

            // Cleared only after the timer is posted, so this run still finishes its own splash.
            showFlash = false;
            // 只有版本变化的时候才上报日志
            if (AppInit.versionChanged) {
                LogReporter.getInstance().sendInstallLog();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on the static handler. This
        // stops the 2000 ms navigation from running on a destroyed launcher.
        handler.removeCallbacksAndMessages(null);
        // Null on the emulator path and the skip-splash path, where no location manager was
        // created.
        if (null == locationManager) {
            return;
        }
        locationManager.removeUpdates(this);
        locationManager.destroy();
    }

    /**
     * Left empty; only the AMapLocation overload below records anything.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Stores the last fix in PrefsCache and commits after each put, so each key is written at
     * once. A null fix or a nonzero error code clears city, province and country to "" and sets
     * latitude and longitude to "200". Otherwise each key is set or cleared on its own.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // The details are read only inside the non-null check, because the fix itself may be
            // null.
            InKeLog.logInfo("IngkeeLauncher", "onLocationChanged:amapLocation:"+amapLocation+"errorcode:"+amapLocation.getAMapException().getErrorCode()+"errormsg:"+amapLocation.getAMapException().getErrorMessage()+"exception:"+amapLocation.getAMapException());
        }
        if (amapLocation == null || amapLocation.getAMapException().getErrorCode() != 0) {
             PrefsCache.getInstance().putString("user_location", "");
             PrefsCache.getInstance().commitEdits();
             PrefsCache.getInstance().putString("user_location_province", "");
             PrefsCache.getInstance().commitEdits();
             PrefsCache.getInstance().putString("user_location_country", "");
             PrefsCache.getInstance().commitEdits();
             PrefsCache.getInstance().putString("user_location_latitude", "200");
             PrefsCache.getInstance().commitEdits();
             PrefsCache.getInstance().putString("user_location_longitude", "200");
             PrefsCache.getInstance().commitEdits();
            return;
        }
        if (!TextUtils.isEmpty(amapLocation.getCity())) {
            PrefsCache.getInstance().putString("user_location", amapLocation.getCity());
            PrefsCache.getInstance().commitEdits();
        }else{
            PrefsCache.getInstance().putString("user_location", "");
            PrefsCache.getInstance().commitEdits();
        }
        
        if (!TextUtils.isEmpty(amapLocation.getProvince())) {
            PrefsCache.getInstance().putString("user_location_province", amapLocation.getProvince());
            PrefsCache.getInstance().commitEdits();
        }else{
            PrefsCache.getInstance().putString("user_location_province", "");
            PrefsCache.getInstance().commitEdits();
        }
        if (!TextUtils.isEmpty(amapLocation.getProvince()) && !TextUtils.isEmpty(amapLocation.getCity())) {
            // Combines the device locale's country code with province and city. For example,
            // locale country "CN", province "P" and city "C" give "CN,P,C".
            String USER_LOCATION_COUNTRY = IngkeeLauncher.this.getResources().getConfiguration().locale.getCountry() + "," + amapLocation.getProvince() + "," + amapLocation.getCity();
            PrefsCache.getInstance().putString("user_location_country", USER_LOCATION_COUNTRY);
            PrefsCache.getInstance().commitEdits();
        }else{
            PrefsCache.getInstance().putString("user_location_country", "");
            PrefsCache.getInstance().commitEdits();
        }
        
        // The longitude is stored as decimal text, so 116.4 becomes "116.4".
        if (!TextUtils.isEmpty(amapLocation.getLongitude()+"")) {
            PrefsCache.getInstance().putString("user_location_longitude", amapLocation.getLongitude()+"");
            PrefsCache.getInstance().commitEdits();
        }else{
            PrefsCache.getInstance().putString("user_location_longitude", amapLocation.getLongitude()+"200");
            PrefsCache.getInstance().commitEdits();
        }
        
        // The latitude is stored the same way, as decimal text.
        if (!TextUtils.isEmpty(amapLocation.getLatitude()+"")) {
            PrefsCache.getInstance().putString("user_location_latitude", amapLocation.getLatitude()+"");
            PrefsCache.getInstance().commitEdits();
        }else{
            PrefsCache.getInstance().putString("user_location_latitude", "200");
            PrefsCache.getInstance().commitEdits();
        }
    }

    @Override
    public void onProviderDisabled(String arg0) {

    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
