/*
 * Drives the main screen. A scan result from WifiHelper fills the list, each group takes any
 * locally saved password, and all SSIDs go to the server in one query whose reply stores and shows
 * the shared passwords. A tap hands the chosen group to WifiHelper, whose status callbacks move
 * the row marks and the connect button. Reaching the connected state reports the network with its
 * first BSSID, password and last location. onCreate builds the views, helper and location finder,
 * and onDestroy releases the helper and finder.
 */
package com.torrinia.freewifi.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torrinia.freewifi.App;
import com.torrinia.freewifi.Constants;
import com.torrinia.freewifi.R;
import com.torrinia.freewifi.URLs;
import com.torrinia.freewifi.handler.CheckUpdateResponseHandler;
import com.torrinia.freewifi.json.JsonObjectResult;
import com.torrinia.freewifi.json.PasswordJsonObjectResult;
import com.torrinia.freewifi.util.BizUtil;
import com.torrinia.freewifi.util.location.LocationFinder;
import com.torrinia.freewifi.util.wifi.WifiGroup;
import com.torrinia.freewifi.util.wifi.WifiHelper;
import com.torrinia.freewifi.util.wifi.WifiListAdapter;
import com.torrinia.freewifi.util.wifi.WifiStatus;
import com.torrinia.freewifi.util.wifi.WifiStatusListener;
import com.torrinia.freewifi.view.ConnectButton;
import com.torrinia.freewifi.view.GradientListView;
import com.torrinia.freewifi.view.UserImageView;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 主界面：搜索附近的Wi-Fi，获取共享密码，连接并上报
 */
