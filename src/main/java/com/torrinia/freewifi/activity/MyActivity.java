/*
 * Shows the user's profile page: Facebook login with avatar and ID, the app version, and a points
 * total fetched from the server when the screen is created. onCreate wires the views, registers
 * the Facebook callback and fires an asynchronous GET. Its GetPointsResponseHandler fills the
 * points row, keeps the detail list in points and writes the counts into the App's current User.
 * Tapping the points row hands that list to PointsActivity, tapping the version row starts an
 * update check, and four quick taps on the title open LogActivity. Facebook's login result only
 * reaches the FacebookCallback methods because onActivityResult forwards it to loginManager.
 */
package com.torrinia.freewifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.loopj.android.http.MyHttpClient;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torrinia.freewifi.App;
import com.torrinia.freewifi.R;
import com.torrinia.freewifi.URLs;
import com.torrinia.freewifi.User;
import com.torrinia.freewifi.Version;
import com.torrinia.freewifi.handler.CheckUpdateResponseHandler;
import com.torrinia.freewifi.json.UserJsonObjectResult;
import com.torrinia.freewifi.util.BizUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 个人中心页面
 */
public class MyActivity extends BaseActivity implements View.OnClickListener, FacebookCallback<LoginResult> {

    LoginButton fbLoginBtn;
    ProfilePictureView fbAvatar;
    TextView userIdView;
    MyHttpClient httpClient;
    CallbackManager loginManager;
    View pointsLayout;
    TextView pointsView;
    /**
     * Detail entries from the last successful points reply; null until that reply arrives, and
     * then passed as-is to PointsActivity.
     */
    ArrayList<PointsActivity.Point> points;

    EggClickListener eggClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        // 初始化Title bar
        setTitle(R.mipmap.arrow_left, R.string.my, 0);

        pointsLayout = findViewById(R.id.points);
        pointsView = (TextView) pointsLayout.findViewById(R.id.view_value);
        // The value starts empty and is filled only once GetPointsResponseHandler gets a reply
        // that carries point details.
        BizUtil.initKeyValueView(pointsLayout, R.string.points, "", false);

        View versionLayout = findViewById(R.id.version);
        TextView versionView = (TextView) versionLayout.findViewById(R.id.view_value);
        // 初始化版本信息Show view
        BizUtil.initKeyValueView(versionLayout, R.string.version, "", false);
        // 初始化Facebook Login按钮
        fbLoginBtn = (LoginButton) findViewById(R.id.facebook_login);
        fbAvatar = (ProfilePictureView) findViewById(R.id.facebook_image);
        userIdView = (TextView) findViewById(R.id.user_id);
        // The callback manager has to exist before registerCallback below, and onActivityResult
        // forwards results to it.
        loginManager = CallbackManager.Factory.create();
        eggClickListener = new EggClickListener();

        findViewById(R.id.title_text).setOnClickListener(eggClickListener);

