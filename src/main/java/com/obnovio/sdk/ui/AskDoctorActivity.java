/*
 * Builds a form screen for sending a question about one monitoring record. It runs in one of two
 * modes, chosen by the "ai_ask" intent extra: a normal mode with type, goal and risk chips, and an
 * AI mode with eight complaint buttons plus the risk chips. setMyContentView binds the views and
 * picks the mode, initData restores earlier picks from SharedPreferences and loads the contact
 * phone and service hours, and onClick validates the form and submits it. Every network reply
 * returns through the one Handler built in initHandler, keyed by code: 1 for the load, 10011 for
 * the pre-check, 10010 for the normal submit and 10012 for the AI submit.
 */
package com.obnovio.sdk.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovio.sdk.R;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.event.JianHuState;
import com.obnovio.sdk.model.AskDoctorBean;
import com.obnovio.sdk.model.CloudDetailsResp;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.ParserNetsData;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.net.model.TestModel;
import com.obnovio.sdk.ui.activity.AskResultActivity;
import com.obnovio.sdk.utils.CommonUtil;
import com.obnovio.sdk.utils.MaxLengthWatcher;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.SPUtils;
import com.obnovio.sdk.utils.ToastUtil;
import com.obnovio.sdk.utils.WTXUtils;
import com.obnovio.sdk.view.CustomProgress;
import com.obnovio.sdk.view.MultiRadioGroup;
import com.obnovio.sdk.view.dialog.AskDoctorTimeOutDialog;
import com.obnovio.sdk.view.dialog.MyCustorDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements both listener interfaces so that group selections and all view clicks come back to
 * this one instance; findView registers it on the clickable views, and initData registers it on
 * the three radio groups.
 */
