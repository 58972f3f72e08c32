/*
 * Home screen that checks the user's remote monitoring service and sends the monitor button to a
 * QR-code dialog, a pay dialog or the Bluetooth connect screen. On each resume getCheckData sends
 * a request whose reply arrives in mHandler as what 1001. That reply stores the service state on
 * BaiTaiKeApplication. When the service is both opened and paid, getServiceDetail follows with a
 * 1002 request that fills the labels, canUse and useMsg. onClick reads that stored state, so what
 * a tap does depends on the last reply received. The fragment also switches between cloud and
 * location child views, and remembers the choice in the "isMain" preference.
 */
package com.hospital.baitaike.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.hospital.baitaike.BaiTaiKeApplication;
import com.hospital.baitaike.R;
import com.hospital.baitaike.activity.PayActivity;
import com.hospital.baitaike.bean.CheckServiceBean;
import com.hospital.baitaike.bean.ServiceDetailBean;
import com.obnovio.sdk.base.BaseFragment;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.ParserNetsData;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.ui.activity.ConnectBleActivity;
import com.obnovio.sdk.ui.fragment.CloudFragment;
import com.obnovio.sdk.ui.fragment.LocationFragment;
import com.obnovio.sdk.utils.DownLoadUtils;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.SPUtils;
import com.obnovio.sdk.utils.ToastUtil;
import com.obnovio.sdk.utils.WTXUtils;
import com.obnovio.sdk.utils.WtxImageLoader;
import com.obnovio.sdk.view.CustomProgress;
import com.obnovio.sdk.view.dialog.MyCustorDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Click listener for the help text, the monitor button and the two tab headers; only the monitor
 * button and the tabs have a case in onClick.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvHelp;
    private TextView tvMonitorInfo;
    private TextView tvMonitorStart;
    private TextView tvMonitorEnd;
    private TextView tvMonitorSn;
    private TextView tvMonitor;
    private RelativeLayout rlMonitor;
    private TextView tvLocation;
    private LinearLayout llLocation;
    private TextView tvCloud;
    private LinearLayout llCloud;
    private View leftLine;
    private View rightLine;
    View view;
    /**
     * QR image URL last shown by showHasServiceDialog; the storage permission callback reads it to
     * download the image.
     */
    String qrCodes;
    /**
     * Status from the service detail reply (1002); a value of 4 stops monitoring from starting and
     * shows useMsg instead. It stays 0 until that reply arrives.
     */
    private int canUse;
    /**
     * Expiry reminder text from the service detail reply, shown as a toast when canUse is 4.
     */
    private String useMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMyContentView() {

    }

    @Override
    public void initData() {
        // Restores the tab chosen last. It defaults to cloud (true) when the preference was never
        // written.
        if (SPUtils.getBoolean(getActivity(), "isMain", true)) {
            select(new CloudFragment(SPUtil.getUserId(context)), true);
        } else {
            select(new LocationFragment(SPUtil.getUserId(context)), false);
        }
    }

    @Override
    public void initHandler() {

    }

    /**
     * Binds the views once per inflated layout. Listeners go only on the help text, the monitor
     * button and the two tab headers.
     */
    private void initView(View view) {
        tvHelp = view.findViewById(R.id.tv_help);

        tvMonitorInfo = view.findViewById(R.id.tv_monitor_info);
        tvMonitorStart = view.findViewById(R.id.tv_monitor_start);
        tvMonitorEnd = view.findViewById(R.id.tv_monitor_end);
        tvMonitorSn = view.findViewById(R.id.tv_monitor_sn);
        tvMonitor = view.findViewById(R.id.tv_monitor);

        rlMonitor = view.findViewById(R.id.rl_monitor);
        tvLocation = view.findViewById(R.id.tv_location);
        llLocation = view.findViewById(R.id.ll_location);
        tvCloud = view.findViewById(R.id.tv_cloud);
        llCloud = view.findViewById(R.id.ll_cloud);
        leftLine = view.findViewById(R.id.leftLine);
        rightLine = view.findViewById(R.id.rightLine);

        tvHelp.setOnClickListener(this);
        tvMonitor.setOnClickListener(this);
        llLocation.setOnClickListener(this);
        llCloud.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_monitor:
                // The bean is set only by a successful 1001 reply, so a tap before that reply
                // arrives, or after it failed, only shows a toast.
                if (BaiTaiKeApplication.getInstance().getCheckBean() == null) {
                    toast("数据异常");
                    return;
                }
                // The three state checks are separate ifs with distinct conditions: hasService 0
                // shows the QR dialog, 1/1 starts monitoring, 1/0 shows the pay dialog. Any other
                // combination does nothing. The consultant value is passed as the QR image URL.
                if (BaiTaiKeApplication.getInstance().getCheckBean().getHasService() == 0) {
                    //未开通，弹出二维码界面
                    showHasServiceDialog(BaiTaiKeApplication.getInstance().getCheckBean().getOpenServiceManual(), BaiTaiKeApplication.getInstance().getCheckBean().getConsultant());
                }
                if (BaiTaiKeApplication.getInstance().getCheckBean().getHasService() == 1 && BaiTaiKeApplication.getInstance().getCheckBean().getIsPay() == 1) {
                    // Example: a 1002 reply with status 4 stops the flow here, before any location
                    // check or permission request.
                    if (canUse == 4) {
                        toast(useMsg);
                        return;
                    }
                    // If location services are off, the Bluetooth dialog is shown and no
                    // permission request is made.
                    if (!WTXUtils.isLocationEnabled(getActivity())) {
                        showBluetoothDialog();
                        return;
                    }
                    // Request code 100 makes the permission callback open ConnectBleActivity once
                    // both location permissions are held.
                    checkPermission(100, mLocationPermissions);
                }
                if (BaiTaiKeApplication.getInstance().getCheckBean().getHasService() == 1 && BaiTaiKeApplication.getInstance().getCheckBean().getIsPay() == 0) {
                    //已开通未支付，弹出支付界面
                    showHasPayDialog(BaiTaiKeApplication.getInstance().getCheckBean().getOpenServiceManual(), BaiTaiKeApplication.getInstance().getCheckBean().getServiceId() + "", BaiTaiKeApplication.getInstance().getCheckBean().getPrice() + "");
                }
                break;
            case R.id.ll_location:
                // Saving the choice first means initData reopens this tab the next time the view
                // is built.
                SPUtils.putBoolean(getActivity(), "isMain", false);
                select(new LocationFragment(SPUtil.getUserId(context)), false);
                break;
            case R.id.ll_cloud:
                SPUtils.putBoolean(getActivity(), "isMain", true);
                select(new CloudFragment(SPUtil.getUserId(context)), true);
                break;
        }

    }

    /**
     * Replaces whatever sits in R.id.container with the given child fragment, then styles the
     * headers. The selected tab is bold, and the line under it shows while the other line is
     * hidden. Example: isCloud true makes the cloud text bold and selected, shows rightLine and
     * hides leftLine.
     */
    private void select(Fragment fragment, boolean isCloud) {
        FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.container, fragment, "");
        beginTransaction.commit();
        if (isCloud) {
            tvLocation.setTypeface(Typeface.DEFAULT);
            tvCloud.setTypeface(Typeface.DEFAULT_BOLD);
            //设置伪粗体
            tvCloud.getPaint().setFakeBoldText(true);
            tvLocation.setSelected(false);
            tvCloud.setSelected(true);
            leftLine.setVisibility(View.INVISIBLE);
            rightLine.setVisibility(View.VISIBLE);
        } else {
            tvLocation.setTypeface(Typeface.DEFAULT_BOLD);
            tvCloud.setTypeface(Typeface.DEFAULT);
            // The fake-bold flag stays set on the paint, so it must be cleared here or the cloud
            // label stays bold after switching to location.
            tvCloud.getPaint().setFakeBoldText(false);
            tvLocation.setSelected(true);
            tvCloud.setSelected(false);
            leftLine.setVisibility(View.VISIBLE);
            rightLine.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status is fetched again on every resume, so the button and labels refresh after
        // returning from PayActivity or another screen.
        getCheckData();
    }

    /**
     * Storage permissions, requested with code 200 when the QR image is long-pressed, so it can be
     * saved.
     */
    private String[] mStoragePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Location permissions, requested with code 100 before connecting to the device.
     */
    private String[] mLocationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private void checkPermission(int requestCode, String[] permissions) {
        AndPermission.with(this)
                .requestCode(requestCode)
                .permission(permissions)
                .callback(listener)
                .start();
    }

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {

            // The request code tells the two flows apart. Each branch checks again that every
            // permission in its set is held, and opens the system settings dialog if not.
            if (requestCode == 200) {
                if (AndPermission.hasPermission(context, mStoragePermissions)) {
                    DownLoadUtils.downloadImage(qrCodes, context);
                } else {
                    AndPermission.defaultSettingDialog(getActivity(), requestCode).show();
                }
            } else if (requestCode == 100) {
                if (AndPermission.hasPermission(context, mLocationPermissions)) {                  //判断权限是否全部开启
                    ConnectBleActivity.startActivity(context, SPUtil.getRememberNumber(context));
                } else {
                    AndPermission.defaultSettingDialog(getActivity(), requestCode).show();
                }
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            AndPermission.defaultSettingDialog(getActivity(), 200).show();
        }
    };


    /**
     * Receives the network replies posted by NetsUtils.requestGet; msg.what is the code passed
     * with the request (1001 check, 1002 detail).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                String json;
                CheckServiceBean checkServiceBean;
                switch (msg.what) {
                    case 1001:

                        // Concatenation turns msg.obj into a String; a null obj becomes the text
                        // "null" rather than a null reference.
                        json = "" + msg.obj;
                        // Parsing runs only when checkoutData accepts the raw reply. Exceptions
                        // are logged and swallowed, so a bad reply leaves the old state untouched.
                        if (ParserNetsData.checkoutData(context, json)) {
                            try {
                                String returnStr = ParserNetsData.parser(context, json);
                                checkServiceBean = ParserNetsData.fromJson(returnStr, CheckServiceBean.class);
                                // Only status 1 replaces the shared bean. Only an opened and paid
                                // service changes the button text and chains the detail request.
                                if (checkServiceBean.getStatus() == 1) {
                                    CheckServiceBean.DataBean dataBean = checkServiceBean.getData();
                                    BaiTaiKeApplication.getInstance().setCheckBean(dataBean);
                                    if (dataBean.getHasService() == 1 && dataBean.getIsPay() == 1) {//已开通服务并已经支付
                                        tvMonitor.setText("开始监护");
                                        getServiceDetail();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs whether or not parsing succeeded, so the progress shown by
                        // getCheckData is always closed when the reply arrives.
                        CustomProgress.dismissDia();

                        break;
                    case 1002:

                        json = "" + msg.obj;
                        if (ParserNetsData.checkoutData(context, json)) {
                            try {
                                String returnStr = ParserNetsData.parser(context, json);
                                ServiceDetailBean serviceDetailBean = ParserNetsData.fromJson(returnStr, ServiceDetailBean.class);
                                if (serviceDetailBean.getStatus() == 1) {
                                    // Kept in fields for onClick, which checks canUse before
                                    // starting monitoring.
                                    canUse = serviceDetailBean.getData().getStatus();
                                    useMsg = serviceDetailBean.getData().getExpireRemin();
                                    // Each label is updated only when its field is non-empty;
                                    // otherwise it keeps its previous or layout text.
                                    if (!TextUtils.isEmpty(serviceDetailBean.getData().getRentTypeName())) {
                                        tvMonitorInfo.setText("远程胎心监护服务:" + serviceDetailBean.getData().getRentTypeName());
                                    }
                                    if (!TextUtils.isEmpty(serviceDetailBean.getData().getBeginTime())) {
                                        tvMonitorStart.setText("开通日期:" + serviceDetailBean.getData().getBeginTime());
                                    }
                                    if (!TextUtils.isEmpty(serviceDetailBean.getData().getEndTime())) {
                                        tvMonitorEnd.setText("预计结束日期:" + serviceDetailBean.getData().getEndTime());
                                    }
                                    if (!TextUtils.isEmpty(serviceDetailBean.getData().getSerialnum())) {
                                        tvMonitorSn.setText("设备sn:" + serviceDetailBean.getData().getSerialnum());
                                    }
                                    // The total is stored as text on the application object via
                                    // string concatenation, e.g. a number 99.0 becomes "99.0".
                                    BaiTaiKeApplication.getInstance().setTotalPrice("" + serviceDetailBean.getData().getTotalAmount());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        CustomProgress.dismissDia();

                    default:

                        break;
                }
            }
        }
    };

    /**
     * Requests the service detail for the saved user id, answered as what 1002. It is only called
     * from the 1001 handler after the service is confirmed opened and paid.
     */
    private void getServiceDetail() {
        if (NetsUtils.isNetWorkConnected(context)) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("userId", SPUtil.getUserId(context));

            NetsUtils.requestGet(context, map, Urls
                    .GET_SERVICE_DETAIL, mHandler, 1002);
        } else {
            ToastUtil.show(context, "网络异常");
        }
    }

    /**
     * Shows a progress dialog, then asks whether the user's service is opened; the reply comes
     * back as what 1001. With no network only a toast is shown and the stored state is left as it
     * was.
     */
    private void getCheckData() {
        if (NetsUtils.isNetWorkConnected(context)) {
            CustomProgress.show(context, "加载中...", false, null);
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("userId", SPUtil.getUserId(context));
            map.put("appServiceType", "0");

            NetsUtils.requestGet(context, map, Urls
                    .checkOpenService, mHandler, 1001);
        } else {
            ToastUtil.show(context, "网络异常");
        }
    }

    /**
     * Builds the pay dialog from the dialog_pay layout with the given message. The pay button
     * opens PayActivity with serviceId and price as string extras, then closes the dialog.
     */
    private void showHasPayDialog(String msg, String serviceId, String
            price) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final MyCustorDialog resultDialog = new MyCustorDialog(getActivity(),
                R.style.Dialog);

        View myDialogView = inflater.inflate(R.layout.dialog_pay, null);
        TextView msgbox = (TextView) myDialogView.findViewById(R.id.tv_title);

        TextView toPay = (TextView) myDialogView.findViewById(R.id.tv_pay);
        msgbox.setText(msg);
        resultDialog.addContentView(myDialogView, new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT));

        toPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras are strings because onClick converts the id and price with string
                // concatenation before calling this method.
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("serviceId", serviceId);
                intent.putExtra("price", price);
                startActivity(intent);
                resultDialog.dismiss();
            }
        });

        resultDialog.setCancelable(false);
        resultDialog.setContentView(myDialogView);
        resultDialog.setCanceledOnTouchOutside(true);
        resultDialog.show();
    }

    /**
     * Shows the no-service dialog with its message and QR image. The URL is saved to a field first
     * because the storage permission callback runs later and needs it to download the image.
     */
    private void showHasServiceDialog(String msg, String qrCodes) {
        this.qrCodes = qrCodes;
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final MyCustorDialog resultDialog = new MyCustorDialog(getActivity(),
                R.style.Dialog);

        View myDialogView = inflater.inflate(R.layout.dialog_has_no_service, null);
        TextView msgbox = (TextView) myDialogView.findViewById(R.id.tv_title);
        ImageView ivQrCode = myDialogView.findViewById(R.id.iv_qr_code);
        msgbox.setText(msg);
        WtxImageLoader.getInstance().displayImage(context, qrCodes, ivQrCode);
        resultDialog.addContentView(myDialogView, new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT));
        // A long press starts the storage permission flow (code 200), which downloads the QR image
        // on success; returning true consumes the event.
        ivQrCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                checkPermission(200, mStoragePermissions);
                return true;
            }
        });

        resultDialog.setCancelable(false);
        resultDialog.setContentView(myDialogView);
        resultDialog.setCanceledOnTouchOutside(true);
        resultDialog.show();
    }

    /**
     * Shown when location services are off while trying to start monitoring. Only the
     * latter_return view closes it, because both back and outside touches are turned off.
     */
    private void showBluetoothDialog() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final MyCustorDialog resultDialog = new MyCustorDialog(getActivity(),
                R.style.Dialog);

        View myDialogView = inflater.inflate(R.layout.dialog_bluethooth, null);
        TextView msgbox = (TextView) myDialogView.findViewById(R.id.latter_return);
        resultDialog.addContentView(myDialogView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        msgbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
            }
        });
        resultDialog.setCancelable(false);
        resultDialog.setContentView(myDialogView);
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.show();
    }

}