        versionLayout.setOnClickListener(this);
        pointsLayout.setOnClickListener(this);
        fbLoginBtn.registerCallback(loginManager, this);
        // 操作Application中的用户信息
        App app = (App) getApplication();
        User user = app.getCurrentUser();
        // Only a user with a non-empty Facebook ID gets the ID text and the avatar; otherwise both
        // stay as laid out.
        if (user != null && !TextUtils.isEmpty(user.getFacebookId())) {
            userIdView.setText(user.getFacebookId());
            fbAvatar.setProfileId(user.getFacebookId());
        }
        // 显示版本号
        Version version = app.getVersion();
        if (version != null) {
            versionView.setText(version.getVersionStr());
        }
        // 向服务器端获取积分信息
        httpClient = new MyHttpClient();
        RequestParams params = BizUtil.commonParams();
        // The request is asynchronous, so points stays null and the row stays empty until the
        // reply arrives; a tap on points before then sends no detail list.
        httpClient.get(this, URLs.getUrl(URLs.Name.USER_INFO), params, new GetPointsResponseHandler());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.version) {
            // 检查版本更新
            BizUtil.checkUpdate(new CheckUpdateResponseHandler(this, true));
        } else if (v.getId() == R.id.points) {
            App app = (App) getApplication();
            User user = app.getCurrentUser();
            // Without a current user in App the points page is not opened;
            // GetPointsResponseHandler creates one when the app has none.
            if (user != null) {
                Intent intent = new Intent(this, PointsActivity.class);
                // An ArrayList is Serializable, so the list travels as a Serializable extra under
                // the key PointsActivity reads; a null list arrives as null and PointsActivity
                // then shows an empty list.
                intent.putExtra(PointsActivity.INTENT_POINTS_DETAIL, this.points);
                this.startActivity(intent);
            } else {
                showToast(R.string.need_login);
            }
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        showToast(R.string.login_success);
        // A null result or token leaves the views and the stored user unchanged after the success
        // toast.
        if (loginResult != null) {
            AccessToken token = loginResult.getAccessToken();
            if (token != null) {
                String facebookId = token.getUserId();
                userIdView.setText(facebookId);
                fbAvatar.setProfileId(facebookId);
                // 将Facebook ID保存到Application中的User类
                App app = (App) getApplication();
                User user = app.getCurrentUser();
                if (user != null) {
                    user.setFacebookId(facebookId);
                }
                app.setUser(user);
            }
        }
    }

    @Override
    public void onCancel() {
        showToast(R.string.login_cancel);
    }

    @Override
    public void onError(FacebookException e) {
        showToast(R.string.login_fail);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook login button never delivers its result to
        // onSuccess, onCancel or onError.
        loginManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 积分信息的JsonHttpResponseHandler
     */
    class GetPointsResponseHandler extends MyJsonHttpResponseHandler<UserJsonObjectResult> {
        @Override
        protected UserJsonObjectResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
            UserJsonObjectResult jsonObjectResult = null;
            if (!isFailure) {
                jsonObjectResult = new UserJsonObjectResult();
                jsonObjectResult.setRawResponse(rawJsonData);
            }
            return jsonObjectResult;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserJsonObjectResult response) {
            // A reply without a data object leaves the points as they are.
            if (response != null && response.getPointsDetail() != null) {
                points = response.getPointsDetail();
                int pointNum = response.getPoints();
                // The count is shown with a trailing space, and the last argument is true only for
                // a positive count; 0 or a negative count passes false.
                BizUtil.initKeyValueView(pointsLayout, R.string.points, pointNum + " ", pointNum > 0);
                App app = (App) getApplication();
                User user = app.getCurrentUser();
                if (user == null) {
                    // With no current user, one is created from the ID in the reply, so a points
                    // reply alone is enough for the points row to open PointsActivity.
                    user = new User(response.getId());
                }
                user.setCredit(response.getPoints());
                user.setConnectCount(response.getConnectCount());
                user.setConnectPoints(response.getConnectPoints());
                user.setShareCount(response.getShareCount());
                user.setSharePoints(response.getSharePoints());

                app.setUser(user);
            }
        }
    }

    /** "LOG" 彩蛋功能 Click 4 times quickly to show LOG. */
    class EggClickListener implements View.OnClickListener {
        int clickedTimes = 0;
        long lastClickTimes = 0;

        @Override
        public void onClick(View v) {
            // The one-second window is measured from the previous tap, because every tap refreshes
            // lastClickTimes; a gap over 1000 ms restarts the count at 1. Traced: taps 1 and 2
            // show nothing, tap 3 gives clickedTimes 3 and a toast formatted with 4 - 3 = 1, and
            // tap 4 zeroes both fields and opens LogActivity, so the next tap counts as a fresh
            // first one.
            if (System.currentTimeMillis() - lastClickTimes > 1000) {
                clickedTimes = 1;
                lastClickTimes = System.currentTimeMillis();
            } else {
                lastClickTimes = System.currentTimeMillis();
                if (++clickedTimes > 2) {
                    if (clickedTimes < 4) {
                        String toastText = getString(R.string.press_more_to_show_log);
                        toastText = String.format(toastText, 4 - clickedTimes);
                        Toast.makeText(MyActivity.this, toastText, Toast.LENGTH_SHORT).show();
                    } else {
                        // Reset.
                        clickedTimes = 0;
                        lastClickTimes = 0;
                        Intent intent = new Intent(MyActivity.this, LogActivity.class);
                        MyActivity.this.startActivity(intent);
                    }
                }
            }
        }
    }
}
