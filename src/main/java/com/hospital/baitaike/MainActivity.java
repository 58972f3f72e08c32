/*
 * Main screen with two bottom tabs, home and mine, hosted by a FragmentTabHost, which also uploads
 * the user's location and checks whether the account was cancelled. While the stored "location"
 * flag is "0", a consent dialog appears. Its button stores "1", creates the shared LocService and
 * requests location permissions, and the service starts only if they are granted. Each onResume
 * with a signed-in user and a network sends a signed cancellation query. A reply with status 1
 * clears the stored session and sends the user to login. onStop unregisters the listener and stops
 * location.
 */
package com.hospital.baitaike;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.hospital.baitaike.activity.LoginActivity;
import com.hospital.baitaike.bean.CancelBean;
import com.hospital.baitaike.fragment.HomeFragment;
import com.hospital.baitaike.fragment.MineFragment;
import com.hospital.baitaike.service.LocService;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.ParserNetsData;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.SPUtils;
import com.obnovio.sdk.utils.ToastUtil;
import com.obnovio.sdk.utils.WTXUtils;
import com.obnovio.sdk.view.dialog.MyCustorDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity implements
        TabHost.OnTabChangeListener {
    private String ss = "567";
    private FragmentTabHost mTabHost;
    private List<TabItem> mTabItems;
    private FrameLayout tabcontent;
    private TabWidget tabs;
    //百度定位
    private String[] mPermissionList = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * This is the same object as the application's locService. It stays null until initBaiDu runs,
     * which is why onStop checks it before using it.
     */
    private LocService locService;
    /**
     * Accepts the first successful fix (GPS 61, network 161 or offline 66), then stops the service,
     * so each start uploads at most one address.
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //返回的定位类型
            if (location != null && (location.getLocType() == 61 || location.getLocType() == 161
                    || location.getLocType() == 66)) {
                // Stopping before the upload means later callbacks from this start send no second
                // request.
                locService.stop();
                // The coordinates become strings by concatenation, and the city name is sent as
                // the address field.
                setAddress(location.getLongitude() + "", location.getLatitude() + "", location.getCity());
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
            super.onConnectHotSpotMessage(s, i);
        }

        @Override
        public void onLocDiagnosticMessage(int i, int i1, String s) {
            super.onLocDiagnosticMessage(i, i1, s);
        }
    };
    /**
     * Callback for request code 200, which initBaiDu uses when it asks for permissions.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            // 权限申请成功回调。

            // 这里的requestCode就是申请时设置的requestCode。
            // 和onActivityResult()的requestCode一样，用来区分多个不同的请求。
            if (AndPermission.hasPermission(MainActivity.this, mPermissionList)) {
                // Location starts only when every permission in mPermissionList is held. Otherwise
                // the settings dialog opens with the same request code.
                locService.start();
            } else {
                // 权限不全时，引导用户去设置页面授权。
                AndPermission.defaultSettingDialog(MainActivity.this, requestCode).show();
            }
        }

        // On denial, the settings dialog opens with request code 200, the same code initBaiDu
        // used.
        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // 权限申请失败回调。
            AndPermission.defaultSettingDialog(MainActivity.this, 200).show();
        }
    };
    /**
     * Receives replies to checkCancellation, which posts them with what = 10012. Messages with any
     * other code are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10012) {
                try {
                    // Concatenating with an empty string turns a null obj into the text "null"
                    // instead of throwing.
                    String jsonStr = "" + msg.obj;
                    String response = ParserNetsData.parser(MainActivity.this, jsonStr);
                    Log.e("TAG", "handleMessage: " + response);
                    // An empty parsed body skips the status check, so nothing happens.
                    if (!TextUtils.isEmpty(response)) {
                        CancelBean bean = ParserNetsData.fromJson(response, CancelBean.class);
                        // Only status 1 logs the user out; any other status leaves the session as
                        // it is.
                        if (bean.getStatus() == 1) {
                            //被注销  退出
                            exitNormal(bean.getMsg());
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are caught and only printed, including a null bean from
                    // fromJson, which fails at getStatus.
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }

    private void initView() {
        tabcontent = findViewById(android.R.id.tabcontent);
        tabs = findViewById(android.R.id.tabs);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        initTabItemData();
        // The consent dialog shows only while the stored flag still has its default "0". Its
        // button writes "1", so the dialog does not appear again afterwards.
        if ("0".equals(SPUtils.getString(MainActivity.this, "location", "0"))) {
            showLocationDialog();
        }
    }

    /**
     * The location client must be created before permissions are requested, because the permission
     * callback starts locService.
     */
    private void initBaiDu() {
        // 百度定位
        LocationClient.setAgreePrivacy(true);
        ((BaiTaiKeApplication) getApplication()).locService = new LocService(getApplicationContext());
        locService = ((BaiTaiKeApplication) getApplication()).locService;
        //注册监听函数
        locService.registerListener(mListener);
        AndPermission.with(this)
                .requestCode(200)
                .permission(mPermissionList)
                .callback(listener)
                .start();
    }


    public void initTabItemData() {
        // 主页面底部按钮，第一位代表默认的
        SPUtils.putBoolean(this, "isMain", true);
        // List order is display order, and index 0 is the tab shown at start.
        mTabItems = new ArrayList<TabItem>();
        mTabItems.add(new TabItem(R.mipmap.icon_home_n,
                R.mipmap.icon_home_s, "首页",
                HomeFragment.class));
        mTabItems.add(new TabItem(R.mipmap.icon_mine_n,
                R.mipmap.icon_mine_s, "我的",
                MineFragment.class));
        mTabHost.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
        // setup must run before addTab so the host has the fragment manager and the container id.
        mTabHost.setup(this, getSupportFragmentManager(),
                android.R.id.tabcontent);
        mTabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_NONE);
        mTabHost.setOnTabChangedListener(this);
        for (int i = 0; i < mTabItems.size(); i++) {
            TabItem item = mTabItems.get(i);
            // getTabView must run before setChecked, because it creates the views that setChecked
            // colours. The tab text also serves as the tab's tag.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(item.getTabText())
                    .setIndicator(item.getTabView());
            mTabHost.addTab(tabSpec, item.getFragmentClass(), null);
            // Only the first tab starts highlighted, which matches the host's initial current tab.
            if (i == 0) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }
        // This listener replaces the one set above. On each change it recolours every item by
        // comparing tabId with the tab text.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < mTabItems.size(); i++) {
                    TabItem item = mTabItems.get(i);
                    // For example, choosing "我的" checks item 1 and unchecks item 0.
                    if (tabId.equals(item.getTabText())) {
                        item.setChecked(true);
                    } else {
                        item.setChecked(false);
                    }
                }
            }
        });
    }

    @Override
    public void onTabChanged(String tabId) {

    }

    @Override
    protected void onStop() {
        //注销掉定位监听
        if (locService != null) {
            // locService is null unless the consent button was pressed while this activity was
            // alive, so cleanup is skipped otherwise.
            locService.unregisterListener(mListener);
            //停止定位服务
            locService.stop();
        }


        super.onStop();
    }

    private void setAddress(String lon, String lat, String address) {
        // LinkedHashMap keeps the fields in insertion order, and they are sent with the stored
        // user id.
        LinkedHashMap headMap = new LinkedHashMap<>();
        headMap.put("user_id", SPUtil.getUserId(this));//用户user_id
        headMap.put("longitude", lon);  //经度
        headMap.put("latitude", lat);//	纬度
        headMap.put("address", address);//	位置
        headMap.put("client", "0");
        NetsUtils.requestPost(this, headMap, Urls.PHP + "/set_user_address/", new Handler(), 110121);
    }

    /**
     * One bottom tab holds its two icon resources, its label, its fragment class and the views
     * that getTabView inflates. setChecked and setNewMsgCount use those views, so getTabView has
     * to run first.
     */
    public class TabItem {
        private ImageView mIvTab;
        private TextView mTvTab;
        private TextView mMessNum;

        private View mTabView;
        // 标签页面点击图标
        private int imageSelected;
        // 标签页面默认
        private int imageNormal;

        // 标签页面文本
        private String tabText;
        // fragment界面
        private Class<? extends Fragment> fragmentClass;

        // 构造方法
        public TabItem(int imageNormal, int imageSelected, String tabText,
                       Class<? extends Fragment> fragmentClass) {
            super();
            this.imageNormal = imageNormal;
            this.imageSelected = imageSelected;
            this.tabText = tabText;
            this.fragmentClass = fragmentClass;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        public String getTabText() {
            return tabText;
        }

        /**
         * A checked tab gets colorMain and the selected icon; an unchecked tab gets color9B and
         * the normal icon.
         */
        public void setChecked(boolean isChecked) {
            if (isChecked) {
                this.mTvTab.setTextColor(getResources().getColor(R.color.colorMain));
                this.mIvTab.setImageResource(imageSelected);
            } else {
                this.mTvTab.setTextColor(getResources().getColor(R.color.color9B));
                this.mIvTab.setImageResource(imageNormal);
            }
        }

        public View getTabView() {
            // Each call inflates a new indicator and replaces the stored views, so later
            // setChecked calls affect only the newest one.
            mTabView = View.inflate(MainActivity.this,
                    R.layout.tab_indicator, null);
            this.mIvTab = (ImageView) mTabView.findViewById(R.id.tab_img);
            this.mTvTab = (TextView) mTabView.findViewById(R.id.tab_title);
            this.mMessNum = (TextView) mTabView.findViewById(R.id.message_num);
            this.mIvTab.setImageResource(imageNormal);
            this.mTvTab.setText(tabText);
            return mTabView;
        }

        public void setNewMsgCount(int msgCount) {
            // Counts above zero show the badge, for example 3 shows "3". Zero or a negative count
            // hides the badge and frees its space.
            if (msgCount > 0) {
                mMessNum.setVisibility(View.VISIBLE);
                mMessNum.setText(msgCount + "");
            } else {
                mMessNum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 被注销的时候 直接 正常退出
     */
    private void exitNormal(String message) {
        //user_id置空
        SPUtil.saveUserId(this, "");
        //登录 置空
        SPUtil.setLogin(this, false);
        //userinfo 置空
        //重置
        SPUtils.putBoolean(this, "isMain", true);
        // The stored Cookie value is emptied along with the user id and the login flag.
        SPUtils.putString(MainActivity.this, "Cookie", "");
        // The due-date field is blanked only when user info exists, which avoids a null
        // dereference.
        if (SPUtil.getCurrentUserInfo(this) != null) {
            SPUtil.getCurrentUserInfo(this).setYuchanqi("");
        }
        // With user info null, checkCancellation returns early on later resumes.
        SPUtil.setCurrentUserInfo(this, null);
        // The total price kept on the application is reset as well.
        BaiTaiKeApplication.getInstance().setTotalPrice("");
        final MyCustorDialog.Builder builder = new MyCustorDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(message);
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                // finish closes this screen once login has been started.
                finish();
            }
        });
        // Only its button leaves: Back would leave this screen open with nobody signed in.
        MyCustorDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        builder.setSingleButton();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // This runs on every resume, so coming back from another screen rechecks whether the
        // account was cancelled.
        checkCancellation();

    }

    private void checkCancellation() {
        // Nobody is signed in once exitNormal has cleared the user info: there is nothing to check.
        if (SPUtil.getCurrentUserInfo(this) == null) {
            return;
        }
        // Without a connection the check is skipped and only a toast appears; it runs again on the
        // next resume.
        if (NetsUtils.isNetWorkConnected(this)) {
            LinkedHashMap headMap = new LinkedHashMap();
            headMap.put("user_id", SPUtil.getUserId(this));//用户ID
            headMap.put("tel", SPUtil.getCurrentUserInfo(this).getTel());//用户手机号
            // The time is sent in whole Unix seconds, for example 1234567 ms / 1000 gives "1234".
            headMap.put("time", Calendar.getInstance().getTimeInMillis() / 1000 + "");//时间戳（秒）
            // The sign is computed from the map as it stands, so user_id, tel and time must be put
            // in before it.
            headMap.put("sign", WTXUtils.getSignUpPhpNew(headMap));//签名

            // The reply reaches handler with what 10012.
            NetsUtils.requestPost(this, headMap, Urls.APP_USER_IS_CANCELLATION, handler, 10012);
        } else {
            ToastUtil.show(MainActivity.this, getString(R.string.net_excep_txt));
        }
    }

    /**
     * The consent prompt cannot be closed by Back or by touching outside it; only its button
     * closes it.
     */
    private void showLocationDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        MyCustorDialog dialog = new MyCustorDialog(this, R.style.Dialog);
        View view = inflater.inflate(R.layout.dialog_location, null);
        TextView tvOk = (TextView) view.findViewById(R.id.latter_return);
        dialog.addContentView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before location starts, so the prompt does not return even if
                // the permissions are then denied.
                SPUtils.putString(MainActivity.this, "location", "1");
                // 百度定位
                initBaiDu();
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
