/*
 * Shows the signed-in user's profile tab and routes row taps to orders, protocol pages, logout or
 * account cancellation. initView fills the header from the stored user, and onResume refreshes the
 * deposit balance from the application object. Network replies come back through mHandler under
 * the request code handed to NetsUtils, so account cancellation runs as a chain: check request,
 * dialogs, SMS code, code check, confirmation and final post, each step opened from the handler or
 * from a button of the step before. Fields carry state between steps: clearTime and clearSign from
 * the check reply, code and smsdialog from the SMS dialog, and two checkbox flags.
 */
package com.hospital.baitaike.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.baitaike.BaiTaiKeApplication;
import com.hospital.baitaike.R;
import com.hospital.baitaike.activity.LoginActivity;
import com.hospital.baitaike.activity.MyOrderActivity;
import com.hospital.baitaike.activity.PayActivity;
import com.hospital.baitaike.activity.ProtocolActivity;
import com.hospital.baitaike.bean.ClearAccountBean;
import com.hospital.baitaike.bean.RegistCodeBean;
import com.hospital.baitaike.utils.CountDownTimerUtils;
import com.obnovio.sdk.base.BaseFragment;
import com.obnovio.sdk.model.Bean;
import com.obnovio.sdk.model.BindMobileBean;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.ParserNetsData;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.service.NSTService;
import com.obnovio.sdk.utils.DownLoadUtils;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.SPUtils;
import com.obnovio.sdk.utils.ToastUtil;
import com.obnovio.sdk.utils.WTXUtils;
import com.obnovio.sdk.utils.WtxImageLoader;
import com.obnovio.sdk.view.CircleImageView;
import com.obnovio.sdk.view.dialog.MyCustorDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Handles the clicks of the rows that initView registers. The cancellation dialogs share fields of
 * this fragment, so only one cancellation chain should be open at a time.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout rlMessage;
    private RelativeLayout rlOrder;
    /**
     * Row containers looked up in initView. Each gets this fragment as its click listener, and
     * onClick tells them apart by view id.
     */
    private RelativeLayout rlRegister,rlPrivacy,rlCancel,rlOut;

    private TextView userName, userWeek, userBalance;
    private CircleImageView userHeader;
    View view;
    /**
     * Storage permissions requested before the consultant QR image is saved. The permission
     * listener checks this same list again after the grant.
     */
    private String[] mPermissionList = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view itself;
        // attaching it here as well would add it to the container twice.
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);

        return view;
    }

    @Override
    public void setMyContentView() {
    }

    /**
     * Looks up the rows and header views, registers the click listener, then fills the name, week
     * and avatar from the user that SPUtil has stored. The balance is not set here, because
     * onResume sets it every time the tab comes back.
     */
    private void initView(View view) {
        rlMessage = (RelativeLayout) view.findViewById(R.id.rl_message);
        userName = (TextView) view.findViewById(R.id.user_name);
        userWeek = (TextView) view.findViewById(R.id.user_week);
        userBalance = (TextView) view.findViewById(R.id.user_balance);
        rlOrder = (RelativeLayout) view.findViewById(R.id.rl_order);
        rlRegister = (RelativeLayout) view.findViewById(R.id.rl_register);
        rlPrivacy = (RelativeLayout) view.findViewById(R.id.rl_privacy);
        rlCancel = (RelativeLayout) view.findViewById(R.id.rl_cancel);
        rlOut = (RelativeLayout) view.findViewById(R.id.rl_out);

        userHeader = (CircleImageView) view.findViewById(R.id.user_header);

        rlMessage.setOnClickListener(this);
        rlOrder.setOnClickListener(this);
        rlRegister.setOnClickListener(this);
        rlPrivacy.setOnClickListener(this);
        rlCancel.setOnClickListener(this);
        rlOut.setOnClickListener(this);

        BindMobileBean.UserModelBean userModelBean = SPUtil.getCurrentUserInfo(context);
        // With no username only the phone shows. Otherwise the name and phone are joined by two
        // tabs, e.g. username "A" and tel "123" give "A\t\t123".
        if (TextUtils.isEmpty(userModelBean.getUsername())) {
            userName.setText(userModelBean.getTel());
        } else {
            userName.setText(userModelBean.getUsername() + "\t\t" + userModelBean.getTel());
        }

        userWeek.setText(userModelBean.getYunzhou());
        // The icon_header drawable is the placeholder shown while the avatar loads or when it
        // cannot be shown.
        WtxImageLoader.getInstance().displayImage(getActivity(), userModelBean.getHeadpic(), userHeader, R.mipmap.icon_header);

    }


    @Override
    public void onClick(View view) {
        // rl_message is registered in initView but has no case here, so a tap on it falls through
        // the switch and does nothing.
        switch (view.getId()) {
            case R.id.rl_order:
                // The order row depends on the check bean held by the application. Without it the
                // user only sees an error toast and no dialog or page opens.
                if (BaiTaiKeApplication.getInstance().getCheckBean() == null) {
                    toast("数据异常");
                    return;
                }
                // The three checks are separate ifs, but their conditions exclude each other.
                // hasService 0 shows the buy dialog. hasService 1 with isPay 1 opens the order
                // list. hasService 1 with isPay 0 shows the pay dialog. Any other value does
                // nothing.
                if (BaiTaiKeApplication.getInstance().getCheckBean().getHasService() == 0) {
                    showHasServiceDialog(BaiTaiKeApplication.getInstance().getCheckBean().getOpenServiceManual(),
                            BaiTaiKeApplication.getInstance().getCheckBean().getConsultant());
                }
                if (BaiTaiKeApplication.getInstance().getCheckBean().getHasService() == 1
                        && BaiTaiKeApplication.getInstance().getCheckBean().getIsPay() == 1) {
                    intent(MyOrderActivity.class);
                }
                if (BaiTaiKeApplication.getInstance().getCheckBean().getHasService() == 1
                        && BaiTaiKeApplication.getInstance().getCheckBean().getIsPay() == 0) {
                    // Concatenating with "" turns the id and price into strings for the intent
                    // extras, e.g. a price of 99 becomes "99".
                    showHasPayDialog(BaiTaiKeApplication.getInstance().getCheckBean().getOpenServiceManual(),
                            "" + BaiTaiKeApplication.getInstance().getCheckBean().getServiceId(),
                            "" + BaiTaiKeApplication.getInstance().getCheckBean().getPrice());
                }
                break;
            case R.id.rl_register:
                // Both protocol rows open the same ProtocolActivity. Only the Protocol_type extra
                // differs, and that value picks the page that is shown.
                Intent intent = new Intent(context, ProtocolActivity.class);
                intent.putExtra("Protocol_type","111");
                startActivity(intent);
                break;
            case R.id.rl_privacy:
                Intent intent1 = new Intent(context, ProtocolActivity.class);
                intent1.putExtra("Protocol_type","222");
                startActivity(intent1);
                break;
            case R.id.rl_cancel:
               // Cancellation begins with a server check. No dialog appears until its 10012 reply
               // succeeds.
               clearVerify();
                break;
            case R.id.rl_out:
                logout();
                break;

        }
    }

    /**
     * Starts the account cancellation flow. The steps run in this order: this check (reply 10012),
     * clearDialog, cancelApplyDialog for the agreement, identityCheckDialog for the SMS code (replies 101 and
     * 12313), settleConfirmDialog for the final confirmation, then clearPost (reply 10013). Each step
     * opens only after the previous one succeeds.
     */
    private void clearVerify() {
//        用户注销校验接口
        if (NetsUtils.isNetWorkConnected(context)) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("user_id", SPUtil.getUserId(getActivity()));
            map.put("tel", SPUtil.getCurrentUserInfo(getActivity()).getTel());
            map.put("time", Calendar.getInstance().getTimeInMillis()/1000 + "");
            map.put("sign", WTXUtils.getSignUpPhpNew(map));
            NetsUtils.requestPost(context, map, Urls.ACCOUNT_CANCELLATION_JUDGE, mHandler, 10012);
        } else {
            ToastUtil.show(getActivity(), getString(R.string.net_excep_txt));
        }
    }

    /**
     * Asks for confirmation before logging out. The wording depends on the static monitoring flag
     * in NSTService, so the user gets a stronger warning while monitoring is running.
     */
    public void logout() {
        String logOutString;
        String positiveButtonString;
        String negativeButtonString;
        if (NSTService.is_monitor_start) {
            logOutString = getString(R.string.monitoring_logout_toast);
            positiveButtonString = "确定退出";
            negativeButtonString = "不退出";
        } else {
            logOutString = "确认退出？";
            positiveButtonString = "确认";
            negativeButtonString = "取消";
        }

        MyCustorDialog.Builder dialogBuilder = new MyCustorDialog.Builder(getActivity());
        dialogBuilder.setTitle("温馨提示");
        dialogBuilder.setMessage(logOutString);
        // Only the positive button clears the session. The negative button just closes the dialog
        // and leaves the login state as it is.
        dialogBuilder.setPositiveButton(positiveButtonString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitNormal(dialog);
                    }
                });
        dialogBuilder.setNegativeButton(negativeButtonString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialogBuilder.create().show();
    }

    /**
     * Clears the local session and returns to login. The steps are: empty user id, login flag
     * false, isMain true, empty cookie, cleared due date on the current user object, a null stored
     * user, and an empty deposit total. This also runs after a successful cancellation, with
     * smsdialog passed in as the dialog to close.
     */
    private void exitNormal(DialogInterface dialog) {
        SPUtil.saveUserId(getActivity(),"");
        SPUtil.setLogin(getActivity(),false);
        SPUtils.putBoolean(getActivity(),"isMain",true);
        SPUtils.putString(getActivity(),"Cookie", "");
        if (SPUtil.getCurrentUserInfo(getActivity()) != null) {
            SPUtil.getCurrentUserInfo(getActivity()).setYuchanqi("");
        }
        SPUtil.setCurrentUserInfo(getActivity(), null);
        BaiTaiKeApplication.getInstance().setTotalPrice("");
        // The dialog is dismissed before the host activity finishes, so it is not left attached to
        // an activity that is going away.
        dialog.dismiss();
        intent(LoginActivity.class);
        // Finishing the host activity removes it from the back stack, so Back from LoginActivity
        // does not return to the logged-in screen.
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a total changed on another screen (for example after paying)
        // shows up here. A total of "12.5" shows "押金余额：12.5元", and a null or empty total shows 0元.
        if (!TextUtils.isEmpty(BaiTaiKeApplication.getInstance().getTotalPrice())) {
            userBalance.setText("押金余额：" + BaiTaiKeApplication.getInstance().getTotalPrice() + "元");
        } else {
            userBalance.setText("押金余额：0元");
        }
    }

    /*** 已开通服务，未支付**/
    private void showHasPayDialog(String msg, final String serviceId, final String payMoney) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final MyCustorDialog resultDialog = new MyCustorDialog(getActivity(), R.style.Dialog);
        View view = inflater.inflate(R.layout.dialog_pay, null);
        TextView titleText = (TextView) view.findViewById(R.id.tv_title);
        TextView quedingPay = (TextView) view.findViewById(R.id.tv_pay);
        titleText.setText(msg);
        resultDialog.addContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        quedingPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("serviceId",serviceId);
                intent.putExtra("price",payMoney);
                // The payment screen is started before this dialog is dismissed. The dialog only
                // closes as a result of the tap.
                startActivity(intent);
                resultDialog.dismiss();
            }
        });

        resultDialog.setCancelable(false);
        resultDialog.setContentView(view);
        resultDialog.setCanceledOnTouchOutside(true);
        resultDialog.show();
    }

    /*** 未购买服务**/
    private void showHasServiceDialog(String msg, final String qrCodes) {
        // The QR URL is kept in a field because the permission callback runs later and receives
        // only the request code and permission names, not the URL.
        this.qrCodes=qrCodes;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final MyCustorDialog resultDialog = new MyCustorDialog(getActivity(), R.style.Dialog);
        View view = inflater.inflate(R.layout.dialog_has_no_service, null);
        TextView titleText = (TextView) view.findViewById(R.id.tv_title);
        ImageView qrCodeView = (ImageView) view.findViewById(R.id.iv_qr_code);
        titleText.setText(msg);
        // The QR image comes from the consultant value of the check bean. A long press on it saves
        // it to storage.
        WtxImageLoader.getInstance().displayImage(context,qrCodes,qrCodeView);
        resultDialog.addContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A long press asks for the storage permissions with request code 200. Returning true
        // consumes the long click, so no ordinary click follows it.
        qrCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AndPermission.with(MineFragment.this.context)
                        .requestCode(200)
                        .permission(mPermissionList)
                        .callback(MineFragment.this.listener)
                        .start();
                return true;
            }
        });
        resultDialog.setCancelable(false);
        resultDialog.setContentView(view);
        resultDialog.setCanceledOnTouchOutside(true);
        resultDialog.show();
    }


    @Override
    public void initData() {
    }

    @Override
    public void initHandler() {
    }

    /**
     * Result of the storage request started from the QR long press. A download is started only
     * when every permission in mPermissionList is held. Otherwise the user is sent to the default
     * settings dialog.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // The check is repeated here because onSucceed can fire while part of the list is
            // still missing. The download uses the qrCodes field set by showHasServiceDialog.
            if (AndPermission.hasPermission(context, mPermissionList)) {
                DownLoadUtils.downloadImage(qrCodes, context);
            } else {
                AndPermission.defaultSettingDialog(getActivity(), requestCode).show();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // A denial always opens the settings dialog with the same request code 200 used for
            // the request.
            AndPermission.defaultSettingDialog(getActivity(), 200).show();
        }
    };
    /**
     * The QR image URL of the last buy-service dialog. It is null until showHasServiceDialog has
     * run.
     */
    String qrCodes;

    /**
     * Set by identityCheckDialog. The 101 reply starts its countdown.
     */
    TextView code;
    /**
     * true means the cancellation agreement box is not ticked. cancelApplyDialog resets it
     * to true each time it opens, and its next button proceeds only when the flag is false.
     */
    private boolean mUnchecked = true;
    /**
     * The same for the final confirmation box in settleConfirmDialog: true means not
     * confirmed, and the request is sent only when it is false.
     */
    private boolean mSettleUnchecked = true;

    /**
     * Receives every network reply of this fragment. The four cases match the request codes passed
     * to NetsUtils. Each case turns msg.obj into text, runs it through ParserNetsData.parser,
     * returns quietly when the result is empty, and only then maps the JSON to a bean. Exceptions
     * are printed and the reply is dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            switch (msg.what) {
                case 101:
                    try {
                        // Concatenation turns a null obj into the text "null" instead of throwing
                        // here, so the parser decides what to do with it.
                        String resultStr = msg.obj + "";
                        String json = ParserNetsData.parser(context, resultStr);
                        if (TextUtils.isEmpty(json)) {
                            return;
                        }

                        RegistCodeBean registCodeBean = ParserNetsData.fromJson(json, RegistCodeBean.class);
                        // Status 1 means the SMS was sent. Any other status shows the server
                        // message, and the button stays tappable.
                        if (registCodeBean.getStatus() == 1) {
                            // 60000 ms in 1000 ms steps gives a 60-step, one-second countdown on
                            // the code button. It relies on code having been set by identityCheckDialog.
                            CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(code, 60000L, 1000L);
                            mCountDownTimerUtils.setData("重新获取", R.color.bluelogin);
                            mCountDownTimerUtils.start();
                        } else {
                            toast(registCodeBean.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 12313:
                    try {
                        String resultStr = msg.obj + "";
                        String json = ParserNetsData.parser(context, resultStr);
                        if (TextUtils.isEmpty(json)) {
                            return;
                        }

                        RegistCodeBean registCodeBean = ParserNetsData.fromJson(json, RegistCodeBean.class);
                        // When the code is accepted, the SMS dialog closes and the final
                        // confirmation opens. On failure the SMS dialog stays open so the user can
                        // retry.
                        if (registCodeBean.getStatus() == 1) {
                            smsdialog.dismiss();
                            settleConfirmDialog();
                        } else {
                            toast(registCodeBean.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 10012:
                    try {
                        String resultStr = msg.obj + "";
                        String json = ParserNetsData.parser(context, resultStr);
                        if (TextUtils.isEmpty(json)) {
                            return;
                        }
                        ClearAccountBean bean = ParserNetsData.fromJson(json, ClearAccountBean.class);
                        if (bean.getStatus() == 1) {
                            // The check reply gives back a time and a signature. clearPost later
                            // sends both unchanged, so the final request is tied to this check.
                            // The +"" turns the time into text.
                            clearTime = bean.getData().getTime()+"";
                            clearSign = bean.getData().getSign();
                            clearDialog();
                        } else {
                            toast(bean.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 10013:
                    try {
                        String resultStr = msg.obj + "";
                        String json = ParserNetsData.parser(context, resultStr);
                        if (TextUtils.isEmpty(json)) {
                            return;
                        }
                        Bean bean = ParserNetsData.fromJson(json, Bean.class);
                        // The final cancellation reply shows the server message; once the account
                        // is gone, the local session is cleared as at logout.
                        toast(bean.getMsg());
                        if (bean.getStatus() == 1) {
                            // exitNormal needs a DialogInterface to dismiss. smsdialog is the last
                            // dialog of the chain that this fragment still holds.
                            exitNormal(smsdialog);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Set only by a successful 10012 reply and read by clearPost. It stays null if the check never
     * succeeded.
     */
    private String clearTime;

    /**
     * The signature from the same 10012 reply, paired with clearTime.
     */
    private String clearSign;

    /**
     * First cancellation dialog, shown after the check succeeds. latterReturn moves on to the
     * agreement dialog. hasReturn only marks the flag and closes, so the chain stops there.
     */
    private void clearDialog() {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MyCustorDialog dialog = new MyCustorDialog(getActivity(), R.style.Dialog);
            View view = inflater.inflate(R.layout.dialog_show_claer_account, null);
            TextView latterReturn = (TextView) view.findViewById(R.id.latter_return);
            TextView hasReturn = (TextView) view.findViewById(R.id.has_return);
            TextView clearView = (TextView) view.findViewById(R.id.tv_clear);
            RelativeLayout rv_agree_register = (RelativeLayout) view.findViewById(R.id.rv_agree_register);
            dialog.addContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            rv_agree_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the same flag as cancelApplyDialog. cancelApplyDialog resets it to true,
                    // so the state chosen here does not carry over.
                    if (mUnchecked) {
                        rv_agree_register.setSelected(true);
                        mUnchecked = false;
                    } else {
                        rv_agree_register.setSelected(false);
                        mUnchecked = true;
                    }
                }
            });

            latterReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next dialog is opened before this one is dismissed, so there is no
                    // moment with no dialog on screen.
                    cancelApplyDialog();
                    dialog.dismiss();
                }
            });

            hasReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUnchecked = false;
                    dialog.dismiss();
                }
            });


            dialog.setCancelable(true);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * Agreement step. The flag is reset first, so the box always starts unticked whatever
     * clearDialog left in it. Only a ticked box lets the next button open identity verification.
     */
    private void cancelApplyDialog() {
        mUnchecked = true;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final MyCustorDialog dialog = new MyCustorDialog(getActivity(), R.style.Dialog);
        View view = inflater.inflate(R.layout.dialog_show_sqzx, null);
        TextView clearView = (TextView) view.findViewById(R.id.tv_clear);
        TextView nextView = (TextView) view.findViewById(R.id.tv_next);
        RelativeLayout rv_agree_register = (RelativeLayout) view.findViewById(R.id.rv_agree_register);
        dialog.addContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Opens the cancellation agreement text in ProtocolActivity, using a third Protocol_type
        // value. It does not change the tick state.
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProtocolActivity.class);
                intent.putExtra("Protocol_type","333");
                startActivity(intent);
            }
        });

        // Each tap flips both the row's selected state, which drives the tick drawable, and the
        // flag. Tapping twice therefore returns to unticked.
        rv_agree_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUnchecked) {
                    rv_agree_register.setSelected(true);
                    mUnchecked = false;
                } else {
                    rv_agree_register.setSelected(false);
                    mUnchecked = true;
                }
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUnchecked){
                    ToastUtil.show(getActivity(), "请勾选注销协议");
                }else{
                    dialog.dismiss();
                    identityCheckDialog();
                }

            }
        });
        dialog.setCancelable(true);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    /**
     * Kept as a field because the 12313 reply has to close it and the 10013 reply passes it to
     * exitNormal. Each call to identityCheckDialog replaces it.
     */
    MyCustorDialog smsdialog;

    /**
     * SMS verification step. The code field is reassigned here, so a 101 reply always starts its
     * countdown on the button of the newest dialog. The phone number is read from the stored user
     * at the moment of each tap.
     */
    private void identityCheckDialog() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        smsdialog = new MyCustorDialog(getActivity(), R.style.Dialog);
        View view = inflater.inflate(R.layout.dialog_show_sfrz, null);
        EditText et_code = (EditText) view.findViewById(R.id.et_code);
        code = (TextView) view.findViewById(R.id.tv_code);
        TextView nextView = (TextView) view.findViewById(R.id.tv_next);
        smsdialog.addContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSmsCode(SPUtil.getCurrentUserInfo(getActivity()).getTel());
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty rejects only zero-length input. A code made only of spaces
                // still goes to the server, which decides whether it is valid.
                if (TextUtils.isEmpty(et_code.getText())) {
                    toast("请输入验证码");
                    return;
                }
                identityCheck(et_code.getText().toString());
            }
        });

        smsdialog.setCancelable(true);
        smsdialog.setContentView(view);
        smsdialog.setCanceledOnTouchOutside(true);
        smsdialog.show();
    }

    /**
     * Asks the SMS platform to send a code to phoneNumString with fixed smsType and sendType
     * values. The reply arrives in mHandler as 101, which starts the countdown.
     */
    private void getSmsCode(String phoneNumString) {
        if (NetsUtils.isNetWorkConnected(context)) {
            LinkedHashMap<String, String> bodyTempMap = new LinkedHashMap<String, String>();
            bodyTempMap.put("tel", phoneNumString);
            bodyTempMap.put("smsType", "11");
            bodyTempMap.put("sendType", "1");
            NetsUtils.requestGet(context, bodyTempMap, Urls.MESSAGEPLATFORM2_REGIST, mHandler, 101);
        } else {
            ToastUtil.show(context, getString(R.string.net_excep_txt));
        }
    }

    /**
     * The parameter shadows the code field, so here code is the typed text and not the button. The
     * number checked is the stored user's phone, not an edited one. The reply arrives as 12313.
     */
    private void identityCheck(String code) {
//        身份校验验证码验证接口
        if (NetsUtils.isNetWorkConnected(context)) {
            LinkedHashMap<String, String> bodyTempMap = new LinkedHashMap<String, String>();
            bodyTempMap.put("tel", SPUtil.getCurrentUserInfo(getActivity()).getTel());
            bodyTempMap.put("smsCode", code);
            NetsUtils.requestPost(context, bodyTempMap,
                    Urls.MESSAGEPLATFORM2_identityCheck, mHandler, 12313);
        } else {
            ToastUtil.show(context, getString(R.string.net_excep_txt));
        }
    }

    /**
     * Final confirmation, opened only after the SMS code is accepted. Its flag is reset on every
     * opening. latterReturn sends the cancellation only when the box is ticked. hasReturn marks
     * the flag and closes without sending anything.
     */
    private void settleConfirmDialog() {
        mSettleUnchecked=true;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final MyCustorDialog dialog = new MyCustorDialog(getActivity(), R.style.Dialog);
        View view = inflater.inflate(R.layout.dialog_show_sfrz1, null);
        TextView latterReturn = (TextView) view.findViewById(R.id.latter_return);
        TextView hasReturn = (TextView) view.findViewById(R.id.has_return);
        RelativeLayout rv_agree_register = (RelativeLayout) view.findViewById(R.id.rv_agree_register);
        dialog.addContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        rv_agree_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSettleUnchecked) {
                    rv_agree_register.setSelected(true);
                    mSettleUnchecked = false;
                } else {
                    rv_agree_register.setSelected(false);
                    mSettleUnchecked= true;
                }
            }
        });

        latterReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSettleUnchecked) {
                    ToastUtil.show(getActivity(), "请确认帐号财产是否已结清");
                    return;
                }else{
                    // The request is sent before the dialog closes. The result comes back later as
                    // 10013, and only then is the session cleared.
                    clearPost();
                    dialog.dismiss();
                }
            }
        });

        hasReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSettleUnchecked = false;
                dialog.dismiss();
            }
        });


        dialog.setCancelable(true);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    //  清除请求
    private void clearPost() {
        if (NetsUtils.isNetWorkConnected(context)) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("user_id", SPUtil.getUserId(getActivity()));
            map.put("tel", SPUtil.getCurrentUserInfo(getActivity()).getTel());
            map.put("time", clearTime);
            map.put("sign", clearSign);
            NetsUtils.requestPost(context, map, Urls.ACCOUNT_CANCELLATION
                    , mHandler, 10013);
        } else {
            ToastUtil.show(getActivity(), getString(R.string.net_excep_txt));
        }

    }
}
