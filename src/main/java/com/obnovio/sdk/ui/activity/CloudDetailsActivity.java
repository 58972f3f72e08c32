/*
 * Shows one cloud-stored fetal monitoring record. On every resume with network up it fetches the
 * record by jianceId, draws the heart-rate and contraction curves, and replays them in step with a
 * local or downloaded heart-sound file. An ExpendableCountDownTimer drives playback, and the play
 * buttons, drag gestures and reload path share pausedTime, playing and the timer: each stop saves
 * the consumed time before cancelling, and each resume calls startAt. Network replies arrive as
 * Handler messages keyed by what codes, so the ask-doctor flow is a chain: checkAiAsk, its reply,
 * canAsk, its reply, then AskDoctorActivity. A finished download also adds a local Record through
 * RecordDao.
 */
package com.obnovio.sdk.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.cwkj.bluetooth.data.ByteEntity;

import com.google.gson.Gson;
import com.obnovio.sdk.R;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.db.RecordDao;
import com.obnovio.sdk.db.TutelagePackageData;
import com.obnovio.sdk.db.bean.Record;
import com.obnovio.sdk.event.JianHuState;
import com.obnovio.sdk.model.AskDoctorResp;
import com.obnovio.sdk.model.CheckAiAskBean;
import com.obnovio.sdk.model.CloudDetailsResp;
import com.obnovio.sdk.model.CommonBean;
import com.obnovio.sdk.model.MonitorStateEvent;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.ParserNetsData;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.net.model.TestModel;
import com.obnovio.sdk.ui.AiReportActivity;
import com.obnovio.sdk.ui.AskDoctorActivity;
import com.obnovio.sdk.utils.DateTimeTool;
import com.obnovio.sdk.utils.ExpendableCountDownTimer;
import com.obnovio.sdk.utils.JsonUtils;
import com.obnovio.sdk.utils.LogUtils;
import com.obnovio.sdk.utils.SDUtil;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.SPUtils;
import com.obnovio.sdk.utils.ToastUtil;
import com.obnovio.sdk.utils.WTXUtils;
import com.obnovio.sdk.utils.audioplayer.PCMPlayer;
import com.obnovio.sdk.view.CurveHorizontalScrollView;
import com.obnovio.sdk.view.CurveMonitorPlayView;
import com.obnovio.sdk.view.CustomProgress;
import com.obnovio.sdk.view.dialog.AffirmAskDialog;
import com.obnovio.sdk.view.dialog.ChargeDialog;
import com.obnovio.sdk.view.dialog.CustomDialog;
import com.obnovio.sdk.view.dialog.MyCustorDialog;
import com.obnovio.sdk.view.dialog.ShareResultDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 云端记录详情
 */
