/*
 * Replays one saved fetal monitoring record and uploads it. The record's JSON is turned into
 * per-sample heart-rate, contraction and movement lists, drawn on two curve views inside scroll
 * views, and played back by a countdown timer that advances a sample index each interval while the
 * record's sound file plays from the matching offset. Dragging either scroll view pauses the timer
 * and, on release, restarts it at an offset shifted by the dragged distance; the two views mirror
 * each other's scroll. Uploads go out as requests whose replies come back on one Handler keyed by
 * message code, and the isAll flag, set before uploadData, decides whether a successful data
 * upload continues with the sound upload or jumps to the cloud details screen.
 */
package com.obnovio.sdk.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cwkj.bluetooth.data.ByteEntity;
import cn.cwkj.bluetooth.utils.ToastUtils;

import com.google.gson.Gson;
import com.obnovio.sdk.R;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.db.RecordDao;
import com.obnovio.sdk.db.TutelagePackageData;
import com.obnovio.sdk.db.bean.Record;
import com.obnovio.sdk.model.AskDoctorResp;
import com.obnovio.sdk.model.MonitorStateEvent;
import com.obnovio.sdk.model.ResponseBean;
import com.obnovio.sdk.model.UploadTimeBean;
import com.obnovio.sdk.net.GZIP;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.ParserNetsData;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.net.model.TestModel;
import com.obnovio.sdk.utils.DateTimeTool;
import com.obnovio.sdk.utils.DateUtils;
import com.obnovio.sdk.utils.ExpendableCountDownTimer;
import com.obnovio.sdk.utils.JianhuDataUtils;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.SPUtils;
import com.obnovio.sdk.utils.ToastUtil;
import com.obnovio.sdk.utils.WTXUtils;
import com.obnovio.sdk.utils.floatwindow.MyWindowManager;
import com.obnovio.sdk.view.CurveHorizontalScrollView;
import com.obnovio.sdk.view.CurveMonitorPlayView;
import com.obnovio.sdk.view.dialog.CustomDialog;
import com.obnovio.sdk.view.dialog.UploadDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocationDetailsActivity extends BaseActivity implements View.OnClickListener, CurveHorizontalScrollView.ScrollViewListener {
    CustomDialog customDialog;
    RelativeLayout rlback;
    private CurveMonitorPlayView cmdv, cmdv_toco;
    private TextView tv_taixin, tv_toco, contentTv, tv_time, tv_heart, tv_status;
    private CurveHorizontalScrollView bhs, bhs_toco;
    /**
     * Sample lists read by onTick at the playback index; they are filled only in initAllPoints,
     * because initData declares locals with the same names that shadow these fields.
     */
    List<Integer> fhrs = new ArrayList<>();
    List<Integer> tocos = new ArrayList<>();
    List<Integer> taidongs = new ArrayList<>();
    /**
     * One ByteEntity per sample index, built in initData from the four parallel lists of the
     * parsed record.
     */
    private ArrayList<ByteEntity> list;
    private static int minute = 20;
    private int width, monitorLong;
    /**
     * Result of the last drag: diffTime is what reconvertXDiff returned for the scroll distance,
     * and newOffset is the timer offset the drag restarts from.
     */
    private float diffTime;
    /**
     * pausedTime is the timer's consumed time saved on pause or drag, passed to startAt on resume,
     * and set back to 0 when playback finishes or restarts.
     */
    private long newOffset, pausedTime;
    /**
     * Toggled by the play button and forced by the drag listeners; it decides whether a play click
     * pauses or resumes.
     */
    private boolean playing;
    private ImageView iv_play, iv_again, iv_pause, iv_upload, iv_status, iv_heart;
    private FrameLayout.LayoutParams layoutParams, layoutParams_toco;
    private LinearLayout jindu, jindu_toco;
    private TextView taiyinTv;
    private String soundPath, post_date_time, jianceId;
    MediaPlayer mediaPlayer;
    private ExpendableCountDownTimer countDownTimer;
    private RelativeLayout rl_taiyin, rl_askDoc;
    private RecordDao recordDao;
    /**
     * When true, a successful data upload (code 0) goes on to uploadTaiyin; when false, it opens
     * the cloud details screen instead. autoUpload and the "voice and data" dialog choice set it
     * true, the "data only" choice sets it false.
     */
    private boolean isAll = true;
    private TutelagePackageData tutelagePackageData;
    private Record record;
    /**
     * Normal heart-rate band, used both as the shaded band of the curves and as the green/red
     * threshold for the live readout in onTick.
     */
    private int minFHR = 110, maxFHR = 160;

    @Override
    public void setMyContentView() {
        context = this;
        setContentView(R.layout.activity_location_details);

        rlback = (RelativeLayout) findViewById(R.id.rl_back_location);

        rlback.setOnClickListener(this);

        // The launching Intent must carry a Record under "Record"; initData dereferences it
        // without a null check.
        record = (Record) getIntent().getSerializableExtra("Record");
        bhs = (CurveHorizontalScrollView) findViewById(R.id.bhs);
        cmdv = (CurveMonitorPlayView) findViewById(R.id.cmdv);
        bhs_toco = (CurveHorizontalScrollView) findViewById(R.id.bhs_toco);
        cmdv_toco = (CurveMonitorPlayView) findViewById(R.id.cmdv_toco);

        tv_taixin = (TextView) findViewById(R.id.tv_taixin);
        iv_heart = (ImageView) findViewById(R.id.iv_heart);
        tv_heart = (TextView) findViewById(R.id.tv_heart);

        tv_toco = (TextView) findViewById(R.id.tv_toco);

        jindu = (LinearLayout) findViewById(R.id.jindu);
        jindu_toco = (LinearLayout) findViewById(R.id.jindu_toco);

        contentTv = (TextView) findViewById(R.id.tv_status);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        iv_pause = (ImageView) findViewById(R.id.iv_pause);
        iv_again = (ImageView) findViewById(R.id.iv_again);
        rl_taiyin = (RelativeLayout) findViewById(R.id.rl_taiyin);

        iv_upload = (ImageView) findViewById(R.id.iv_upload);
        taiyinTv = (TextView) findViewById(R.id.tv_taiyin);

        tv_status = (TextView) findViewById(R.id.tv_status);
        iv_status = (ImageView) findViewById(R.id.iv_status);
        rl_askDoc = (RelativeLayout) findViewById(R.id.rl_ask_doc);
        //播放暂停及监听
        iv_play.setOnClickListener(this);
        iv_pause.setOnClickListener(this);
        iv_upload.setOnClickListener(this);
        taiyinTv.setOnClickListener(this);
        iv_again.setOnClickListener(this);
        iv_status.setOnClickListener(this);
        tv_status.setOnClickListener(this);
        // The tip banner is only hidden by its close button; nothing else here shows or hides it.
        tipLayout = (RelativeLayout) findViewById(R.id.tip_layout);
        tipClose = (ImageView) findViewById(R.id.tip_close);
        tipClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipLayout.setVisibility(View.GONE);
            }
        });
    }

    RelativeLayout tipLayout;
    ImageView tipClose;

    @Override
    public void initHandler() {
        // Reply codes: 0 is the data upload, 1 the sound upload, 2 a create-result reply that may
        // open cloud details, 1001 the server time, and 10012 is only logged.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // With isAll true the progress dialog stays open so uploadTaiyin can change
                    // its text and keep it shown through the second request; otherwise it is
                    // dismissed as soon as the reply arrives.
                    case 0:
                        if (!isAll) {
                            if (customDialog != null) {
                                customDialog.dismiss();
                            }
                        }
                        try {
                            String resp = msg.obj + "";
                            String data = ParserNetsData.parser(context, resp);
                            if (!TextUtils.isEmpty(data)) {
                                ResponseBean bean = ParserNetsData.fromJson(data, ResponseBean.class);
                                // On status 1, bean.data becomes jianceId, which the sound upload,
                                // the reply screen and cloud details all send; the local row is
                                // marked with "1" plus the sound path and that id.
                                if (bean.status == 1) {
                                    jianceId = bean.data;
                                    recordDao.updateStatusData(record.getLocalrecordid(), "1",
                                            record.getSoundPath(), jianceId);
                                    //存成功,从服务器获取当前最新的时间
                                    getCurrenttime();
                                    // Data-only upload: confirm, then open cloud details when
                                    // online, or fall back to setExceptionState when offline.
                                    if (!isAll) {
                                        ToastUtil.show(context, "监护数据上传成功");
                                        if (NetsUtils.isNetWorkConnected(context)) {
                                            gotoCloudDetails();
                                        } else {
                                            setExceptionState();
                                        }
                                    } else {
                                        if (NetsUtils.isNetWorkConnected(context)) {
                                            uploadTaiyin();
                                        } else {
                                            if (customDialog != null) {
                                                customDialog.dismiss();
                                            }
                                        }
                                    }
                                } else {
                                    // A non-success status or an empty parsed reply puts the
                                    // buttons back to their pre-upload state and shows the server
                                    // message or the network error text.
                                    toDefaultMonitorstate();
                                    ToastUtil.show(context, bean.msg);
                                    customDialog.dismiss();
                                }
                            } else {
                                toDefaultMonitorstate();
                                ToastUtil.show(context, getString(R.string.net_excep_txt));
                                customDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            toDefaultMonitorstate();
                            customDialog.dismiss();
                        }
                        break;
                    // Sound upload reply. The dialog is closed first whatever the outcome; on
                    // success the row is marked with the sound flag "1" for the current jianceId.
                    case 1:
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                        try {
                            String resp = msg.obj + "";
                            String data = ParserNetsData.parser(context, resp);
                            if (!TextUtils.isEmpty(data)) {
                                TestModel response = ParserNetsData.fromJson(data, TestModel.class);
                                if (response.getStatus() == 1) {
                                    recordDao.updateStatusTaiyin(jianceId, "1");
                                    if (NetsUtils.isNetWorkConnected(context)) {
                                        // When getMonitorLocation is true the screen stays here
                                        // and shows the waiting state; otherwise it moves on to
                                        // cloud details.
                                        if (SPUtil.getMonitorLocation(LocationDetailsActivity.this)) {
                                            rl_taiyin.setVisibility(View.GONE);
                                            rl_askDoc.setVisibility(View.VISIBLE);
                                            iv_status.setImageResource(R.mipmap.wait_reply);
                                            tv_status.setText("等待回复");
                                        } else {
                                            gotoCloudDetails();
                                        }
                                    } else {
                                        rl_taiyin.setVisibility(View.GONE);
                                        rl_askDoc.setVisibility(View.VISIBLE);
                                        ToastUtils.showShort(LocationDetailsActivity.this, getString(R.string.net_excep_txt));
                                    }
                                } else {
                                    toTaiyinDefault();
                                }
                            } else {
                                toTaiyinDefault();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            String resp = msg.obj + "";
                            String data = ParserNetsData.parser(context, resp);
                            if (!TextUtils.isEmpty(data)) {
                                AskDoctorResp createResult = ParserNetsData.fromJson(data, AskDoctorResp.class);
                                if (createResult.getStatus() == 1) {
                                    gotoCloudDetails();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    // The value stored here is used as post_date_time. Any failure falls back to
                    // device time in whole seconds, for example 5500 ms gives "5".
                    case 1001:
                        String rest = msg.obj + "";
                        String result2 = ParserNetsData.parser(context, rest);
                        if (!TextUtils.isEmpty(result2)) {
                            UploadTimeBean bean = ParserNetsData.fromJson(result2, UploadTimeBean.class);
                            if (null != bean && bean.getStatus() == 1) {
                                post_date_time = bean.getTimes();
                            } else {
                                post_date_time = String.valueOf(System.currentTimeMillis() / 1000);
                            }
                        } else {
                            post_date_time = String.valueOf(System.currentTimeMillis() / 1000);
                        }
                        break;
                    // Reply is only parsed and logged; nothing on screen changes.
                    case 10012:
                        String rest3 = msg.obj + "";
                        String result3 = ParserNetsData.parser(context, rest3);
                        Log.e("TAG", "handleMessage: " + result3);
                        break;
                }
            }
        };
    }

    /**
     * Restores the state before any upload: the status label and icon read "upload heart data",
     * the sound upload row shows and the ask-doctor row hides.
     */
    private void toDefaultMonitorstate() {
        tv_status.setText("上传胎心");
        iv_status.setImageResource(R.mipmap.btn_uploads);
        rl_taiyin.setVisibility(View.VISIBLE);
        rl_askDoc.setVisibility(View.GONE);
    }

    /**
     * Shown after a failed sound upload: both rows are visible and the upload button reads "upload
     * sound" again. The status row shows "awaiting reply" when getMonitorLocation is true, or "ask
     * doctor" otherwise.
     */
    private void toTaiyinDefault() {
        if (SPUtil.getMonitorLocation(LocationDetailsActivity.this)) {
            taiyinTv.setText("上传胎音");
            iv_upload.setImageResource(R.mipmap.btn_uploads);
            tv_status.setText("等待回复");
            iv_status.setImageResource(R.mipmap.wait_reply);
            rl_taiyin.setVisibility(View.VISIBLE);
            rl_askDoc.setVisibility(View.VISIBLE);
        } else {
            taiyinTv.setText("上传胎音");
            iv_upload.setImageResource(R.mipmap.btn_uploads);
            tv_status.setText("问医生");
            iv_status.setImageResource(R.mipmap.ask_doctor);
            rl_taiyin.setVisibility(View.VISIBLE);
            rl_askDoc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used when the data upload succeeded but the network is gone: with getMonitorLocation true it
     * shows the waiting state, otherwise it falls back to the default buttons.
     */
    private void setExceptionState() {
        if (SPUtil.getMonitorLocation(LocationDetailsActivity.this)) {
            rl_taiyin.setVisibility(View.VISIBLE);
            rl_askDoc.setVisibility(View.GONE);
            iv_status.setImageResource(R.mipmap.wait_reply);
            tv_status.setText("等待回复");
        } else {
            toDefaultMonitorstate();
        }
    }

    /**
     * Passes the server id, the sound path and the duration bucket from WTXUtils.monitorType to
     * the cloud screen, then finishes this activity so Back does not return to it.
     */
    private void gotoCloudDetails() {
        Intent intent = new Intent(context, CloudDetailsActivity.class);
        intent.putExtra("monitor_finish", true);
        intent.putExtra("jianceId", jianceId);
        intent.putExtra("soundpath", record.getSoundPath());
        intent.putExtra("minute", WTXUtils.monitorType(record.getDuration()));
        startActivity(intent);
        finish();
    }

    @Override
    public void initData() {
        // One player for the whole screen; each timer start resets and re-prepares it, and
        // onDestroy releases it.
        mediaPlayer = new MediaPlayer();
        recordDao = new RecordDao(context);
        soundPath = record.getSoundPath();
        // Runs only for a record whose data is not uploaded yet while the "monitor_finish"
        // preference is 1: the floating monitor window is removed and a MonitorStateEvent with
        // state 1 is posted.
        if (record.getUploadStateData() == 0 && SPUtils.getInt(this, "monitor_finish", -1) == 1) {
            MyWindowManager.removeMonitorWindow(getApplicationContext());
            //发送EventBus
            EventBus.getDefault().post(new MonitorStateEvent(1));
        }
        // minute is static, so it keeps the value of the record loaded last. It must be set before
        // initDrawView and initDrawViewToco use it for the x range.
        minute = WTXUtils.monitorType(record.getDuration());
        String recordData = record.getRecordData();
        // The four lists are read at the same index up to fhr1's size, so taidong_auto, taidong
        // and toco must each be at least as long as fhr1 or the loop throws
        // IndexOutOfBoundsException.
        tutelagePackageData = new Gson().fromJson(recordData, TutelagePackageData.class);
        List<Integer> fhrs = tutelagePackageData.getFhr1();
        List<Integer> taidongs = tutelagePackageData.getTaidong_auto();
        List<Integer> taidong = tutelagePackageData.getTaidong();
        List<Integer> tocos = tutelagePackageData.getToco();
        // Duration doubles as the timer's total time, so playback length equals the recorded
        // length.
        monitorLong = record.getDuration();
        list = new ArrayList<>();
        for (int i = 0; i < fhrs.size(); i++) {
            ByteEntity byteEntity = new ByteEntity();
            byteEntity.setFhr1(fhrs.get(i));
            byteEntity.setTaidong_auto(taidongs.get(i));
            byteEntity.setTaidong(taidong.get(i));
            byteEntity.setToco(tocos.get(i));
            list.add(byteEntity);
        }
        // Order matters: init reads the curve padding after the views are set up, initAllPoints
        // ends in config, which creates countDownTimer and the drag listeners that onClick relies
        // on, and autoUpload runs last once the parsed data is in place.
        initView();
        initDrawView();
        initDrawViewToco();
        init();
        initAllPoints(list);
        autoUpload();
    }

    /**
     * Only records whose getInside is "0" are uploaded automatically on opening, and always in
     * voice-and-data mode.
     */
    private void autoUpload() {
        isAll = true;
        if ("0".equals(record.getInside())) {
            uploadData();
        }
    }

    @Override
    public void onClick(View v) {
        // The checks are independent ifs rather than else-ifs, so each view id is tested in turn.
        if (v.getId() == R.id.rl_back_location) {
            finish();
        }
        if (v.getId() == R.id.iv_play) {//播放暂停
            // The consumed time is saved before cancel so a later startAt(pausedTime) continues
            // from the same point; onStart then reseeks the sound and redraws up to that index.
            if (playing) {//正在播放，执行暂停
                pausedTime = countDownTimer.getConsumedTime();
                countDownTimer.cancel();
                mediaPlayer.pause();
                iv_play.setImageResource(R.mipmap.btn_play);
            } else {//没有播放，执行播放
                if (null != countDownTimer) {
                    countDownTimer.startAt(pausedTime);
                }
            }
            // The flag flips on every click, even when no timer exists yet.
            playing = !playing;
        }
        if (v.getId() == R.id.iv_upload || v.getId() == R.id.tv_taiyin) {//上传
            if (!NetsUtils.isNetWorkConnected(this)) {
                ToastUtil.show(this, getString(R.string.net_excep_txt));
                return;
            }
            // The action is chosen from the button's current label, so the label strings set
            // elsewhere decide what this button does; any other label does nothing.
            if ("上传胎心".equals(taiyinTv.getText().toString().trim())) {
                uploadDialog();
            } else if ("上传胎音".equals(taiyinTv.getText().toString().trim())) {
                uploadTaiyin();
            }
        }
        if (v.getId() == R.id.iv_status || v.getId() == R.id.tv_status) {//问医生或等待回复
            if (!NetsUtils.isNetWorkConnected(this)) {
                ToastUtil.show(this, getString(R.string.net_excep_txt));
                return;
            }
            // Only the "awaiting reply" label opens the reply screen; with the "ask doctor" label
            // this click does nothing beyond the network check.
            if ("等待回复".equals(tv_status.getText().toString().trim())) {
                Intent intent = new Intent(context, ReplyDetailsActivity.class);
                intent.putExtra("jianceId", "" + jianceId);
                intent.putExtra("yuanIorO", "1");
                intent.putExtra("wait", "等待回复");
                startActivity(intent);
            }
        }
        if (v.getId() == R.id.iv_again) {//重新开始
            // restart triggers onRestart, which clears both curves and scrolls back to the start.
            countDownTimer.restart();
        }
    }

    /**
     * Offers two choices: data only (isAll false) or data plus sound (isAll true).
     */
    private void uploadDialog() {
        final UploadDialog uploadDialog = new UploadDialog(this);
        uploadDialog.show();
        uploadDialog.setOperationAction(new UploadDialog.UploadTaiXinAction() {
            @Override
            public void uploadTaiXinData(Object... args) {
                uploadDialog.dismiss();
                isAll = false;
                uploadData();
            }

            @Override
            public void uploadTaiXinVoiceAndData(Object... args) {
                uploadDialog.dismiss();
                isAll = true;
                // If a data upload already produced jianceId, only the sound file is sent, so the
                // data is not uploaded twice.
                if (TextUtils.isEmpty(jianceId)) {
                    uploadData();
                } else {
                    uploadTaiyin();
                }
            }
        });
    }

    /**
     * Sums positive heart-rate samples and stops once the total passes 2100; zeros are skipped.
     * For example, with every sample at 140, fifteen give exactly 2100, which is not enough, and
     * the sixteenth makes 2240, which passes. A null package or null fhr1 list gives false, and a
     * null element would throw while unboxing.
     */
    private boolean hasUsefulData(TutelagePackageData p) {
        boolean hasPositive = false;
        boolean sizeOk = false;
        if (p != null && p.getFhr1() != null) {
            final int THRESHOLD = 2100;
            int total = 0;
            for (Integer fhr : p.getFhr1()) {
                if (fhr > 0) {
                    hasPositive = true;
                    total += fhr;
                    if (total > THRESHOLD) {
                        sizeOk = true;
                        break;
                    }
                }
            }
        }
        return (hasPositive && sizeOk);
    }

    /**
     * The progress dialog is created here and closed by the reply handler for code 0 or code 1.
     */
    private void uploadData() {
        if (NetsUtils.isNetWorkConnected(context)) {
            if (!SPUtil.getMonitorLocation(this)) {
                // Duration is in milliseconds here, so the limit is 600000 ms. Both the length
                // check and the content check apply only when SPUtil.getMonitorLocation returns
                // false.
                final int THRESHOLD = 10 * 60 * 1000;
                // For example, 599999 ms is rejected, while 600000 ms passes the length check and
                // goes on to hasUsefulData.
                if (record.getDuration() < THRESHOLD) {
                    Toast.makeText(context, "胎心数据不满10分钟，请重新监护", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!hasUsefulData(tutelagePackageData)) {
                    Toast.makeText(context, "胎心数据无效，请重新监护", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            customDialog = new CustomDialog();
            customDialog.createDialog(context, "正在上传监控数据...");
            customDialog.show();
            // Only the full data string is gzipped; the contraction string is sent as it is.
            String all = JianhuDataUtils.all(tutelagePackageData);
            String toco = JianhuDataUtils.toco(tutelagePackageData);
            all = GZIP.compress(all);
            LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
            paramsMap.put("data", all);
            paramsMap.put("tocoData", toco);
            paramsMap.put("intentions", record.getPurposeString());
            paramsMap.put("jianceshichang", record.getDuration() + "");
            // A start time containing "-" is sent unchanged; otherwise it is parsed as seconds and
            // multiplied by 1000 for the formatter, and a non-numeric value throws
            // NumberFormatException.
            if (record.getRecordStartTime().contains("-")) {
                paramsMap.put("jiancetime", record.getRecordStartTime());
            } else {
                paramsMap.put("jiancetime", DateUtils.getCurrentLongToTime(Long.parseLong(record.getRecordStartTime()) * 1000));
            }

            paramsMap.put("mood", record.getFeelingString());
            paramsMap.put("userId", SPUtil.getUserId(context));
            paramsMap.put("yunzhou", record.getGestationalWeeks());
            paramsMap.put("isContainToco", WTXUtils.isToco(record.getSerialNumber()) + "");
            // The request goes out only when getInside is not "1", always with superId "0", and
            // its reply arrives as code 0.
            if (!"1".equals(record.getInside())) {
                paramsMap.put("superId", "0");
                NetsUtils.requestPost(context, paramsMap, Urls.POST_UPLOADADVICEDATA, handler, 0);
            }
        } else {
            ToastUtil.show(context, getString(R.string.net_excep_txt));
        }
    }

    /**
     * Needs jianceId from a successful data upload; it reuses any open progress dialog by changing
     * its text, and the reply arrives as code 1.
     */
    private void uploadTaiyin() {
        if (NetsUtils.isNetWorkConnected(context)) {
            if (customDialog != null) {
                customDialog.updateText("上传胎音文件中...");
            }
            LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
            paramsMap.put("jianceId", jianceId);
            LinkedHashMap<String, String> fileMap = new LinkedHashMap<>();
            fileMap.put("taiyin", record.getSoundPath());
            NetsUtils.upload(context, paramsMap, fileMap, Urls.POST_UPLOADTAIYIN, handler, 1);
        } else {
            ToastUtil.show(this, getString(R.string.net_excep_txt));
        }
    }

    /**
     * Places both playback cursors at the curve's left padding, the x where the first sample is
     * drawn; onRestart calls it again to move them back.
     */
    private void init() {
        layoutParams = (FrameLayout.LayoutParams) jindu.getLayoutParams();
        layoutParams_toco = (FrameLayout.LayoutParams) jindu_toco.getLayoutParams();
        layoutParams.setMargins(cmdv.getPaddingLeft(), 0, 0, 0);
        layoutParams_toco.setMargins(cmdv_toco.getPaddingLeft(), 0, 0, 0);
    }

    /**
     * 初始化胎心曲线
     */
    private void initDrawView() {
        // The scroll view is sized to the screen width; that width is also used later to pin the
        // cursor at the screen centre.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 手机的宽度
        width = dm.widthPixels;
        ViewGroup.LayoutParams params = bhs.getLayoutParams();
        params.width = width;
        bhs.setLayoutParams(params);
        // The x range covers minute * 60 steps, for example 20 gives 1200.
        cmdv.setxMax(minute * 60);
        cmdv.setxMin(0);
        // Heart-rate curve: drawn from 40 to 220, limit lines at 60 and 210, normal band from
        // minFHR to maxFHR.
        cmdv.setyMax(220);
        cmdv.setyMin(40);
        cmdv.setLimitMin(60);
        cmdv.setLimitMax(210);
        cmdv.setSafeMax(maxFHR);
        cmdv.setSafeMin(minFHR);
    }

    /**
     * 初始化宫缩曲线
     */
    private void initDrawViewToco() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 手机的宽度
        width = dm.widthPixels;
        ViewGroup.LayoutParams params = bhs_toco.getLayoutParams();
        params.width = width;
        bhs_toco.setLayoutParams(params);
        cmdv_toco.setxMax(minute * 60);
        cmdv_toco.setxMin(0);
        // Contraction curve: drawn from 0 to 110 with limits 0 and 100, in the blue colour, with
        // red points turned off.
        cmdv_toco.setyMax(110);
        cmdv_toco.setyMin(0);
        cmdv_toco.setLimitMin(0);
        cmdv_toco.setLimitMax(100);
        cmdv_toco.setSafeMax(maxFHR);
        cmdv_toco.setSafeMin(minFHR);
        cmdv_toco.setDefaltNonormalColor(getResources().getColor(R.color.monitor_blue));
        cmdv_toco.setHuaxianJianDuan(100);
        cmdv_toco.setIsdrawRedPoints(false);
    }

    /**
     * 绘制所有点，暂时没有考虑只绘制部分点
     *
     * @param list
     */
    private void initAllPoints(ArrayList<ByteEntity> list) {
        // Copies each sample into the field lists that the views hold and onTick reads, then
        // config builds the timer.
        for (ByteEntity byteEntity : list) {
            int fhr = byteEntity.getFhr1();
            int toco = byteEntity.getToco();
            int taidong = byteEntity.getTaidong();
            fhrs.add(fhr);
            tocos.add(toco);
            taidongs.add(taidong);
        }
        cmdv.setFhrs(fhrs);
        cmdv.setRedHearts(taidongs);
        cmdv_toco.setFhrs(tocos);
        config();
    }

    /**
     * 配置进度条时间
     */
    private void config() {
        // The timer runs for the recorded duration and calls onTick once per interval of 500, with
        // one sample per tick.
        int overallTime = monitorLong;//监护时间
        int interval = 500;//绘制间隔
        countDownTimer = new ExpendableCountDownTimer(overallTime, interval) {
            // Index of the next sample to draw. onStart derives it from the offset, for example
            // 30000 / 500 gives 60, and each tick adds one.
            public int position;

            @Override
            public void onStart(long offset) {
                // A start or resume redraws from scratch: both curves are cleared and then drawn
                // up to the computed index.
                cmdv.reset();
                cmdv_toco.reset();
                iv_play.setImageResource(R.mipmap.btn_pause);
                position = (int) (getOffset() / getInterval());
                layoutParams.setMargins(cmdv.getPaddingLeft(), 0, 0, 0);//游标默认左边距
                layoutParams_toco.setMargins(cmdv.getPaddingLeft(), 0, 0, 0);//游标默认左边距
                // The sound is reseeked to the same offset so audio matches the cursor; on
                // IOException the curves still play without sound.
                if (null != soundPath) {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(soundPath);
                        mediaPlayer.prepare();
                        mediaPlayer.seekTo((int) getOffset());
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                cmdv.draw2Position(position);
                cmdv_toco.draw2Position(position);
                float posPix = cmdv.convertPositionX(position);//横坐标位置
                // Until the point reaches half the screen the cursor follows it; after that the
                // cursor is pinned at the centre and the view scrolls by the overflow. With a
                // width of 1080, posPix 400 gives diff -140 and the cursor at 400, while posPix
                // 900 gives diff 360, the cursor at 540 and a scroll to 360.
                float diff = posPix - width / 2;
                if (diff <= 0) {
                    layoutParams.setMargins((int) posPix, 0, 0, 0);
                } else {
                    layoutParams.setMargins(width / 2, 0, 0, 0);
                }
                // Automatic scrolling is skipped while the user is touching the view, so it does
                // not fight a drag.
                if (!bhs.isTouching()) {
                    bhs.smoothScrollTo((int) diff, 0);
                }

                //滚动toco游标位置
                float pos = cmdv_toco.convertPositionX(position);//横坐标位置
                float diff_toco = pos - width / 2;
                if (diff_toco <= 0) {
                    layoutParams_toco.setMargins((int) pos, 0, 0, 0);
                } else {
                    layoutParams_toco.setMargins(width / 2, 0, 0, 0);
                }
                if (!bhs_toco.isTouching()) {
                    bhs_toco.smoothScrollTo((int) diff, 0);
                }
            }

            @Override
            public void onTick(long offset) {
                // The label shows consumed time formatted by DateTimeTool.millis2mms.
                tv_time.setText("当前时间：" + DateTimeTool.millis2mms(getConsumedTime()));//格式化工具，将视频时间转换MM：ss的形式
                try {
                    // Values are read before the index moves on. Past the last sample get throws
                    // and the catch swallows it, so drawing stops while the cursor code below
                    // still runs.
                    int fhr = fhrs.get(position);
                    int toco = tocos.get(position);
                    cmdv.add2Position(position);
                    cmdv.postInvalidate();
                    cmdv_toco.add2Position(position);
                    cmdv_toco.postInvalidate();
                    position = position + 1;

                    tv_toco.setText("" + toco);
                    // Zero shows "--"; any other value shows only its low 8 bits, for example 140
                    // shows 140 and 300 shows 44.
                    tv_taixin.setText((fhr == 0) ? "--" : ("" + (fhr & 0xFF)));
                    // Green only within 110–160 inclusive; anything else, including 0, is shown in
                    // red.
                    if (fhr >= minFHR && fhr <= maxFHR) {
                        tv_taixin.setTextColor(BaseActivity.context.getResources().getColor(R.color.monitor_green));
                        tv_heart.setTextColor(BaseActivity.context.getResources().getColor(R.color.monitor_green));
                        iv_heart.setImageResource(R.mipmap.heart_blue);
                    } else {
                        tv_taixin.setTextColor(BaseActivity.context.getResources().getColor(R.color.red0));
                        tv_heart.setTextColor(BaseActivity.context.getResources().getColor(R.color.red0));
                        iv_heart.setImageResource(R.mipmap.red_heart_small);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                float posPix = cmdv.convertPositionX(position);//横坐标位置
                float diff = posPix - width / 2;
                if (diff <= 0) {
                    layoutParams.setMargins((int) posPix - 3, 0, 0, 0);
                } else {
                    layoutParams.setMargins(width / 2, 0, 0, 0);
                }
                if (!bhs.isTouching()) {
                    bhs.smoothScrollTo((int) diff, 0);
                }

                float pos = cmdv_toco.convertPositionX(position);//横坐标位置
                float pos_diff = pos - width / 2;
                if (pos_diff <= 0) {
                    layoutParams_toco.setMargins((int) posPix - 3, 0, 0, 0);
                } else {
                    layoutParams_toco.setMargins(width / 2, 0, 0, 0);
                }
                if (!bhs_toco.isTouching()) {
                    bhs_toco.smoothScrollTo((int) diff, 0);
                }
            }

            @Override
            public void onFinish() {
                // One more tick is forced so the last sample is drawn. pausedTime is then cleared,
                // so the next play starts from the beginning.
                onTick(overallTime);//保证滚到最后面，防止未跑完的情况
                playing = false;
                pausedTime = 0;
                iv_play.setImageResource(R.mipmap.btn_play);
                ToastUtil.show(getApplicationContext(), "播放结束");
                mediaPlayer.stop();
                mediaPlayer.reset();
            }

            @Override
            public void onExtra(long offset, long duration, long interval) {
            }

            @Override
            public void onRestart() {
                pausedTime = 0;
                position = 0;
                cmdv.reset();
                bhs.smoothScrollTo(0, 0);
                cmdv_toco.reset();
                bhs_toco.smoothScrollTo(0, 0);
                init();
            }
        };
        // Attached only after countDownTimer exists, because both listeners call it.
        chsOnTouchListener();
    }

    private void chsOnTouchListener() {
        // DOWN saves the scroll position and pauses timer and sound. UP converts the scrolled
        // distance back into time and restarts from there. For example, with pausedTime 60000 and
        // reconvertXDiff returning 12.7, the cast gives 12, so the timer restarts at 72000.
        // Returning false lets the scroll view still handle the drag.
        bhs.setOnTouchListener(new View.OnTouchListener() {
            public int scrollX1;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        playing = false;
                        scrollX1 = bhs.getScrollX();
                        pausedTime = countDownTimer.getConsumedTime();
                        countDownTimer.cancel();//取消正在执行的计时器，便于拉动
                        mediaPlayer.pause();
                        iv_play.setImageResource(R.mipmap.btn_play);
                        break;
                    case MotionEvent.ACTION_UP:
                        playing = true;//滚动结束，继续执行，继续播放声音
                        int scrollX2 = bhs.getScrollX();
                        diffTime = cmdv.reconvertXDiff(scrollX2 - scrollX1);
                        newOffset = pausedTime + (long) (diffTime) * 1000;
                        countDownTimer.cancel();
                        countDownTimer.startAt(newOffset);
                        break;
                }
                return false;
            }
        });
        // Same drag-to-seek handling for the contraction view, converting the distance with its
        // own curve.
        bhs_toco.setOnTouchListener(new View.OnTouchListener() {
            public int scrollX1;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        playing = false;
                        scrollX1 = bhs_toco.getScrollX();
                        pausedTime = countDownTimer.getConsumedTime();
                        countDownTimer.cancel();//取消正在执行的计时器，便于拉动
                        mediaPlayer.pause();
                        iv_play.setImageResource(R.mipmap.btn_play);
                        break;
                    case MotionEvent.ACTION_UP:
                        playing = true;
                        int scrollX2 = bhs_toco.getScrollX();
                        diffTime = cmdv_toco.reconvertXDiff(scrollX2 - scrollX1);
                        newOffset = pausedTime + (long) (diffTime) * 1000;
                        countDownTimer.cancel();
                        countDownTimer.startAt(newOffset);
                        break;
                }
                return false;
            }
        });
    }

    private void initView() {
        // Both scroll views render in software.
        bhs.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        bhs_toco.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        bhs.setOnScrollViewListener(this);
        bhs_toco.setOnScrollViewListener(this);
    }

    @Override
    protected void onDestroy() {
        // The player is released and the timer cancelled so no further ticks touch the views after
        // the screen is gone.
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onScrollChanged(CurveHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (scrollView == bhs) {
            bhs_toco.scrollTo(x, y);
        } else if (scrollView == bhs_toco) {
            bhs.scrollTo(x, y);
        }
    }

    /**
     * 获取当前时间
     */
    private void getCurrenttime() {
        // Sends a GET with no parameters whose reply, code 1001, sets post_date_time; when offline
        // nothing is sent and post_date_time keeps its earlier value.
        if (NetsUtils.isNetWorkConnected(context)) {
            LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
            NetsUtils.requestGet(context, paramsMap, "https://hospital.example/?hid=1&m=api&ac=gettime", handler, 1001);
        }
    }
}