public class MainActivity extends BaseActivity implements WifiStatusListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    UserImageView userImageView;
    ConnectButton connectButton;
    WifiListAdapter wifiListAdapter;
    WifiHelper wifiHelper;
    LocationFinder locationFinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        userImageView = (UserImageView) findViewById(R.id.user_image);
        userImageView.setOnClickListener(this);
        connectButton = (ConnectButton) findViewById(R.id.connect_button);
        connectButton.setOnClickListener(this);
        GradientListView wifiListView = (GradientListView) findViewById(R.id.wifi_list);
        wifiListAdapter = new WifiListAdapter(this);
        wifiListView.setAdapter(wifiListAdapter);
        wifiListView.setOnScrollListener(wifiListAdapter);
        wifiListView.setOnItemClickListener(this);

        // The activity is passed both as context and as status listener, so onGetScanResult and
        // onWifiStatusChanged below receive the helper's callbacks.
        wifiHelper = new WifiHelper(this, this, false);
        locationFinder = new LocationFinder(this);
        // 自动检查版本更新
        BizUtil.checkUpdate(new CheckUpdateResponseHandler(this, false));
        // Scanning starts last, after the adapter is attached, so the first result has a list to
        // fill.
        wifiHelper.startScan();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_image) {
            startActivity(new Intent(this, MyActivity.class));
        } else if (v.getId() == R.id.connect_button) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // Scanning needs Wi-Fi on, so the button first switches it on when it is off and then
            // rescans; MainActivityTest checks both effects.
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            wifiHelper.startScan();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WifiGroup wifiGroup = (WifiGroup) wifiListAdapter.getItem(position);
        // The adapter can return null for a position with no group, and such taps are ignored.
        if (wifiGroup != null) {
            wifiHelper.connect(wifiGroup);
        }
    }

    @Override
    public void onGetScanResult(List<WifiGroup> result) {
        App app = (App) getApplication();
        RequestParams params = BizUtil.commonParams();
        // RequestParams.add appends rather than replaces, so every SSID goes into one request as a
        // repeated ssid value; three groups give three ssid entries.
        for (WifiGroup group : result) {
            group.setPassword(app.getPassword(group.getSsid()));
            params.add("ssid", group.getSsid());
        }
        // The list appears at once with the saved passwords; the server's shared passwords arrive
        // later through QueryPasswordResponseHandler.
        wifiListAdapter.setWifiGroup(result);
        // 向服务器查询共享密码
        app.doPost(URLs.getUrl(URLs.Name.QUERY_WIFI), params, new QueryPasswordResponseHandler());
    }

    @Override
    public void onWifiStatusChanged(WifiStatus oldStatus, WifiStatus newStatus) {
        // Connecting is tested first; a status that is none of the three states changes nothing.
        if (newStatus.isConnecting()) {
            wifiListAdapter.onConnecting(newStatus.getSsid());
            connectButton.startConnect();
        } else if (newStatus.isConnected()) {
            wifiListAdapter.onConnected(newStatus.getSsid());
            connectButton.stopConnect();
            reportWifi(newStatus.getSsid());
        } else if (newStatus.isDisconnected()) {
            // The row to clear is the one named by the previous status, the network that was just
            // left.
            wifiListAdapter.onDisconnected(oldStatus.getSsid());
            connectButton.stopConnect();
        }
    }

    /**
     * 上报已连接的Wi-Fi，获得积分
     */
    private void reportWifi(String ssid) {
        RequestParams params = BizUtil.commonParams();
        params.put("ssid", ssid);
        // The group can be absent from the list; then only the SSID and any location are sent.
        WifiGroup group = wifiListAdapter.getWifiGroupBySsid(ssid);
        if (group != null) {
            if (group.getWifiList() != null && group.getWifiList().size() > 0) {
                // The group's first access point is sent. In MainActivityTest that is the stronger
                // one, aa:aa:aa:aa:aa:03 at -50, ahead of the one at -70.
                params.put("bssid", group.getWifiList().get(0).getBssid());
            }
            // An empty or unknown password is left out rather than sent blank.
            if (!TextUtils.isEmpty(group.getPassword())) {
                params.put("password", group.getPassword());
            }
        }
        // Location is optional, and with no fix the report still goes out without coordinates.
        // Coordinates are sent as decimal strings, so 45.07 becomes "45.07".
        Location location = locationFinder.getLastBestLocation(null);
        if (location != null) {
            params.put("latitude", "" + location.getLatitude());
            params.put("longitude", "" + location.getLongitude());
        }
        App app = (App) getApplication();
        app.doPost(URLs.getUrl(URLs.Name.REPORT_WIFI), params, new ReportResponseHandler());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wifiHelper.destroy();
        locationFinder.destroy();
    }

    class QueryPasswordResponseHandler extends MyJsonHttpResponseHandler<PasswordJsonObjectResult> {
        @Override
        protected PasswordJsonObjectResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
            // A failed request yields null, which onSuccess checks before it reads an error code.
            PasswordJsonObjectResult jsonObjectResult = null;
            if (!isFailure) {
                jsonObjectResult = new PasswordJsonObjectResult();
                jsonObjectResult.setRawResponse(rawJsonData);
            }
            return jsonObjectResult;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, PasswordJsonObjectResult response) {
            if (response != null && response.getErrCode() == Constants.ERROR_CODE_SUCCESS) {
                Map<String, String> pwds = response.getPwdMap();
                ((App) getApplication()).updatePassword(pwds);
                wifiListAdapter.refreshWifiPassword(pwds);
            }
        }
    }

    class ReportResponseHandler extends MyJsonHttpResponseHandler<JsonObjectResult> {
        @Override
        protected JsonObjectResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
            JsonObjectResult jsonObjectResult = null;
            if (!isFailure) {
                jsonObjectResult = new JsonObjectResult();
                jsonObjectResult.setRawResponse(rawJsonData);
            }
            return jsonObjectResult;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, JsonObjectResult response) {
            if (response != null && response.getErrCode() == Constants.ERROR_CODE_SUCCESS) {
                // The avatar pulse is the only feedback for a report; a failure or a non-success
                // code shows nothing.
                userImageView.showAnimation();
            }
        }
    }
}