public class CloudDetailsActivity extends BaseActivity implements View.OnClickListener,
        CurveHorizontalScrollView.ScrollViewListener {

    private ImageView iv_status;
    private ImageView iv_play;
    private ImageView iv_pause;
    private ImageView iv_heart;
    private TextView tv_heart;
    private ImageView iv_again;
    private TextView tv_status;
    private TextView tv_time;
    private String shareTitle;
    /**
     * Static, so it is shared across instances of this page. setMyContentView overwrites it from
     * the intent (default 20), and initDrawView and initDrawViewToco turn it into the x-axis span
     * as minute * 60, e.g. 20 gives 1200.
     */
    private static int minute = 20;
    private TextView title_text;
    private LinearLayout jindu;
    private CurveHorizontalScrollView bhs;
    private CurveHorizontalScrollView bhs_toco;
    private CurveMonitorPlayView cmdv;
    private TextView tv_toco;
    /**
     * Layout params of the jindu progress marker, cached by init; the timer callbacks change its
     * left margin to move the marker.
     */
    private FrameLayout.LayoutParams layoutParams;
    private CurveMonitorPlayView cmdv_toco;
    private FrameLayout.LayoutParams layoutParams_toco;
    private LinearLayout jindu_toco;
    /**
     * Rebuilt by config after every successful detail load and null until the first load gets
     * there, which is why onClick checks it before use.
     */
    private ExpendableCountDownTimer countDownTimer;
    /**
     * Consumed playback time saved whenever playback stops (pause, play toggle, finger down) and
     * handed to startAt to resume; onFinish and onRestart reset it to 0.
     */
    private long pausedTime;
    /**
     * Playback time computed on finger up from the drag distance; see chsOnTouchListener.
     */
    private long newOffset;
    private TextView tv_taixin;
    private float diffTime;
    /**
     * True while the timer and sound are meant to run; pause, the play toggle, the touch handlers,
     * onFinish and iv_again change it, and config reads it to decide whether to resume after a
     * reload.
     */
    private boolean playing;
    /**
     * Screen width in pixels; half of it is the x where the progress marker stops moving and the
     * curves scroll instead.
     */
    private int width;
    private Context context;
    private RelativeLayout rl_taiyin;
    private ImageView iv_taiyin;
    private TextView tv_taiyin;
    /**
     * Path of the heart-sound file: first taken from the intent, then possibly replaced by
     * dataDispose or saveTaiYin; the timer's onStart plays it when the file exists.
     */
    private String soundPath;
    CustomDialog customDialog;
    private String jianceId;
    /**
     * Latest detail response; wenyi, canAsk, goAskDocActivity and the AI_ASK reply read it, so
     * they depend on a detail load having succeeded.
     */
    private CloudDetailsResp res;
    private ArrayList<ByteEntity> list;
    private PCMPlayer pcmPlayer;
    private RecordDao recordDao;
    String taiyin;
    /**
     * Heart-rate, contraction and movement samples, index-aligned: initAllPoints fills all three
     * from the same entity list, so the timer's position indexes each of them.
     */
    List<Integer> fhrs = new ArrayList<Integer>();
    List<Integer> tocos = new ArrayList<Integer>();
    List<Integer> taidongs = new ArrayList<Integer>();
    String start_time;
    /**
     * Record length parsed from the server's jianceshichang string; it is the timer's total
     * duration, the divisor for the sound seek fraction, and is compared against 1200000 in wenyi.
     */
    private int monitorLong;
    private LinearLayout ll_share;
    private String shareLinkUrl = "http://share.fetalmonitor.example/taiyin/new.html?id=3605838";
    /**
     * Intent extra, default 625; the value 626 makes back leave at once without the ask prompt.
     */
    private int from_zixun;
    /**
     * Ask-doctor state: 1 not yet asked, 2 waiting for reply, 3 replied. It is set by the detail
     * load, a successful what-2 reply and JianHuState events.
     */
    private int status;
    /**
     * Set before an AI check started from the inOnLine path, so that its reply shows the confirm
     * dialog once; the reply clears it.
     */
    private boolean dialogFlag;
    /**
     * Message what code for the checkAiAsk reply, kept apart from 0, 1, 2 and 11 used by the other
     * requests.
     */
    private static final int AI_ASK = 1002;
    private int taiyinStaus = 0;
    private boolean showAi;
    private RelativeLayout rlAi;
    ImageView tipClose;
    RelativeLayout tipLayout;

    private boolean isHosInside = false;
    /**
     * Cleared on each detail load and set by the first AI_ASK reply that opens no page. On a page
     * opened with monitor_finish, this keeps the automatic check after loading from going on to
     * canAsk, while a later user-started check does go on.
     */
    private boolean intentFlag;

    // 获取权限, 保存文件
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    /**
     * Asks only when write access is missing, and then requests both read and write with request
     * code 1; the answer goes to the activity's permission result callback, and any exception is
     * only printed.
     */
    public static void verifyStoragePermissions(Activity activity) {
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * 正常的生理值范围
     */
    private int minFHR = 110;
    /**
     * The bounds are inclusive: onTick paints a reading green when it lies in 110..160, so 160 is
     * green and 161 red. Both charts also get them as their safe band.
     */
    private int maxFHR = 160;

    /**
     * Inflates the layout, registers for EventBus (undone in onDestroy), binds the views and reads
     * the intent extras the rest of the page depends on: jianceId for every request, minute for
     * the chart span, soundpath for playback.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setMyContentView() {
        setContentView(R.layout.activity_cloud_details);
        context = this;
        EventBus.getDefault().register(this);
        findViewById(R.id.back).setOnClickListener(this);
        // dao serves dataDispose and saveDataDB; initData builds a second instance, recordDao, for
        // the upload reply.
        dao = new RecordDao(this);
        title_text = findViewById(R.id.title_text);
        tipLayout = findViewById(R.id.tip_layout);
        tipClose = findViewById(R.id.tip_close);
        title_text.setText("云端记录详情");

        jianceId = getIntent().getStringExtra("jianceId");
        minute = getIntent().getIntExtra("minute", 20);
        start_time = getIntent().getStringExtra("start_time");
        soundPath = getIntent().getStringExtra("soundpath");
        from_zixun = getIntent().getIntExtra("from_zixun", 625);
        showAi = getIntent().getBooleanExtra("showAi", false);

        bhs = findViewById(R.id.bhs);
        cmdv = findViewById(R.id.cmdv);

        bhs_toco = findViewById(R.id.bhs_toco);
        cmdv_toco = findViewById(R.id.cmdv_toco);

        tv_taixin = findViewById(R.id.tv_taixin);
        tv_toco = findViewById(R.id.tv_toco);

        iv_heart = findViewById(R.id.iv_heart);
        tv_heart = findViewById(R.id.tv_heart);

        jindu = findViewById(R.id.jindu);
        jindu_toco = findViewById(R.id.jindu_toco);

        tv_time = findViewById(R.id.tv_time);
        tv_status = findViewById(R.id.tv_status);

        iv_play = findViewById(R.id.iv_play);
        iv_pause = findViewById(R.id.iv_pause);

        iv_status = findViewById(R.id.iv_status);

        rl_taiyin = findViewById(R.id.rl_taiyin);
        iv_taiyin = findViewById(R.id.iv_taiyin);
        tv_taiyin = findViewById(R.id.tv_taiyin);

        iv_again = findViewById(R.id.iv_again);
        ll_share = findViewById(R.id.ll_share);
        rlAi = findViewById(R.id.rl_ai);

        // The AI report row is shown only when the caller passes showAi true.
        if (showAi) {
            rlAi.setVisibility(View.VISIBLE);
        } else {
            rlAi.setVisibility(View.GONE);
        }

        // 播放
        iv_play.setOnClickListener(this);
        // 暂停
        iv_pause.setOnClickListener(this);
        // 问询
        iv_status.setOnClickListener(this);
        tv_status.setOnClickListener(this);

        iv_taiyin.setOnClickListener(this);
        tv_taiyin.setOnClickListener(this);

        iv_again.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        tipClose.setOnClickListener(this);

        // Playback is paused before leaving, since onPause does not stop the timer or the sound.
        rlAi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
                Intent intent = new Intent(context, AiReportActivity.class);
                intent.putExtra("adviceId", jianceId);
                startActivity(intent);
            }
        });
    }

    /**
     * Software layer type on both scroll views; both report scrolling to onScrollChanged, which
     * keeps them in step.
     */
    private void initView() {
        bhs.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        bhs_toco.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        bhs.setOnScrollViewListener(this);
        bhs_toco.setOnScrollViewListener(this);
    }

    /**
     * Whenever the page pauses and the shared preference monitor_finish is 1, a
     * MonitorStateEvent(1) is posted. The preference is read, not cleared, so this repeats on
     * every pause while it stays 1.
     */
    protected void onPause() {
        super.onPause();
        if (SPUtils.getInt(this, "monitor_finish", -1) == 1) {
            EventBus.getDefault().post(new MonitorStateEvent(1));
        }
    }

    /**
     * The Handler uses the no-argument constructor, so it runs on the looper of the thread that
     * calls initHandler. NetsUtils replies come in as msg.obj text keyed by the what code passed
     * with each request.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void initHandler() {
        // 处理子线程传递过来的数据
        handler = new Handler() {
            // Reused by cases 0 and 1 only to read status and msg.
            private TestModel resp;

            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Reply of canAsk: status 1 opens AskDoctorActivity and closes this page; any
                    // other status shows the server message in a one-button dialog.
                    case 11:

                        try {
                            // "" + msg.obj turns a null obj into the text null instead of
                            // throwing.
                            String str = "" + msg.obj;
                            String json = ParserNetsData.parser(context, str);
                            if (!TextUtils.isEmpty(json)) {
                                CommonBean commonBean = ParserNetsData.fromJson(json, CommonBean.class);
                                if (commonBean.getStatus() == 1) {
                                    goAskDocActivity();
                                } else {
                                    showNoAskDialog(commonBean.getMsg());
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    // Detail load from getdata. The body is parsed twice: first as TestModel to
                    // test the status, then as CloudDetailsResp for the data.
                    case 0:
                        // 获得数据详情
                        try {
                            String str = "" + msg.obj;
                            String json = ParserNetsData.parser(context, str);
                            if (!TextUtils.isEmpty(json)) {
                                resp = ParserNetsData.fromJson(json, TestModel.class);
                                if (resp.getStatus() == 1) {
                                    res = ParserNetsData.fromJson(json, CloudDetailsResp.class);
                                    String jianceshichang = res.getData().getJianceshichang();
                                    // Reset before the automatic checkAiAsk below, so that its
                                    // reply is treated as the first one.
                                    intentFlag = false;
                                    // Integer.valueOf throws on a non-numeric length; the catch
                                    // below swallows it and the rest of the load is skipped.
                                    monitorLong = Integer.valueOf(jianceshichang);
                                    dataDispose(res);
                                    LogUtils.e("TAG", "handleMessage: " + getIntent().getBooleanExtra("monitor_finish", false));
                                    // Only pages opened with monitor_finish true run the AI check
                                    // straight after loading.
                                    if (getIntent().getBooleanExtra("monitor_finish", false)) {
                                        checkAiAsk();
                                    }
                                } else {
                                    ToastUtil.show(context, resp.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Upload reply from uploadTaiyin. On success the local record's taiyin status
                    // is set to 1 and the upload row is hidden. The progress dialog is dismissed
                    // after the try, so it closes on success, failure and parse errors alike.
                    case 1:
                        // 上传胎音
                        try {
                            String str = "" + msg.obj;
                            String json = ParserNetsData.parser(context, str);
                            if (!TextUtils.isEmpty(json)) {
                                resp = ParserNetsData.fromJson(json, TestModel.class);
                                if (resp.getStatus() == 1) {
                                    ToastUtil.show(context, "胎音文件上传成功");
                                    taiyin = "taiyin";
                                    recordDao.updateStatusTaiyin(jianceId, "1");
                                    rl_taiyin.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CustomProgress.dismissDia();
                        break;
                    // On success the state moves to 2 (waiting for reply) and the button is
                    // redrawn; the server text is shown either way.
                    case 2:
                        // 发起问询
                        try {
                            String str = "" + msg.obj;
                            String json = ParserNetsData.parser(context, str);
                            if (!TextUtils.isEmpty(json)) {
                                AskDoctorResp resp = ParserNetsData.fromJson(json, AskDoctorResp.class);
                                if (resp.getStatus() == 1) {
                                    status = 2;
                                    setStatusData();
                                    ToastUtil.showShortToast(context, resp.getData());
                                } else {
                                    ToastUtil.showShortToast(context, resp.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Reply of checkAiAsk. An empty body or the raw text 404 falls back to canAsk.
                    // State 1 or 2 opens AskDoctorActivity with ai_ask true and closes this page.
                    // Any other state lets dialogFlag choose between the confirm dialog and
                    // canAsk.
                    case AI_ASK:
                        CustomProgress.dismissDia();
                        try {
                            String str = "" + msg.obj;
                            String json = ParserNetsData.parser(context, str);
                            if (!TextUtils.isEmpty(json) && !str.equals("404")) {
                                final CheckAiAskBean checkAiAskBean = ParserNetsData.fromJson(json, CheckAiAskBean.class);
                                if (checkAiAskBean.getStatus() == 1) {
                                    if (checkAiAskBean.getData().getState() == 1 ||
                                            checkAiAskBean.getData().getState() == 2) {
                                        Intent intent = new Intent(context, AskDoctorActivity.class);
                                        intent.putExtra("jianceId", "" + jianceId);
                                        intent.putExtra("inside_value", res.getData().getInside());// 1院内
                                        // 其他院外
                                        intent.putExtra("ai_ask", true);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // dialogFlag came from the inOnLine path, so the confirm
                                        // dialog is shown once and the flag cleared; its button
                                        // then calls canAsk.
                                        if (dialogFlag) {
                                            showAskDialog();
                                            dialogFlag = false;
                                        } else {
                                            // Example: the page was opened with monitor_finish
                                            // true. The automatic check after loading arrives with
                                            // intentFlag false, so canAsk is skipped and
                                            // intentFlag becomes true; a later check from the ask
                                            // button then reaches canAsk. Without monitor_finish,
                                            // canAsk always runs here.
                                            if (!getIntent().getBooleanExtra("monitor_finish", false) || intentFlag) {
                                                // 院外的用户点击问医生按钮
                                                canAsk();
                                            }
                                            intentFlag = true;
                                        }
                                    }
                                } else {
                                    // A failed status with no message falls back to a generic
                                    // network-error toast.
                                    if (TextUtils.isEmpty(checkAiAskBean.getMsg())) {
                                        ToastUtil.showShortToast(context, "网络异常，请重试。");
                                    } else {
                                        ToastUtil.showShortToast(context, checkAiAskBean.getMsg());
                                    }
                                }
                            } else {
                                canAsk();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }
        };
    }

    /**
     * One-button notice carrying the server's refusal text from the canAsk reply.
     */
    private void showNoAskDialog(String msg) {
        MyCustorDialog.Builder builder = new MyCustorDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(msg);
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        builder.setSingleButton();
    }

    /**
     * 从服务器 拿取数据
     */
    private void getdata() {
        // Sends jianceId to the detail URL, and the reply comes back as what 0. With no network
        // only a toast is shown and the page keeps its previous data.
        if (NetsUtils.isNetWorkConnected(context)) {
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

            params.put("jianceId", jianceId);

            NetsUtils.requestGet(context, params, Urls.GET_ADVICEINFODETAIL, handler, 0);
        } else {
            ToastUtil.show(context, getString(R.string.net_excep_txt));
        }

    }

    /**
     * DATA 处理
     *
     * @param res
     */
    private void dataDispose(CloudDetailsResp res) {

        /** 住院问诊状态 **/
        status = res.getData().getStatus();
        setStatusData();
        // 处理胎音相关
        taiyin = res.getData().getTaiyin();
        // Server has no sound: the upload row is shown only when the intent's soundPath points to
        // an existing non-empty file. If soundPath is set but that file is missing or empty, the
        // row keeps its current visibility.
        if (TextUtils.isEmpty(taiyin)) {

            /*
             * 如果没胎音 而且 本地有胎音文件 则显示
             */
            if (!TextUtils.isEmpty(soundPath)) {
                File file = new File(soundPath);
                if (file.exists() && file.length() > 0) {
                    rl_taiyin.setVisibility(View.VISIBLE);
                }
            } else {
                rl_taiyin.setVisibility(View.GONE);
            }
        } else {// 有胎音
            // Server has sound: the upload row is hidden and a local copy is picked in this order:
            // the intent's soundPath (downloaded only if that file is missing), else the database
            // path if one is stored, else the default file, else a download from the taiyin URL.
            rl_taiyin.setVisibility(View.GONE);
            /*
             * 如果有胎音 去本地查看有没有胎音文件 有则使用 没有则下载
             */
            String localSound = dao.queryLocalSound(jianceId);

            if (!TextUtils.isEmpty(soundPath)) {
                File file = new File(soundPath);
                if (!file.exists()) {
                    downTaiYin(taiyin);
                }

            } else if (TextUtils.isEmpty(localSound)) {

                // For jianceId 123 this is SDUtil.luJing + "123.wav", the same name saveTaiYin
                // writes to, so an earlier download is found here.
                String filePath = SDUtil.luJing + jianceId + ".wav";
                File file = new File(filePath);
                if (file.exists()) {
                    soundPath = filePath;
                } else {
                    downTaiYin(taiyin);
                }

            } else {
                soundPath = localSound;
            }

        }

        String data = res.getData().getData();
        String tocodata = res.getData().getTocodata();

        // The old list is cleared before being replaced, so anything still holding the previous
        // list sees it empty.
        if (list != null) {
            list.clear();
        }
        // With contraction data present both series are decoded together; otherwise only data is
        // decoded.
        if (!TextUtils.isEmpty(tocodata)) {
            list = JsonUtils.generateByteEntityList(data, tocodata);
        } else {
            list = JsonUtils.generateByteEntityList(data);
        }
        // initAllPoints ends with config, so each successful load rebuilds the timer.
        initAllPoints(list);
    }

    /**
     * 下载胎音文件
     *
     * @param url
     */
    private void downTaiYin(String url) {

        // Any earlier progress dialog is closed first so that only one is on screen; no download
        // starts once the activity is finishing.
        if (customDialog != null) {
            customDialog.dismiss();
            customDialog = null;
        }
        if (isFinishing()) {
            return;
        }
        customDialog = new CustomDialog();
        customDialog.createDialog(context, "正在下载胎音数据...");
        customDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(20);// 设置连接超时
        client.setResponseTimeout(20);
        // Requests an uncompressed body, so the sizes reported in onProgress refer to the file
        // bytes themselves.
        client.addHeader("Accept-Encoding", "identity");
        client.get(url, new FileAsyncHttpResponseHandler(getApplicationContext()) {

            // Only a toast and closing the dialog; soundPath is unchanged, so the timer plays
            // nothing unless a file already exists at that path.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                ToastUtil.show(getApplicationContext(), "下载胎音文件失败，请检查网络，重新进入本页面");
                if (customDialog != null) {
                    customDialog.dismiss();
                    customDialog = null;
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                LogUtils.e("bytesWritten=" + String.valueOf(bytesWritten) + "   totalSize=" + String.valueOf(totalSize));
                // Long arithmetic happens before the int cast: 512000 of 2048000 bytes gives
                // 51200000 / 2048000 = 25.
                int percent = (int) (bytesWritten * 100 / totalSize);
                LogUtils.e("percent=" + String.valueOf(percent));
                customDialog.updateText("胎音文件下载：" + percent + "%");
            }

            // Only HTTP 200 leads to saveTaiYin; the dialog is closed for any status.
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                LogUtils.e("  file.length()=" + String.valueOf(file.length()));
                // 下载成功
                if (statusCode == HttpStatus.SC_OK) {
                    saveTaiYin(file);
                } else {
                    ToastUtil.show(context, "下载胎音失败");
                }

                if (customDialog != null) {
                    customDialog.dismiss();
                    customDialog = null;
                }

            }
        });
    }

    RecordDao dao;

    /**
     * Writes a local Record for this cloud record: the user id, jianceId as local id, the start
     * time, the gestational week from the stored due date in yyyy年MM月dd日 form, and the sample
     * lists serialized with Gson. The movement list fills both taidong fields, and feeling,
     * purpose, upload state 1 and cloud id 0 are fixed values.
     */
    private void saveDataDB() {

        Record mRecord = new Record();
        mRecord.setUserid(SPUtil.getUserId(this));
        mRecord.setLocalrecordid(jianceId);
        mRecord.setRecordStartTime(start_time);
        int gestationalWeek = DateTimeTool.getGestationalWeek(DateTimeTool.str2Date(
                SPUtil.getCurrentUserInfo(context).getYuchanqi(),
                "yyyy年MM月dd日"));
        mRecord.setGestationalWeeks(gestationalWeek);
        // The record's own length from the server, not the chart's whole minutes.
        mRecord.setDuration(monitorLong);
        TutelagePackageData packageData = new TutelagePackageData();
        packageData.setFhr1(fhrs);
        packageData.setTaidong_auto(taidongs);
        packageData.setToco(tocos);
        packageData.setTaidong(taidongs);
        // fhrs, tocos and taidongs are the lists initAllPoints fills at the end of dataDispose, so
        // the stored data is whatever the last load produced.
        mRecord.setRecordData(new Gson().toJson(packageData));
        mRecord.setSoundPath(soundPath);
        mRecord.setFeelingId(0);
        mRecord.setUploadStateData(1);
        mRecord.setFeelingString("高兴");
        mRecord.setPurposeId(0);
        mRecord.setPurposeString("日常监护");
        mRecord.setCloudRecordId(0L);
        dao.addRecord(this, mRecord);

    }

    /**
     * 根据URL存储的文件
     *
     * @param file
     */
    private void saveTaiYin(File file) {

        try {

            // Creates the sound directory when it is missing.
            File filedir = new File(SDUtil.luJing);
            if (!filedir.exists()) {
                filedir.mkdirs();
            }

            FileInputStream is = new FileInputStream(file);
            // soundPath is switched to the final name before the copy and before saveDataDB, so
            // the record stores this path and the timer's onStart uses it on its next start.
            soundPath = SDUtil.luJing + jianceId + ".wav";

            saveDataDB();

            File wavFile = new File(soundPath);
            FileOutputStream out = new FileOutputStream(wavFile);

            // Copies in 1 MiB chunks; any exception is only printed and leaves soundPath pointing
            // at the target name.
            byte[] buf = new byte[1024 * 1024];

            int len = 0;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            if (out != null) {
                out.close();
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 处理所要显示的点
     *
     * @param
     */
    private void initAllPoints(ArrayList<ByteEntity> list) {
        // The lists are cleared and refilled in place, and the same list objects are then passed
        // again to the chart views.
        if (fhrs != null) {
            fhrs.clear();
        }
        if (tocos != null) {
            tocos.clear();
        }
        if (taidongs != null) {
            taidongs.clear();
        }

        int fhr1;
        int toco;
        int taidong;
        // Each entity yields one sample in each list, keeping index i aligned across heart rate,
        // contraction and movement.
        for (ByteEntity entity : list) {
            fhr1 = entity.getFhr1();
            toco = entity.getToco();
            taidong = entity.getTaidong();
            fhrs.add(fhr1);
            tocos.add(toco);
            taidongs.add(taidong);
        }
        cmdv.setFhrs(fhrs);
        // Movement values become the heart curve's markers; the contraction view gets tocos
        // through the same setter used for heart rate.
        cmdv.setRedHearts(taidongs);

        cmdv_toco.setFhrs(tocos);
        // A new timer is built on every successful load. getdata runs on each onResume, so every
        // return to this page reloads and rebuilds playback; a running playback goes on with the
        // new timer from where the old one stopped.
        config();
    }

    /**
     * 回放计时器，驱动曲线绘制与胎音播放
     */
    private void config() {
        // Remembers whether playback was running and stops it (which saves pausedTime). It then
        // builds a new timer over monitorLong with a 500 tick interval and resumes at the saved
        // time only if playback had been running.
        boolean wasPlaying = playing;
        pause();
        // The timer callbacks run playback: onStart places the curves and sound at the start
        // offset, onTick advances one sample, onFinish stops, and onRestart rewinds.
        countDownTimer = new ExpendableCountDownTimer(monitorLong, 500) {
            // Index of the next sample to draw; onTick stops advancing once it reaches
            // fhrs.size().
            public int position;

            @Override
            public void onStart(long consumedTime) {
                cmdv.reset();
                cmdv_toco.reset();

                iv_play.setImageResource(R.mipmap.btn_pause);
                // Start sample from the start offset: if getInterval returns the 500 given above,
                // an offset of 30000 gives position 60.
                position = (int) (getOffset() / getInterval());
                layoutParams.setMargins(cmdv.getPaddingLeft(), 0, 0, 0);
                layoutParams_toco.setMargins(cmdv.getPaddingLeft(), 0, 0, 0);
                if (soundPath != null) {
                    if (!TextUtils.isEmpty(soundPath)) {
                        LogUtils.e("soundPath", soundPath);
                    } else {
                        LogUtils.e("soundPath", "soundPath为空");
                    }
                    File file = new File(soundPath);
                    if (file.exists()) {
                        LogUtils.e("soundPath", "胎音文件存在");
                        if (file.length() > 0) {
                            LogUtils.e("soundPath", "file.length()=" + file.length());
                        }
                        // The player is built once with the path at that moment and reused on
                        // later starts.
                        if (pcmPlayer == null) {
                            pcmPlayer = new PCMPlayer(soundPath);
                        }
                        if (pcmPlayer.isPlay()) {
                            pcmPlayer.stop();
                        }
                        // The seek fraction is offset over total length, capped at 1: offset
                        // 600000 with monitorLong 1200000 seeks to 0.5.
                        if (getOffset() > 0) {
                            float percent = getOffset() * 1f / monitorLong;
                            if (percent > 1) {
                                percent = 1;
                            }
                            pcmPlayer.seekTo(percent);
                        }
                        pcmPlayer.start();
                    }
                }
                // Draws everything up to position at once, so a resumed or dragged start shows the
                // earlier curve.
                cmdv.draw2Position(position);
                cmdv_toco.draw2Position(position);

                float canvasWidth = cmdv.convertPositionX(position);
                // Marker rule, worked for a 1080 px screen: at x 300, diff is -240 and the marker
                // sits at 300. At x 900, diff is 360, so the marker stays at 540 and the curve
                // scrolls by 360, keeping the current point under it.
                float diff = canvasWidth - width / 2;
                if (diff <= 0) {
                    layoutParams.setMargins((int) canvasWidth, 0, 0, 0);
                } else {
                    layoutParams.setMargins(width / 2, 0, 0, 0);
                }
                // No programmatic scroll while the user's finger is on the view, so a drag is not
                // fought.
                if (!bhs.isTouching()) {
                    bhs.smoothScrollTo((int) diff, 0);
                }
                // The contraction marker uses its own x, but its scroll reuses diff from the heart
                // view.
                float canvasWidthToco = cmdv_toco.convertPositionX(position);
                if (canvasWidthToco - width / 2 <= 0) {
                    layoutParams_toco.setMargins((int) canvasWidthToco, 0, 0, 0);
                } else {
                    layoutParams_toco.setMargins(width / 2, 0, 0, 0);
                }
                if (!bhs_toco.isTouching()) {
                    bhs_toco.smoothScrollTo((int) diff, 0);
                }
            }

            @Override
            public void onExtra(long duration, long interval, long surplus) {
            }

            @Override
            public void onTick(long consumedTime) {
                // The time label updates before the bound check, so it keeps counting after the
                // samples run out.
                tv_time.setText("当前时间：" + DateTimeTool.millis2mms(getConsumedTime()));
                try {
                    // Past the last sample onTick returns here, so neither the curves nor the
                    // marker move any further.
                    if (position >= fhrs.size()) {
                        return;
                    }
                    int f1 = fhrs.get(position);
                    int t = tocos.get(position);

                    cmdv.add2Position(position);
                    cmdv.postInvalidate();

                    cmdv_toco.add2Position(position);
                    cmdv_toco.postInvalidate();
                    position++;
                    tv_toco.setText("" + t);
                    // Zero shows as --; other values print their low 8 bits, so readings from 1 to
                    // 255 print unchanged.
                    tv_taixin.setText(f1 == 0 ? "--" : String.valueOf(f1 & 0xff));

                    // Inclusive band check: 110 and 160 are green; 0, 109 and 161 are red.
                    if (f1 >= minFHR && f1 <= maxFHR) {
                        tv_taixin.setTextColor(context.getResources().getColor(R.color.monitor_green));
                        tv_heart.setTextColor(context.getResources().getColor(R.color.monitor_green));
                        iv_heart.setImageResource(R.mipmap.heart_blue);
                    } else {
                        tv_taixin.setTextColor(context.getResources().getColor(R.color.red0));
                        tv_heart.setTextColor(context.getResources().getColor(R.color.red0));
                        iv_heart.setImageResource(R.mipmap.red_heart_small);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                float canvasWidth = cmdv.convertPositionX(position);
                float diff = canvasWidth - width / 2;
                if (diff <= 0) {
                    // Same marker rule as in onStart, drawn 3 px further left while the marker is
                    // still moving with the curve.
                    layoutParams.setMargins((int) canvasWidth - 3, 0, 0, 0);
                } else {
                    layoutParams.setMargins(width / 2, 0, 0, 0);
                }
                if (!bhs.isTouching()) {
                    bhs.smoothScrollTo((int) diff, 0);
                }

                // The contraction marker's switch point uses its own x, but the margin written is
                // the heart view's canvasWidth - 3.
                if (cmdv_toco.convertPositionX(position) - width / 2 <= 0) {
                    layoutParams_toco.setMargins((int) canvasWidth - 3, 0, 0, 0);
                } else {
                    layoutParams_toco.setMargins(width / 2, 0, 0, 0);
                }
                if (!bhs_toco.isTouching()) {
                    bhs_toco.smoothScrollTo((int) diff, 0);
                }
            }

            @Override
            public void onFinish() {
                // One extra tick draws the sample at the current position before the end state is
                // set.
                onTick(monitorLong);
                playing = false;
                // pausedTime 0 makes the next play press start from the beginning.
                pausedTime = 0;
                iv_play.setImageResource(R.mipmap.btn_play);
                ToastUtil.show(getApplicationContext(), "播放结束");
                if (pcmPlayer != null) {
                    pcmPlayer.stop();
                }

            }

            @Override
            public void onRestart() {
                // Rewinds the sample index, both curves and both scroll views, and calls the
                // activity's init to put both markers back at the left padding.
                pausedTime = 0;
                position = 0;
                cmdv.reset();
                bhs.smoothScrollTo(0, 0);
                cmdv_toco.reset();
                bhs_toco.smoothScrollTo(0, 0);
                CloudDetailsActivity.this.init();
            }
        };
        if (wasPlaying) {
            countDownTimer.startAt(pausedTime);
            playing = true;
        }

        // Touch listeners are attached again on each rebuild; they read countDownTimer when
        // touched, so they act on the newest timer.
        chsOnTouchListener();
    }

    /**
     * 拖动界面 更新控件
     */
    private void chsOnTouchListener() {

        // Finger down stops the timer and sound and saves the consumed time; finger up turns the
        // scroll distance into a time shift and restarts from it. Returning false leaves the
        // scrolling itself to the view.
        bhs.setOnTouchListener(new View.OnTouchListener() {

            // Scroll position at finger down, the base for the drag distance.
            private int downScrollX;

            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        playing = false;
                        downScrollX = bhs.getScrollX();
                        pausedTime = countDownTimer.getConsumedTime();
                        countDownTimer.cancel();
                        if (pcmPlayer != null) {
                            pcmPlayer.stop();
                        }

                        iv_play.setImageResource(R.mipmap.btn_play);
                        LogUtils.e("手势监听", "bhs chsOnTouchListener ACTION_DOWN");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        playing = true;

                        int upScrollX = bhs.getScrollX();
                        // Worked example: if reconvertXDiff returns 3.7 for the drag, the cast
                        // truncates it to 3 before multiplying, so 3000 is added to pausedTime. A
                        // drag back to the left gives a negative shift.
                        diffTime = cmdv.reconvertXDiff(upScrollX - downScrollX);
                        newOffset = pausedTime + (long) diffTime * 1000;// 根据手指拨动的距离换算成当前时间

                        countDownTimer.cancel();
                        // playing is set true on finger up even when playback was stopped before
                        // the touch, so any drag resumes playback.
                        countDownTimer.startAt(newOffset);

                        LogUtils.e("手势监听", "bhs chsOnTouchListener ACTION_UP");
                        break;
                }

                return false;
            }
        });
        // Same gesture handling for the contraction view, measured with its own scroll position
        // and reconvertXDiff.
        bhs_toco.setOnTouchListener(new View.OnTouchListener() {

            private int downScrollX;

            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        playing = false;
                        downScrollX = bhs_toco.getScrollX();
                        pausedTime = countDownTimer.getConsumedTime();
                        countDownTimer.cancel();
                        if (pcmPlayer != null) {
                            pcmPlayer.stop();
                        }

                        iv_play.setImageResource(R.mipmap.btn_play);
                        LogUtils.e("手势监听", "bhs_toco chsOnTouchListener ACTION_DOWN");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        playing = true;

                        int upScrollX = bhs_toco.getScrollX();
                        diffTime = cmdv_toco.reconvertXDiff(upScrollX - downScrollX);
                        newOffset = pausedTime + (long) diffTime * 1000;// 根据手指拨动的距离换算成当前时间
                        countDownTimer.cancel();
                        countDownTimer.startAt(newOffset);
                        LogUtils.e("手势监听", "bhs_toco chsOnTouchListener ACTION_UP");
                        break;
                }

                return false;
            }
        });
    }

    /**
     * 设置问医生状态
     */
    private void setStatusData() {
        // Maps status to the ask button: 1 shows the ask icon and the tip banner, while 2
        // (waiting) and 3 (replied) both hide the tip. Any other value leaves the button as it
        // was.
        if (status == 1) {
            tipLayout.setVisibility(View.VISIBLE);
            iv_status.setImageResource(R.mipmap.ask_doctor);
            tv_status.setText("问医生");
        } else if (status == 2) {
            iv_status.setImageResource(R.mipmap.wait_reply);
            tv_status.setText("等待回复");
            tipLayout.setVisibility(View.GONE);
        } else if (status == 3) {
            iv_status.setImageResource(R.mipmap.check_reply);
            tv_status.setText("已回复");
            tipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // Sets up the scroll listeners, both chart axes and the marker params; the timer is built
        // later, when the first detail load reaches config.
        initView();
        initDrawView();
        initDrawViewToco();
        init();
        // recordDao is used by the upload reply in the handler.
        recordDao = new RecordDao(context);
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, including a return from AiReportActivity or
        // ReplyDetailsActivity, so a changed ask status shows up.
        super.onResume();
        // 从服务器 拿去数据
        getdata();
    }


    /**
     * 初始化进度指示条位置
     */
    private void init() {
        // Caches the markers' layout params, which the timer callbacks edit, and puts each marker
        // at its chart's left padding.
        layoutParams = (FrameLayout.LayoutParams) jindu.getLayoutParams();
        layoutParams_toco = (FrameLayout.LayoutParams) jindu_toco.getLayoutParams();
        layoutParams.setMargins(cmdv.getPaddingLeft(), 0, 0, 0);
        layoutParams_toco.setMargins(cmdv_toco.getPaddingLeft(), 0, 0, 0);
    }

    /**
     * 心跳区域
     */
    private void initDrawView() {
        // The screen width is stored in width for the marker math and applied to the scroll view.
        // The x axis spans 0 to minute * 60 (1200 for 20) and the y axis 40 to 220, with limits 60
        // and 210 and the 110..160 safe band.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        ViewGroup.LayoutParams params = bhs.getLayoutParams();
        params.width = width;
        bhs.setLayoutParams(params);
        // 初始化控件
        cmdv.setxMax(minute * 60);
        cmdv.setxMin(0);
        cmdv.setyMax(220);
        cmdv.setyMin(40);
        cmdv.setLimitMin(60);
        cmdv.setLimitMax(210);
        cmdv.setSafeMax(maxFHR);
        cmdv.setSafeMin(minFHR);
    }

    /**
     * 宫缩区域
     */
    private void initDrawViewToco() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Recomputes the same screen width for the contraction area.
        width = dm.widthPixels;
        ViewGroup.LayoutParams params = bhs_toco.getLayoutParams();
        params.width = width;
        bhs_toco.setLayoutParams(params);
        // 初始化控件
        cmdv_toco.setxMax(minute * 60);
        cmdv_toco.setxMin(0);
        // Contraction scale is 0 to 110 with limits 0 and 100; the heart-rate safe band is also
        // passed here, and red points are off.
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
     * Does nothing unless playing; otherwise it saves the consumed time, cancels the timer, stops
     * the sound, shows the play icon and clears playing.
     */
    private void pause() {
        if (playing) {
            pausedTime = countDownTimer.getConsumedTime();
            countDownTimer.cancel();
            if (pcmPlayer != null) {
                pcmPlayer.stop();
            }
            iv_play.setImageResource(R.mipmap.btn_play);
            playing = !playing;
        }
    }

    /**
     * Dispatches by view id; the branches are separate ifs, and each one matches a different id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // 626 leaves at once; with any other from_zixun value, status 1 prompts first through
            // showWYDialog.
            if (626 == from_zixun) {
                finish();
            } else {
                // 判断是否弹出
                if (status == 1) {
                    showWYDialog();
                } else {
                    finish();
                }
            }
        }
        if (v.getId() == R.id.iv_play) {
            // Toggle: while playing, it saves the time and stops timer and sound; while stopped,
            // it resumes from pausedTime.
            if (playing) {
                if (countDownTimer != null) {
                    pausedTime = countDownTimer.getConsumedTime();
                    countDownTimer.cancel();
                }
                if (pcmPlayer != null) {
                    pcmPlayer.stop();
                }
                if (iv_play != null) {
                    iv_play.setImageResource(R.mipmap.btn_play);
                }
            } else {
                if (countDownTimer != null) {
                    countDownTimer.startAt(pausedTime);
                }
            }
            playing = !playing;
        }
        if (v.getId() == R.id.iv_pause) {
            pause();
        }
        if (v.getId() == R.id.iv_status || v.getId() == R.id.tv_status) {
            wenyi();
        }

        if (v.getId() == R.id.iv_taiyin || v.getId() == R.id.tv_taiyin) {
            // 防二次点击
            if (WTXUtils.isDoubleClick()) {
                return;
            }
            uploadTaiyin();
        }

        if (v.getId() == R.id.iv_again) {
            // restart runs the timer's onRestart; playing is set true so the next play press
            // pauses instead of starting again.
            if (countDownTimer != null) {
                countDownTimer.restart();
            }
            playing = true;
        }

        if (v.getId() == R.id.ll_share) {
            // 分享
            final ShareResultDialog dialog = new ShareResultDialog(this, R.style.Custom_Progress);
            dialog.setCancelable(false);
            dialog.setOnclick(new ShareResultDialog.OnAgreeClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        if (v.getId() == R.id.tip_close) {
            tipLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 问医生
     */
    private void wenyi() {

        /**
         * 住院问诊 1 待问诊 2 待回复 3已回复
         */
        if (status == 1) {
            // Ask flow for status 1, which needs network. In-hospital records (inside "1") stop
            // here. For longer records, inOnLine users go through chargeDialog, and shorter ones
            // through showConfirmDialog, both ending in the confirm dialog; other users get
            // checkAiAsk directly, or after a notice. A server status of -1 shows the response
            // message instead.
            if (NetsUtils.isNetWorkConnected(this)) {
                if ("1".equals(res.getData().getInside())) {
                    return;
                }

                if (SPUtils.getBoolean(context, "inOnLine", false)) {

                    // res.getData().getStatus() is the value from the last load, which may differ
                    // from the status field after a JianHuState event.
                    if (Integer.valueOf(res.getData().getJianceshichang()) >= 1200000) {// 长度 问诊分析
                        if (res.getData().getStatus() == -1){
                            ToastUtil.showShortToast(context, res.getMsg());
                        }else{
                            chargeDialog();
                        }
                    } else {
                        showConfirmDialog();
                    }
                } else {
                    if (Integer.valueOf(res.getData().getJianceshichang()) >= 1200000) {// 长度 问诊分析
                        if (res.getData().getStatus() == -1){
                            ToastUtil.showShortToast(context, res.getMsg());
                        }else{
                            checkAiAsk();
                        }
                    } else {
                        ChargeDialog.Builder builder = new ChargeDialog.Builder(this);
                        builder.setTitle("温馨提示");
                        builder.setMessage("请尽量监测20分钟问医，特殊情况时，10~20分钟也可以问医。");
                        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                checkAiAsk();
                            }

                        });
                        builder.create().show();
                    }

                }
            } else {
                ToastUtil.showShortToast(context, getString(R.string.net_excep_txt));
            }

        } else if (status == 2) {// 待回复
            // States 2 and 3 pause playback and open ReplyDetailsActivity with the in-hospital
            // flag and the matching wait label.
            pause();
            Intent intent = new Intent(context, ReplyDetailsActivity.class);
            intent.putExtra("jianceId", jianceId);
            intent.putExtra("yuanIorO", res.getData().getInside());

            intent.putExtra("wait", "等待回复");
            startActivity(intent);
        } else if (status == 3) {// 已回复
            pause();
            Intent intent = new Intent(context, ReplyDetailsActivity.class);
            intent.putExtra("jianceId", jianceId);
            intent.putExtra("yuanIorO", res.getData().getInside());
            intent.putExtra("wait", "已回复");
            startActivity(intent);
        }
    }

    /**
     * 是否能问医生
     */
    private void canAsk() {
        // Asks whether this record's hospital accepts questions; the reply is handled as what 11.
        if (NetsUtils.isNetWorkConnected(context)) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("hospitalId", res.getData().getHospitalid());
            NetsUtils.requestGet(context, params, Urls.CAN_ASK_URL, handler, 11);
        } else {
            ToastUtil.show(context, getString(R.string.net_excep_txt));
        }
    }

    /**
     * 启动问医生界面
     */
    private void goAskDocActivity() {
        // Opens the ask page for this record with its in-hospital flag and closes this page.
        Intent intent = new Intent(context, AskDoctorActivity.class);
        intent.putExtra("jianceId", "" + jianceId);
        intent.putExtra("inside_value", res.getData().getInside());// 1院内
        // 其他院外
        startActivity(intent);
        finish();
    }

    /**
     * Shows no dialog itself: it marks the next AI_ASK reply to show the confirm dialog and starts
     * the check.
     */
    private void chargeDialog() {

        dialogFlag = true;//处理重复
        checkAiAsk();
    }


    /**
     * 监测时长不足时的提示
     */
    private void showConfirmDialog() {
        // Notice for shorter records on the inOnLine path; confirming starts the check with
        // dialogFlag set.
        MyCustorDialog.Builder builder = new MyCustorDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("请尽量监测20分钟问医，特殊情况时，15~20分钟也可以问医。");
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialogFlag = true;//处理重复
                checkAiAsk();


            }

        });
        builder.create().show();
    }

    /**
     * 设置窗口背景透明度
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // Writes the alpha into the given activity's window attributes and turns on dimming behind
        // it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    private void showAskDialog() {
        // Only inOnLine users see it; confirming calls canAsk. It is not shown while the activity
        // is finishing.
        if (SPUtils.getBoolean(context, "inOnLine", false)) {
            final AffirmAskDialog dialog = new AffirmAskDialog(this, R.style.Custom_Progress);
            dialog.setCancelable(false);
            dialog.setOnclick(new AffirmAskDialog.OnAgreeClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    canAsk();
                }
            });

            // 显示之前 先判断 activity 状态
            if (!isFinishing()) {
                dialog.show();
            }
        }

    }

    /**
     * 上传胎音
     */
    private void uploadTaiyin() {

        // Sends jianceId plus the sound path looked up in the local database under the field
        // taiyin; the reply comes back as what 1, which dismisses the progress dialog shown here.
        if (NetsUtils.isNetWorkConnected(context)) {

            CustomProgress.setDialogNull();
            CustomProgress.show(this, "上传胎音文件中...", false, null);

            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

            params.put("jianceId", jianceId);

            LinkedHashMap<String, String> fileParams = new LinkedHashMap<String, String>();

            RecordDao recordDao = new RecordDao(this);

            String sound = recordDao.querySound(jianceId);
            fileParams.put("taiyin", sound);

            NetsUtils.upload(context, params, fileParams, Urls.POST_UPLOADTAIYIN, handler, 1);
        } else {
            ToastUtil.show(context,
                    getString(R.string.net_excep_txt));
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and drops the player, cancels the timer so no later tick touches destroyed views,
        // and unregisters from EventBus to pair the register in setMyContentView.
        super.onDestroy();

        if (pcmPlayer != null) {
            pcmPlayer.stop();
            pcmPlayer = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onScrollChanged(CurveHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Mirrors one scroll view's position onto the other. The echo call back with the same x
        // does not loop, because View.scrollTo reports a change only when the position moves.
        if (scrollView == bhs) {
            bhs_toco.scrollTo(x, y);
        } else if (scrollView == bhs_toco) {
            bhs.scrollTo(x, y);
        }
    }

    /**
     * No threadMode is given, so EventBus delivers on the posting thread; setStatusData touches
     * views, so JianHuState must be posted on the main thread.
     */
    @Subscribe
    public void onEventMainThread(JianHuState event) {
        status = event.state;
        setStatusData();

    }


    /**
     * Back follows the same rule as the back button and returns true, so the default finish does
     * not run; an exception also ends in true, consuming the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (626 == from_zixun) {
                    finish();
                } else {
                    // 判断是否弹出
                    if (status == 1) {
                        showWYDialog();
                    } else {
                        finish();
                    }
                }
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Prompt shown when leaving with status 1: the positive button runs wenyi and closes it, while
     * cancel closes it and finishes the page. Tapping outside only closes it.
     */
    private void showWYDialog() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final MyCustorDialog customDialog = new MyCustorDialog(this, R.style.Dialog);
        View view = inflater.inflate(R.layout.dialog_show_wenyi, null);
        TextView cancel = view.findViewById(R.id.cancle);
        TextView posButton = view.findViewById(R.id.posButton);
        customDialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.show();
        posButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                wenyi();
                customDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 问诊检查
     */
    private void checkAiAsk() {
        // Posts jianceid with hospitalId fixed to 0 and shows a progress dialog that the AI_ASK
        // reply dismisses. Offline, only a toast is shown and dialogFlag is left as set.
        if (NetsUtils.isNetWorkConnected(context)) {
            CustomProgress.show(context, "加载中...", false, null);
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("hospitalId", "0");
            params.put("jianceid", jianceId);
            NetsUtils.requestPost(context, params, Urls.AI_ASK_URL, handler, AI_ASK);
        } else {
            ToastUtil.show(context, getString(R.string.net_excep_txt));
        }
    }

}