public class AskDoctorActivity extends BaseActivity implements MultiRadioGroup.OnCheckedChangeListener,
        View.OnClickListener {

    EditText askDocContent;
    EditText askDocTel;
    TextView askDocTimeContent;
    TextView askDocTime;
    TextView askDocTimeContentSec;
    MultiRadioGroup monitorGoal;
    MultiRadioGroup monitorMood;
    TextView titleText;
    RadioButton rbAskDoc1, rbAskDoc2, rbAskDoc3, rbAskDoc5, rbAskDoc6;
    RadioButton rbAskDocMoodHappy, rbAskDocMoodNormal, rbAskDocMoodSad;
    TextView tvPrintTips;
    LinearLayout laType;
    RadioButton rbPrint;
    MultiRadioGroup monitorType;
    LinearLayout laNormal;
    RadioButton rbAskDocH1, rbAskDocH2, rbAskDocH3, rbAskDocH4, rbAskDocH5, rbAskDocH6, rbAskDocH7, rbAskDocH8;
    LinearLayout laHainan;

    private Button bt_ask_doc;
    private ImageView iv_to_get_tel;
    /**
     * Both values come from intent extras and are sent unchanged as the "adviceId" and "inside"
     * request fields.
     */
    private String jianceId, inside_value;
    RelativeLayout back;

    TextView textView18, wordCountTv, telNullTv;
    TextView risk1, risk2, risk3, risk4, risk5, risk6, risk7, risk8, risk9, risk10, risk11, risk12, risk13, risk14, risk15
            , risk16, risk17;
    private List<TextView> textViewList;
    /**
     * Labels of the selected risk chips, in click order; addItemToList toggles entries, so a label
     * is never held twice. The list is sent joined by ", " through List.toString, e.g. ["A", "B"]
     * gives "[A, B]", and stripping the first and last characters gives "A, B".
     */
    private List<String> riskList = new ArrayList<>();
    /**
     * Labels of the selected AI complaint buttons, kept and joined the same way as riskList and
     * sent as "readme".
     */
    private List<String> aiTagList = new ArrayList<>();
    private List<RadioButton> radioButtonList;
    LinearLayout service_layout;
    /**
     * Earlier picks read back from SharedPreferences, as one string of labels stuck together;
     * initData matches views against it with contains.
     */
    private String tags;
    /**
     * 1 means the daily monitoring option and 2 the print option; onCheckedChanged sets it, and
     * askDoctor sends it as "type" and uses it to decide whether "intentions" is filled.
     */
    private int askType = 1;
    // 是否为AI问医（海南布局）
    private boolean aiTag = true;

    /**
     * findView must run right after setContentView, because the mode switch below touches
     * titleText, laHainan, laNormal and back. initData later reads aiTag and the views bound here.
     */
    @Override
    public void setMyContentView() {
        setContentView(R.layout.acticity_ask_doc_new);
        findView();
        context = this;
        jianceId = getIntent().getStringExtra("jianceId");
        inside_value = getIntent().getStringExtra("inside_value");
        // The default is false, so a missing extra gives normal mode even though the field starts
        // as true.
        aiTag = getIntent().getBooleanExtra("ai_ask", false);
        if (aiTag) {
            titleText.setText("监护信息");
            ((Button) findViewById(R.id.bt_ask_doc)).setText("提交");
            laHainan.setVisibility(View.VISIBLE);
            laNormal.setVisibility(View.GONE);
            // In AI mode the back view is hidden and onBackPressed does nothing, so the screen
            // closes only through the reply handling or the dialogs.
            back.setVisibility(View.GONE);
        } else {
            titleText.setText("问医生");
            ((Button) findViewById(R.id.bt_ask_doc)).setText("提交问医");
            laHainan.setVisibility(View.GONE);
            laNormal.setVisibility(View.VISIBLE);
            back.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private Dialog dialog;

    @Override
    public void initHandler() {
        // Every branch first runs msg.obj through ParserNetsData.parser and does nothing when the
        // result is empty. Any exception is printed and swallowed, so a malformed reply leaves the
        // screen as it was.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String resultData;
                switch (msg.what) {
                    // Reply to getData; it dismisses the progress dialog that getData opened.
                    case 1: {
                        CustomProgress.dismissDia();
                        try {
                            resultData = "" + msg.obj;
                            resultData = ParserNetsData.parser(context,
                                    resultData);
                            if (!TextUtils.isEmpty(resultData)) {
                                TestModel resp = ParserNetsData.fromJson(resultData, TestModel.class);
                                if (resp.getStatus() == 1) {
                                    CloudDetailsResp obj = ParserNetsData.fromJson(resultData,
                                            CloudDetailsResp.class);
                                    // The server phone is used only if its string form is exactly
                                    // 11 characters; otherwise the stored "jinjiphone" is used. A
                                    // null number becomes "null" (4 characters) through the string
                                    // concatenation, so it also falls back.
                                    askDocTel.setText(("" + obj.getData().getLinkManMobile())
                                            .length() == 11 ? "" + obj.getData().getLinkManMobile()
                                            : SPUtils.getString(AskDoctorActivity.this, "jinjiphone", ""));
                                    // An empty work time hides service_layout with INVISIBLE,
                                    // which keeps its space in the layout instead of collapsing
                                    // it.
                                    if (TextUtils.isEmpty(obj.getData().getWorkTime())) {
                                        service_layout.setVisibility(View.INVISIBLE);
                                    } else {
                                        service_layout.setVisibility(View.VISIBLE);
                                        askDocTime.setText("" + obj.getData().getWorkTime());
                                    }
                                } else {
                                    ToastUtil.show(context, resp.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                    // Normal submit reply. With status 1, data present and online 0, code 300
                    // shows the message in a dialog whose button opens the result screen, and code
                    // 200 opens the result screen at once. For any other online value, only code
                    // 200 posts JianHuState(2) and closes the form; other codes leave it open.
                    case 10010: {
                        try {
                            resultData = "" + msg.obj;
                            resultData = ParserNetsData.parser(BaseActivity.context,
                                    resultData);
                            if (!TextUtils.isEmpty(resultData)) {
                                AskDoctorBean baoGao = ParserNetsData.fromJson(resultData,
                                        AskDoctorBean.class);
                                if (baoGao != null) {
                                    if (baoGao.getStatus() == 1 && baoGao.getData() != null) {
                                        if (baoGao.getData().getOnline() == 0) {
                                            if (baoGao.getData().getCode() == 300) {
                                                showAsk(baoGao.getData().getMessage(), baoGao, true);
                                            } else if (baoGao.getData().getCode() == 200) {
                                                goAskActivity(baoGao);
                                            }
                                        } else {
                                            if (baoGao.getData().getCode() == 200) {
                                                EventBus.getDefault().post(new JianHuState(2));
                                                AskDoctorActivity.this.finish();
                                            }
                                        }
                                    } else {
                                        // Status -2 shows the timeout dialog: its sure button
                                        // closes the form and its cancel button leaves it open.
                                        // Any other failure shows the server message in a dialog
                                        // that does not navigate, because goAsk is false.
                                        if (baoGao.getStatus() == -2) {
                                            AskDoctorTimeOutDialog mDialog = new AskDoctorTimeOutDialog(AskDoctorActivity.this);
                                            if (!TextUtils.isEmpty(baoGao.getMsg())) {
                                                mDialog.setContent(baoGao.getMsg());
                                            }
                                            mDialog.setOnClickListener(new AskDoctorTimeOutDialog.OnClickListener() {
                                                @Override
                                                public void sure() {
                                                    AskDoctorActivity.this.finish();
                                                }

                                                @Override
                                                public void cancel() {

                                                }
                                            });
                                            mDialog.show();
                                        } else {
                                            showAsk(baoGao.getMsg(), baoGao, false);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                    // Reply to checkCanAsk. Status 1 sends the question at once with the current
                    // text. Otherwise the message goes to showDelDialog, whose "去问医" button still
                    // lets the user submit. The message is null when no bean could be parsed.
                    case 10011: {
                        try {
                            resultData = "" + msg.obj;
                            resultData = ParserNetsData.parser(BaseActivity.context,
                                    resultData);
                            if (!TextUtils.isEmpty(resultData)) {
                                AskDoctorBean baoGao = ParserNetsData.fromJson(resultData,
                                        AskDoctorBean.class);
                                if (baoGao != null && baoGao.getStatus() == 1) {
                                    askDoctor(askDocContent.getText().toString());
                                } else {
                                    showDelDialog(baoGao == null ? null : baoGao.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    // AI submit reply. With status 1, data present and online 0, the result screen
                    // opens with "ai" set to true and the form closes. For other online values,
                    // JianHuState(2) is posted only on code 200, but the form closes either way.
                    case 10012: {
                        try {
                            resultData = "" + msg.obj;
                            resultData = ParserNetsData.parser(BaseActivity.context,
                                    resultData);
                            if (!TextUtils.isEmpty(resultData)) {
                                AskDoctorBean baoGao = ParserNetsData.fromJson(resultData,
                                        AskDoctorBean.class);
                                if (baoGao != null) {
                                    if (baoGao.getStatus() == 1 && baoGao.getData() != null) {
                                        if (baoGao.getData().getOnline() == 0) {
                                            Intent intent = new Intent(context, AskResultActivity.class);
                                            intent.putExtra("data", baoGao);
                                            intent.putExtra("ai", true);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            if (baoGao.getData().getCode() == 200) {
                                                EventBus.getDefault().post(new JianHuState(2));
                                            }
                                            finish();
                                        }
                                    } else {
                                        // On failure the message dialog opens first. Then status
                                        // -2 adds the timeout dialog on top of it, so two dialogs
                                        // show. Any other status shows a toast and closes the
                                        // form.
                                        showAsks(baoGao.getMsg());
                                        if (baoGao.getStatus() == -2) {
                                            AskDoctorTimeOutDialog mDialog = new AskDoctorTimeOutDialog(AskDoctorActivity.this);
                                            if (!TextUtils.isEmpty(baoGao.getMsg())) {
                                                mDialog.setContent(baoGao.getMsg());
                                            }
                                            mDialog.setOnClickListener(new AskDoctorTimeOutDialog.OnClickListener() {
                                                @Override
                                                public void sure() {
                                                    AskDoctorActivity.this.finish();
                                                }

                                                @Override
                                                public void cancel() {

                                                }
                                            });
                                            mDialog.show();
                                        } else {
                                            ToastUtil.show(context, baoGao.getMsg());
                                            finish();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    default:
                        break;
                }
            }
        };

    }

    /**
     * The whole AskDoctorBean travels as the "data" extra. The form finishes right after, so going
     * back from the result screen does not return to it.
     */
    private void goAskActivity(AskDoctorBean baoGao) {
        Intent intent = new Intent(context, AskResultActivity.class);
        intent.putExtra("data", baoGao);
        startActivity(intent);
        finish();
    }

    /**
     * Runs in this order: register the group listeners, fill the view lists, restore earlier
     * picks, set up the text fields, send the load request, and apply the default type.
     */
    @Override
    public void initData() {
        monitorGoal.setOnCheckedChangeListener(this);
        monitorMood.setOnCheckedChangeListener(this);
        monitorType.setOnCheckedChangeListener(this);

        // Views whose checked state is restored from the stored tags: the type, goal and mood
        // buttons.
        radioButtonList = new ArrayList<>();
        textViewList = new ArrayList<>();
        radioButtonList.add(rbAskDoc1);
        radioButtonList.add(rbPrint);
        radioButtonList.add(rbAskDoc2);
        radioButtonList.add(rbAskDoc3);
        radioButtonList.add(rbAskDoc5);
        radioButtonList.add(rbAskDoc6);
        radioButtonList.add(rbAskDocMoodHappy);
        radioButtonList.add(rbAskDocMoodNormal);
        radioButtonList.add(rbAskDocMoodSad);
        radioButtonList.add(rbAskDoc1);

        // The 17 risk chips, in order; they are restored through addItemToList so that riskList
        // and the highlight stay in step.
        textViewList.add(risk1);
        textViewList.add(risk2);
        textViewList.add(risk3);
        textViewList.add(risk4);
        textViewList.add(risk5);
        textViewList.add(risk6);
        textViewList.add(risk7);
        textViewList.add(risk8);
        textViewList.add(risk9);
        textViewList.add(risk10);
        textViewList.add(risk11);
        textViewList.add(risk12);
        textViewList.add(risk13);
        textViewList.add(risk14);
        textViewList.add(risk15);
        textViewList.add(risk16);
        textViewList.add(risk17);

        // aiViewList is filled only in AI mode, so in normal mode its restore loop runs zero
        // times. Each mode also reads its own preference key: "ASK_DOCTOR_AI_TAG" for AI mode and
        // "ASK_DOCTOR_TAG" for normal mode.
        aiViewList = new ArrayList<>();
        if (aiTag) {

            aiViewList.add(rbAskDocH1);
            aiViewList.add(rbAskDocH2);
            aiViewList.add(rbAskDocH3);
            aiViewList.add(rbAskDocH4);
            aiViewList.add(rbAskDocH5);
            aiViewList.add(rbAskDocH6);
            aiViewList.add(rbAskDocH7);
            aiViewList.add(rbAskDocH8);
            tags = SPUtils.getString(context, "ASK_DOCTOR_AI_TAG", "");
        } else {
            tags = SPUtils.getString(context, "ASK_DOCTOR_TAG", "");
        }
        // A view counts as picked when its label occurs anywhere in the stored string. Labels are
        // stored without separators, so a stored "AB" selects views labelled "A", "B" and "AB".
        if (!TextUtils.isEmpty(tags)) {
            for (int x = 0; x < radioButtonList.size(); x++) {
                if (tags.contains(radioButtonList.get(x).getText().toString())) {
                    radioButtonList.get(x).setChecked(true);
                } else {
                    radioButtonList.get(x).setChecked(false);
                }
            }
            // riskList and aiTagList start empty here, so each toggle call adds the label and
            // highlights the view rather than removing it.
            for (int i = 0; i < textViewList.size(); i++) {
                if (tags.contains(textViewList.get(i).getText().toString())) {
                    addItemToList(textViewList.get(i));
                }
            }
            for (int z = 0; z < aiViewList.size(); z++) {
                if (tags.contains(aiViewList.get(z).getText().toString())) {
                    addAiItemToList(aiViewList.get(z));
                }
            }
        }


        // The scrolling movement method lets long text scroll inside the field. The touch listener
        // asks the parent not to intercept, so drags scroll the field instead of an outer
        // container, and returning false leaves normal EditText touch handling in place.
        askDocContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        askDocContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // The watcher gets the limit 200, the content field and the word count view.
        askDocContent.addTextChangedListener(new MaxLengthWatcher(200, askDocContent, wordCountTv));
        askDocTel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Prefills the phone only from an 11-character stored value; the reply to getData may
        // overwrite it later.
        if (!SPUtils.getString(this, "jinjiphone", "").equals("") && SPUtils.getString(this, "jinjiphone", "").length() == 11) {
            askDocTel.setText(SPUtils.getString(this, "jinjiphone", ""));
        }
        askDocTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves only an 11-character number that passes CommonUtil.isMobileNO, so partial
                // typing never replaces the stored number.
                if (s.toString().length() == 11 && CommonUtil.isMobileNO(s.toString())) {
                    SPUtils.putString(AskDoctorActivity.this, "jinjiphone", s.toString());
                }
                // Hides the empty-phone hint as soon as any text is present; only checkData shows
                // it again.
                if (!TextUtils.isEmpty(String.valueOf(s))) {
                    telNullTv.setVisibility(View.GONE);
                }
            }
        });
        // The load request goes out before the type defaults below are applied; its reply arrives
        // later through handler case 1.
        getData();
        // The screen always opens on type 1: rbAskDoc1 is checked and highlighted, rbPrint is
        // greyed out, the goal area shows and the print tips stay hidden, whatever the restore
        // loop set for these two buttons.
        askType = 1;
        rbAskDoc1.setTextColor(getResources().getColor(R.color.pink_ask_doc));
        rbAskDoc1.setBackground(getResources().getDrawable(R.drawable.corner_background_pink_stroke_line));
        rbPrint.setTextColor(getResources().getColor(R.color.gray));
        rbPrint.setBackground(getResources().getDrawable(R.drawable.corner_background_black_stroke_line));
        laType.setVisibility(View.VISIBLE);
        tvPrintTips.setVisibility(View.GONE);
        rbAskDoc1.setChecked(true);
    }

    /**
     * Sends a GET with the stored userId and reply code 1. When offline it only shows a toast, so
     * the phone and service time keep their prefilled state.
     */
    private void getData() {
        if (NetsUtils.isNetWorkConnected(context)) {
            CustomProgress.show(context, "加载中...", false, null);
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
            params.put("userId", SPUtil.getUserId(this));
            NetsUtils.requestGet(context, params, Urls.ASK_DOC_LOAD_INFO,
                    handler, 1);
        } else {
            ToastUtil.show(context, getString(R.string.net_excep_txt));
        }
    }

    /**
     * For type 1, "intentions" is "日常监护-" followed by the label of the checked goal, e.g. a goal
     * labelled X gives "日常监护-X"; for type 2 it is empty. "risk" is left out when nothing is
     * selected. The tags are saved before the request is sent, so they are kept even if the submit
     * fails. The reply code is 10010.
     */
    private void askDoctor(String content) {
        if (NetsUtils.isNetWorkConnected(context)) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("question", content);
            params.put("intentions", askType == 1 ? "日常监护-" + selectGoalBtn() : "");
            params.put("mood", selectMoodBtn());
            params.put("linkManMobile", askDocTel.getText().toString());
            params.put("inside", inside_value);
            params.put("type", "" + askType);
            params.put("adviceId", jianceId);
            if (riskList != null && riskList.size() > 0) {
                params.put("risk", riskList.toString().substring(1, riskList.toString().length() - 1));
            }
            SPUtils.putString(context, "ASK_DOCTOR_TAG", getAskDoctorTags());
            NetsUtils.requestPost(context, params, Urls.NEW_ASK_DOC,
                    handler, 10010);
        } else {
            ToastUtil.show(this, getString(R.string.net_excep_txt));
        }
    }

    /**
     * Unlike askDoctor, this sends no type, intentions or mood, and adds "readme" from aiTagList.
     * The request goes through requestPostPhp with reply code 10012.
     */
    private void aiAskDoctor(String content) {
        if (NetsUtils.isNetWorkConnected(context)) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("question", content);
            params.put("linkManMobile", askDocTel.getText().toString());
            params.put("inside", inside_value);
            params.put("adviceId", jianceId);
            if (riskList != null && riskList.size() > 0) {
                params.put("risk", riskList.toString().substring(1, riskList.toString().length() - 1));
            }
            if (aiTagList != null && aiTagList.size() > 0) {
                params.put("readme", aiTagList.toString().substring(1, aiTagList.toString().length() - 1));
            }
            // The signature is computed over the map as it stands at this point, so any field put
            // after this line would not be covered by it.
            params.put("sign", WTXUtils.getSignUpPhp(params));
            SPUtils.putString(context, "ASK_DOCTOR_AI_TAG", getAskDoctorTags());
            NetsUtils.requestPostPhp(context, params, Urls.PHP + "/advice_ai_judgment",
                    handler, 10012);
        } else {
            ToastUtil.show(this, getString(R.string.net_excep_txt));
        }
    }

    /**
     * The mood value sent comes from here and does not depend on which mood button is checked.
     */
    private String selectMoodBtn() {
        return "一般";
    }

    /**
     * Joins the labels without separators, risk labels first and then AI labels in AI mode, e.g.
     * ["A", "B"] and ["C"] give "ABC". initData reads this string back with contains.
     */
    private String getAskDoctorTags() {
        StringBuilder tags = new StringBuilder();
        for (String tag : riskList) {
            tags.append(tag);
        }
        if (aiTag) {
            for (String tag : aiTagList) {
                tags.append(tag);
            }
        }
        return tags.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reports only the first failing check. Empty content gives a toast, an empty phone shows the
     * inline hint instead of a toast, and a phone that fails CommonUtil.isMobileNO gives a toast.
     */
    private boolean checkData() {
        if (TextUtils.isEmpty(askDocContent.getText().toString())) {
            ToastUtil.show(this, "请输入具体的问医描述");
            return false;
        } else if (TextUtils.isEmpty(askDocTel.getText().toString())) {
            telNullTv.setVisibility(View.VISIBLE);
            return false;
        } else {
            telNullTv.setVisibility(View.GONE);
        }
        if (!CommonUtil.isMobileNO(askDocTel.getText().toString())) {
            ToastUtil.show(this, "请输入正确的联系方式");
            return false;
        }
        return true;
    }

    @Override
    public void onCheckedChanged(MultiRadioGroup group, int checkedId) {
        // For the goal group, all four goal buttons are greyed first and then only the checked one
        // is highlighted; the value sent is read later through selectGoalBtn.
        if (group.getId() == R.id.monitor_goal) {
            resetColor();
            if (checkedId == R.id.rb_ask_doc_2) {
                rbAskDoc2.setTextColor(getResources().getColor(R.color.pink_ask_doc));
                rbAskDoc2.setBackground(getResources().getDrawable(R.drawable.corner_background_pink_stroke_line));
            } else if (checkedId == R.id.rb_ask_doc_3) {
                rbAskDoc3.setTextColor(getResources().getColor(R.color.pink_ask_doc));
                rbAskDoc3.setBackground(getResources().getDrawable(R.drawable.corner_background_pink_stroke_line));
            } else if (checkedId == R.id.rb_ask_doc_5) {
                rbAskDoc5.setTextColor(getResources().getColor(R.color.pink_ask_doc));
                rbAskDoc5.setBackground(getResources().getDrawable(R.drawable.corner_background_pink_stroke_line));
            } else if (checkedId == R.id.rb_ask_doc_6) {
                rbAskDoc6.setTextColor(getResources().getColor(R.color.pink_ask_doc));
                rbAskDoc6.setBackground(getResources().getDrawable(R.drawable.corner_background_pink_stroke_line));
            }
            selectGoalBtn();
        } else if (group.getId() == R.id.monitor_mood) {
            resetMoodColor();
            if (checkedId == R.id.rb_ask_doc_mood_happy) {
                rbAskDocMoodHappy.setTextColor(getResources().getColor(R.color.pink_ask_doc));
                rbAskDocMoodHappy.setBackground(getResources().getDrawable(R.drawable.corner_background_pink_stroke_line));
            } else if (checkedId == R.id.rb_ask_doc_mood_normal) {
                rbAskDocMoodNormal.setTextColor(getResources().getColor(R.color.pink_ask_doc));
                rbAskDocMoodNormal.setBackground(getResources().getDrawable(R.drawable.corner_background_pink_stroke_line));
            } else if (checkedId == R.id.rb_ask_doc_mood_sad) {
                rbAskDocMoodSad.setTextColor(getResources().getColor(R.color.pink_ask_doc));
                rbAskDocMoodSad.setBackground(getResources().getDrawable(R.drawable.corner_background_pink_stroke_line));
            }
            selectMoodBtn();
        } else if (group.getId() == R.id.monitor_type) {
            if (checkedId == R.id.rb_ask_doc_1) {
                askType = 1;
                rbAskDoc1.setTextColor(getResources().getColor(R.color.pink_ask_doc));
                rbAskDoc1.setBackground(getResources().getDrawable(R.drawable.corner_background_pink_stroke_line));
                rbPrint.setTextColor(getResources().getColor(R.color.gray));
                rbPrint.setBackground(getResources().getDrawable(R.drawable.corner_background_black_stroke_line));
                laType.setVisibility(View.VISIBLE);
                tvPrintTips.setVisibility(View.GONE);
            } else if (checkedId == R.id.rb_print) {
                askType = 2;
                rbPrint.setTextColor(getResources().getColor(R.color.pink_ask_doc));
                rbPrint.setBackground(getResources().getDrawable(R.drawable.corner_background_pink_stroke_line));
                rbAskDoc1.setTextColor(getResources().getColor(R.color.gray));
                rbAskDoc1.setBackground(getResources().getDrawable(R.drawable.corner_background_black_stroke_line));
                laType.setVisibility(View.GONE);
                tvPrintTips.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Greys the three mood buttons back to their unselected style.
     */
    private void resetMoodColor() {
        rbAskDocMoodHappy.setTextColor(getResources().getColor(R.color.gray));
        rbAskDocMoodNormal.setTextColor(getResources().getColor(R.color.gray));
        rbAskDocMoodSad.setTextColor(getResources().getColor(R.color.gray));
        rbAskDocMoodHappy.setBackground(getResources().getDrawable(R.drawable.corner_background_black_stroke_line));
        rbAskDocMoodNormal.setBackground(getResources().getDrawable(R.drawable.corner_background_black_stroke_line));
        rbAskDocMoodSad.setBackground(getResources().getDrawable(R.drawable.corner_background_black_stroke_line));
    }

    /**
     * Greys the four goal buttons back to their unselected style.
     */
    private void resetColor() {
        rbAskDoc2.setTextColor(getResources().getColor(R.color.gray));
        rbAskDoc3.setTextColor(getResources().getColor(R.color.gray));
        rbAskDoc5.setTextColor(getResources().getColor(R.color.gray));
        rbAskDoc6.setTextColor(getResources().getColor(R.color.gray));
        rbAskDoc2.setBackground(getResources().getDrawable(R.drawable.corner_background_black_stroke_line));
        rbAskDoc3.setBackground(getResources().getDrawable(R.drawable.corner_background_black_stroke_line));
        rbAskDoc5.setBackground(getResources().getDrawable(R.drawable.corner_background_black_stroke_line));
        rbAskDoc6.setBackground(getResources().getDrawable(R.drawable.corner_background_black_stroke_line));
    }

    /**
     * Handles the contact picker started by the permission listener. requestCode is not checked,
     * so any RESULT_OK result is read as a contact pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            ContentResolver contentResolver = getContentResolver();
            // 拿到联系人
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            // Returns when the chosen contact row cannot be read.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String contactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            // 拿到号码
            Cursor phone = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
                            + contactId, null, null);
            if (phone == null) {
                return;
            }
            // Each number is written to the field in turn with its spaces removed, e.g. "138 0000
            // 0000" becomes "13800000000". The field therefore ends up holding the contact's last
            // number, and "jinjiphone" holds the last valid one.
            while (phone.moveToNext()) {
                String usernumber = phone
                        .getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                askDocTel.setText(usernumber.replace(" ", ""));
                if (CommonUtil.isMobileNO(askDocTel.getText().toString())) {
                    SPUtils.putString(this, "jinjiphone", askDocTel.getText().toString());
                }
            }
            phone.close();
        }
    }

    /**
     * Returns the label of the checked goal button. When no view has the checked id, findViewById
     * gives null and the result is an empty string, which onClick treats as no goal chosen.
     */
    private String selectGoalBtn() {
        int id = monitorGoal.getCheckedRadioButtonId();
        RadioButton rb = (RadioButton) findViewById(id);
        if (rb != null) {
            return rb.getText().toString();
        }
        return "";
    }

    /**
     * Binds the views and registers this activity as click listener on the phone icon, the submit
     * button, the back view, the 17 risk chips and the 8 AI buttons.
     */
    private void findView() {
        iv_to_get_tel = (ImageView) findViewById(R.id.iv_to_get_tel);
        iv_to_get_tel.setOnClickListener(this);
        bt_ask_doc = (Button) findViewById(R.id.bt_ask_doc);
        bt_ask_doc.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        rbAskDoc1 = (RadioButton) findViewById(R.id.rb_ask_doc_1);
        rbAskDoc2 = (RadioButton) findViewById(R.id.rb_ask_doc_2);
        rbAskDoc3 = (RadioButton) findViewById(R.id.rb_ask_doc_3);
        rbAskDoc5 = (RadioButton) findViewById(R.id.rb_ask_doc_5);
        rbAskDoc6 = (RadioButton) findViewById(R.id.rb_ask_doc_6);
        rbAskDocMoodHappy = (RadioButton) findViewById(R.id.rb_ask_doc_mood_happy);
        rbAskDocMoodNormal = (RadioButton) findViewById(R.id.rb_ask_doc_mood_normal);
        rbAskDocMoodSad = (RadioButton) findViewById(R.id.rb_ask_doc_mood_sad);
        askDocContent = (EditText) findViewById(R.id.ask_doc_content);
        askDocTel = (EditText) findViewById(R.id.ask_doc_tel);
        askDocTimeContent = (TextView) findViewById(R.id.ask_doc_time_content);
        askDocTime = (TextView) findViewById(R.id.ask_doc_time);
        askDocTimeContentSec = (TextView) findViewById(R.id.ask_doc_time_content_sec);
        back = (RelativeLayout) findViewById(R.id.back_one);
        back.setOnClickListener(this);
        textView18 = (TextView) findViewById(R.id.textView18);
        monitorGoal = (MultiRadioGroup) findViewById(R.id.monitor_goal);
        monitorMood = (MultiRadioGroup) findViewById(R.id.monitor_mood);
        wordCountTv = (TextView) findViewById(R.id.word_count);
        telNullTv = (TextView) findViewById(R.id.tv_tel_null_text);
        service_layout = (LinearLayout) findViewById(R.id.service_layout);
        risk1 = (TextView) findViewById(R.id.risk_1);
        risk1.setOnClickListener(this);
        risk2 = (TextView) findViewById(R.id.risk_2);
        risk2.setOnClickListener(this);
        risk3 = (TextView) findViewById(R.id.risk_3);
        risk3.setOnClickListener(this);
        risk4 = (TextView) findViewById(R.id.risk_4);
        risk4.setOnClickListener(this);
        risk5 = (TextView) findViewById(R.id.risk_5);
        risk5.setOnClickListener(this);
        risk6 = (TextView) findViewById(R.id.risk_6);
        risk6.setOnClickListener(this);
        risk7 = (TextView) findViewById(R.id.risk_7);
        risk7.setOnClickListener(this);
        risk8 = (TextView) findViewById(R.id.risk_8);
        risk8.setOnClickListener(this);
        risk9 = (TextView) findViewById(R.id.risk_9);
        risk9.setOnClickListener(this);
        risk10 = (TextView) findViewById(R.id.risk_10);
        risk10.setOnClickListener(this);
        risk11 = (TextView) findViewById(R.id.risk_11);
        risk11.setOnClickListener(this);
        risk12 = (TextView) findViewById(R.id.risk_12);
        risk12.setOnClickListener(this);
        risk13 = (TextView) findViewById(R.id.risk_13);
        risk13.setOnClickListener(this);
        risk14 = (TextView) findViewById(R.id.risk_14);
        risk14.setOnClickListener(this);
        risk15 = (TextView) findViewById(R.id.risk_15);
        risk15.setOnClickListener(this);
        risk16 = (TextView) findViewById(R.id.risk_16);
        risk16.setOnClickListener(this);
        risk17 = (TextView) findViewById(R.id.risk_17);
        risk17.setOnClickListener(this);
        tvPrintTips = (TextView) findViewById(R.id.tv_print_tips);
        laType = (LinearLayout) findViewById(R.id.la_type);
        rbPrint = (RadioButton) findViewById(R.id.rb_print);
        monitorType = (MultiRadioGroup) findViewById(R.id.monitor_type);
        laNormal = (LinearLayout) findViewById(R.id.la_normal);

        rbAskDocH1 = (RadioButton) findViewById(R.id.rb_ask_doc_h1);
        rbAskDocH1.setOnClickListener(this);
        rbAskDocH2 = (RadioButton) findViewById(R.id.rb_ask_doc_h2);
        rbAskDocH2.setOnClickListener(this);
        rbAskDocH3 = (RadioButton) findViewById(R.id.rb_ask_doc_h3);
        rbAskDocH3.setOnClickListener(this);
        rbAskDocH4 = (RadioButton) findViewById(R.id.rb_ask_doc_h4);
        rbAskDocH4.setOnClickListener(this);
        rbAskDocH5 = (RadioButton) findViewById(R.id.rb_ask_doc_h5);
        rbAskDocH5.setOnClickListener(this);
        rbAskDocH6 = (RadioButton) findViewById(R.id.rb_ask_doc_h6);
        rbAskDocH6.setOnClickListener(this);
        rbAskDocH7 = (RadioButton) findViewById(R.id.rb_ask_doc_h7);
        rbAskDocH7.setOnClickListener(this);
        rbAskDocH8 = (RadioButton) findViewById(R.id.rb_ask_doc_h8);
        rbAskDocH8.setOnClickListener(this);
        laHainan = (LinearLayout) findViewById(R.id.la_hainan);
    }

    /**
     * super is not called. In AI mode the back key therefore does nothing, and in normal mode it
     * just finishes.
     */
    @Override
    public void onBackPressed() {
        if (!aiTag) {
            finish();
        }
    }

    /**
     * Pre-check for the normal path only: it posts adviceId, and the reply code 10011 decides
     * whether askDoctor runs.
     */
    private void checkCanAsk() {
        if (NetsUtils.isNetWorkConnected(context)) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("adviceId", jianceId);
            NetsUtils.requestPost(context, params, Urls.URL_NEW_ASk + "/app/advice/askDoctor/check",
                    handler, 10011);
        } else {
            ToastUtil.show(this, getString(R.string.net_excep_txt));
        }
    }

    private List<TextView> aiViewList;

    /**
     * Toggles by label text. A label already in riskList is removed and its view greyed; otherwise
     * it is added and highlighted. Two views with the same text would share one entry.
     */
    private void addItemToList(TextView textView) {
        if (textView != null) {
            if (riskList != null) {
                String contentText = textView.getText().toString();

                if (riskList.contains(contentText)) {

                    riskList.remove(contentText);
                    clearTv(textView);

                } else {
                    riskList.add(contentText);
                    addTv(textView);
                }
            }
        }
    }

    /**
     * The same toggle as addItemToList, applied to aiTagList for the AI buttons.
     */
    private void addAiItemToList(TextView textView) {
        if (textView != null) {
            if (aiTagList != null) {
                String contentText = textView.getText().toString();

                if (aiTagList.contains(contentText)) {

                    aiTagList.remove(contentText);
                    clearTv(textView);

                } else {
                    aiTagList.add(contentText);
                    addTv(textView);
                }
            }
        }
    }

    /**
     * Applies the selected style: pink text and pink outline.
     */
    private void addTv(TextView tv) {
        tv.setTextColor(getResources().getColor(R.color.pink_ask_doc));
        tv.setBackground(getResources().getDrawable(R.drawable.corner_background_pink_stroke_line));
    }

    /**
     * Applies the unselected style: grey text and dark outline.
     */
    private void clearTv(TextView tv) {
        tv.setTextColor(getResources().getColor(R.color.gray));
        tv.setBackground(getResources().getDrawable(R.drawable.corner_background_black_stroke_line));
    }

    /**
     * Reuses the single dialog field: it cancels the dialog if it is showing, creates it only
     * once, and replaces its content on each call. The positive button only closes it; the
     * negative button, relabelled "去问医", closes it and submits anyway.
     */
    private void showDelDialog(String msg) {
        LayoutInflater inflater;
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
        if (dialog == null) {
            dialog = new Dialog(this, R.style.Dialog);
        }
        inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_delete, null);
        TextView content = (TextView) layout
                .findViewById(R.id.content);
        TextView qxBtn = (TextView) layout
                .findViewById(R.id.negativeButton);
        qxBtn.setText("去问医");
        View okBtn = layout
                .findViewById(R.id.positiveButton);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        qxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                askDoctor(askDocContent.getText().toString());
            }
        });

        content.setText(msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each risk chip toggles its own entry in riskList.
        if (id == R.id.risk_1) {
            addItemToList(risk1);
        } else if (id == R.id.risk_2) {
            addItemToList(risk2);
        } else if (id == R.id.risk_3) {
            addItemToList(risk3);
        } else if (id == R.id.risk_4) {
            addItemToList(risk4);
        } else if (id == R.id.risk_5) {
            addItemToList(risk5);
        } else if (id == R.id.risk_6) {
            addItemToList(risk6);
        } else if (id == R.id.risk_7) {
            addItemToList(risk7);
        } else if (id == R.id.risk_8) {
            addItemToList(risk8);
        } else if (id == R.id.risk_9) {
            addItemToList(risk9);
        } else if (id == R.id.risk_10) {
            addItemToList(risk10);
        } else if (id == R.id.risk_11) {
            addItemToList(risk11);
        } else if (id == R.id.risk_12) {
            addItemToList(risk12);
        } else if (id == R.id.risk_13) {
            addItemToList(risk13);
        } else if (id == R.id.risk_14) {
            addItemToList(risk14);
        } else if (id == R.id.risk_15) {
            addItemToList(risk15);
        } else if (id == R.id.risk_16) {
            addItemToList(risk16);
        } else if (id == R.id.risk_17) {
            addItemToList(risk17);
        } else if (id == R.id.rb_ask_doc_h1 || id == R.id.rb_ask_doc_h2 || id == R.id.rb_ask_doc_h3
                || id == R.id.rb_ask_doc_h4 || id == R.id.rb_ask_doc_h5 || id == R.id.rb_ask_doc_h6
                || id == R.id.rb_ask_doc_h7 || id == R.id.rb_ask_doc_h8) {
            addAiItemToList((TextView) v);
        } else if (id == R.id.back_one) {
            finish();
        } else if (id == R.id.bt_ask_doc) {
            // The AI submit needs checkData to pass and at least one AI tag; it skips the
            // pre-check.
            if (aiTag) {
                if (checkData()) {
                    if (aiTagList.size() == 0) {
                        ToastUtil.show(this, "请选择孕妇主诉");
                        return;
                    } else {
                        aiAskDoctor(askDocContent.getText().toString());
                    }
                }
            } else {
                // The normal submit needs one of the two type buttons checked; only type 1 also
                // needs a goal. After checkData passes, it goes through checkCanAsk rather than
                // posting directly.
                if (rbAskDoc1.isChecked() || rbPrint.isChecked()) {
                    if (askType == 1) {
                        if (TextUtils.isEmpty(selectGoalBtn())) {
                            ToastUtil.show(this, "请选择“此时您的状态”");
                            return;
                        }
                    }
                } else {
                    ToastUtil.show(this, "请选择监护目的");
                    return;
                }

                if (TextUtils.isEmpty(selectMoodBtn())) {
                    ToastUtil.show(this, "请选择监护心情");
                    return;
                }
                if (checkData()) {
                    checkCanAsk();
                }
            }
            // Reached only when no early return fired: either after a failed checkData or after a
            // request was sent. It hides the keyboard from whichever view has focus.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } else if (id == R.id.iv_to_get_tel) {
            checkPermissions();
        }

    }

    /**
     * Only contact read access is requested, for the picker opened by the phone icon.
     */
    private String[] mPermissionList = {
            Manifest.permission.READ_CONTACTS,
    };

    /**
     * Starts the AndPermission request with request code 200; the result goes to listener.
     */
    private void checkPermissions() {
        AndPermission.with(this).requestCode(200).permission(mPermissionList).callback(listener).start();
    }

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {

            // Checks the permission state again. If access is granted, it opens the contact picker
            // with request code 0, whose result lands in onActivityResult; otherwise it shows the
            // settings dialog.
            if (AndPermission.hasPermission(AskDoctorActivity.this, mPermissionList)) {
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 0);
            } else {
                AndPermission.defaultSettingDialog(AskDoctorActivity.this, requestCode).show();
            }

        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // A denial also leads to the settings dialog, always with request code 200.
            AndPermission.defaultSettingDialog(AskDoctorActivity.this, 200).show();
        }
    };


    /**
     * Shows the message with one button that closes the dialog and, when goAsk is true, first
     * opens the result screen, which also finishes this form.
     */
    private void showAsk(String message, AskDoctorBean baoGao, boolean goAsk) {
        LayoutInflater in = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final MyCustorDialog resultDialog = new MyCustorDialog(
                this, R.style.Dialog);
        View view = in.inflate(R.layout.dialog_msg, null);
        TextView tv_title = (TextView) view
                .findViewById(R.id.tv_title);

        TextView tv_pay = (TextView) view
                .findViewById(R.id.tv_pay);

        tv_title.setText(message);

        resultDialog.addContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tv_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (goAsk) {
                    goAskActivity(baoGao);
                }

                resultDialog.dismiss();

            }
        });

        resultDialog.setCancelable(false);

        resultDialog.setContentView(view);
        resultDialog.setCanceledOnTouchOutside(true);

        resultDialog.show();
    }

    /**
     * Same dialog as showAsk, but the button only closes it and never navigates.
     */
    private void showAsks(String message) {
        LayoutInflater in = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final MyCustorDialog resultDialog = new MyCustorDialog(
                this, R.style.Dialog);
        View view = in.inflate(R.layout.dialog_msg, null);
        TextView tv_title = (TextView) view
                .findViewById(R.id.tv_title);

        TextView tv_pay = (TextView) view
                .findViewById(R.id.tv_pay);

        tv_title.setText(message);

        resultDialog.addContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tv_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                resultDialog.dismiss();

            }
        });

        resultDialog.setCancelable(false);

        resultDialog.setContentView(view);
        resultDialog.setCanceledOnTouchOutside(true);

        resultDialog.show();
    }

}
