/*
 * Shows the user's cloud monitoring records as a paged list with pull-to-refresh, load-more and a
 * swipe-out delete item, and starts the detail, reply, AI report and ask-doctor screens from it.
 * Each server call names a message code, and the single handler dispatches the reply by that code,
 * so the handler is where all list changes and follow-up requests happen. The list, the adapter,
 * the pending delete position and the pending ask row are fields shared between the request
 * methods and the handler. The list is emptied on pause and reloaded from page 1 on resume.
 */
package com.obnovio.sdk.ui.fragment;

import android.annotation.SuppressLint;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import cn.cwkj.bluetooth.utils.ToastUtils;

import com.obnovio.sdk.R;
import com.obnovio.sdk.db.RecordDao;
import com.obnovio.sdk.model.AskDoctorResp;
import com.obnovio.sdk.model.CheckAiAskBean;
import com.obnovio.sdk.model.CloudDetailsResp;
import com.obnovio.sdk.model.CloudListResp;
import com.obnovio.sdk.model.CommonBean;
import com.obnovio.sdk.model.CommonsBean;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.ParserNetsData;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.net.model.TestModel;
import com.obnovio.sdk.ui.AiReportActivity;
import com.obnovio.sdk.ui.AskDoctorActivity;
import com.obnovio.sdk.ui.activity.CloudDetailsActivity;
import com.obnovio.sdk.ui.activity.ReplyDetailsActivity;
import com.obnovio.sdk.ui.adapter.CloudAdapter;
import com.obnovio.sdk.utils.CommonUtil;
import com.obnovio.sdk.utils.PopUtils;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.SPUtils;
import com.obnovio.sdk.utils.ToastUtil;
import com.obnovio.sdk.utils.WTXUtils;
import com.obnovio.sdk.view.CustomProgress;
import com.obnovio.sdk.view.dialog.MyCustorDialog;
import com.obnovio.sdk.view.swipeListView.SwipeMenu;
import com.obnovio.sdk.view.swipeListView.SwipeMenuCreator;
import com.obnovio.sdk.view.swipeListView.SwipeMenuItem;
import com.obnovio.sdk.view.swipeListView.SwipeMenuListView;
import com.obnovio.sdk.view.swipetoloadlayout.OnLoadMoreListener;
import com.obnovio.sdk.view.swipetoloadlayout.OnRefreshListener;
import com.obnovio.sdk.view.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 云胎心
 */

@SuppressLint("ValidFragment")
public class CloudFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        OnRefreshListener, OnLoadMoreListener {
    /**
     * Row whose ask-doctor flow is in progress; set by showAskDialog, read when the AI_ASK and
     * code 11 replies arrive, and cleared once AskDoctorActivity is started.
     */
    CloudListResp.DataBean clickItem = null;
    private View view;
    private Context context;
    private SwipeMenuListView listView;
    private RelativeLayout rl_nodata;
    private SwipeToLoadLayout swipeToLoadLayout;
    private CloudListResp res;
    private CloudDetailsResp resg;
    private List<CloudListResp.DataBean> dataBeanList;
    /**
     * Index in list of the row a delete was requested for; -1 until the swipe menu is first used,
     * and read by the code 2222 reply to remove that row.
     */
    private int position = -1;
    /**
     * Inside value taken from the code 1112 details reply.
     */
    private String insideStatus;
    private CloudAdapter adapter;
    /**
     * Rows asked for per request.
     */
    private int PAGE_SIZE = 10;
    /**
     * One-based page number; page 1 replaces the list contents, any higher page is appended to
     * them.
     */
    private int pageIndex = 1;
    /**
     * Backing list handed to the adapter; the handler, the swipe menu and onPause all change it in
     * place, so the adapter must be notified after each change.
     */
    private List<CloudListResp.DataBean> list = new ArrayList<>();
    private String userId;
    /**
     * Message code for the checkAiAsk reply.
     */
    private static final int AI_ASK =101;

    public CloudFragment() {
    }

    /**
     * Fragments re-created by the system go through the no-argument constructor, so userId is set
     * only when this one is called directly.
     */
    public CloudFragment(String userId) {
        this.userId = userId;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment manager adds the returned view to
        // the container itself.
        view = inflater.inflate(R.layout.fragment_cloud_root, container, false);
        // A view can have only one parent, so any parent it has is removed before the view is
        // returned.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        // Every request, toast and dialog below uses this context, so it must be set before
        // initMenu and before any data is loaded.
        context = getActivity();
        listView = (SwipeMenuListView) view.findViewById(R.id.swipe_target);
        rl_nodata = (RelativeLayout) view.findViewById(R.id.exception_nodata_layout);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        listView.setOnItemClickListener(this);
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        // Must run after listView and swipeToLoadLayout are found, because it installs listeners
        // on both.
        initMenu();
        return view;
    }


    @Override
    public void onClick(View view) {
    }

    /**
     * The reply arrives in handler as what 0. With PAGE_SIZE 10 and pageIndex 3, the reply holds
     * rows 21 to 30 and is appended to list.
     */
    private void getData() {// 0
        if (NetsUtils.isNetWorkConnected(context)) {
            // The progress dialog stays up until the code 0 reply dismisses it.
            CustomProgress.show(context, "加载中...", false, null);
            LinkedHashMap<String, String> maps = new LinkedHashMap<>();

            // The user id is read from stored preferences, not from the userId field.
            maps.put("userId", SPUtil.getUserId(context));

            maps.put("pageSize", PAGE_SIZE + "");
            maps.put("pageIndex", pageIndex + "");
            NetsUtils.requestGet(context, maps, Urls.GET_ADVICEINFOLIST, handler, 0);
        } else {
            com.obnovio.sdk.utils.ToastUtil.show(context, getString(R.string.net_excep_txt));
        }
    }


    /**
     * No progress dialog is shown for a delete; the code 2222 reply removes the row at position,
     * so position must be set before this is called.
     */
    private void delItemMsg(int jianceId) {// 2222
        if (NetsUtils.isNetWorkConnected(context)) {
            LinkedHashMap<String, String> maps = new LinkedHashMap<>();
            maps.put("userid", SPUtil.getUserId(context));
            maps.put("jianceid", jianceId + "");
            // Record deletion uses lowercase keys userid and jianceid, unlike the list request.
            NetsUtils.requestGet(context, maps, Urls.DEL_CLOUD_RECORD, handler, 2222);
        } else {
            com.obnovio.sdk.utils.ToastUtil.show(context, getString(R.string.net_excep_txt));
        }
    }

    private void canAsk(String hospitalId) {
        if (NetsUtils.isNetWorkConnected(context)) {
            LinkedHashMap<String, String> maps = new LinkedHashMap<>();
            maps.put("hospitalId", hospitalId);
            // The reply arrives as code 11: status 1 opens the ask page for clickItem, any other
            // status shows the server message in showNoAskDialog.
            NetsUtils.requestGet(context, maps, Urls.CAN_ASK_URL, handler, 11);
        } else {
            com.obnovio.sdk.utils.ToastUtil.show(context, getString(R.string.net_excep_txt));
        }
    }

    private void showNoAskDialog(String message) {
        MyCustorDialog.Builder builder = new MyCustorDialog.Builder(context);
        builder.setTitle("温馨提示");
        builder.setMessage(message);
        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        // The single-button layout is applied after the dialog has been created and shown.
        builder.setSingleButton();
    }


    /**
     * Starts the ask chain: the AI check reply either opens AskDoctorActivity in AI mode or falls
     * back to canAsk, whose reply then opens the normal ask page.
     */
    private void showAskDialog(CloudListResp.DataBean clickItem) {
        this.clickItem = clickItem;
        checkAiAsk(clickItem.getHospitalid(), clickItem.getJianceId() + "");
    }


    private void checkAiAsk(String hospitalId, String jianceId) {// 101
        if (NetsUtils.isNetWorkConnected(context)) {
            CustomProgress.show(context, "加载中...", false, null);
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            // The request sends a fixed hospitalId of "0"; the row's own hospital id is sent only
            // later, by canAsk.
            params.put("hospitalId", "0");
            params.put("jianceid", jianceId);
            NetsUtils.requestPost(context, params, Urls.AI_ASK_URL, handler, AI_ASK);
        } else {
            ToastUtil.show(context, getString(R.string.net_excep_txt));
        }
    }


    private void toAskDoctorPage(CloudListResp.DataBean dataBean) {
        Intent intent = new Intent(context, AskDoctorActivity.class);
        intent.putExtra("jianceId", dataBean.getJianceId() + "");

        intent.putExtra("inside_value", dataBean.getInside());
        startActivity(intent);
        // Clearing clickItem ends the ask flow for this row.
        clickItem = null;
    }


    private void askDoctor(String jianceId) { // 3
        if (NetsUtils.isNetWorkConnected(context)) {
            CustomProgress.show(context, "加载中...", false, null);
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            // Posts an empty question with inside set to 1; the record id goes in the URL path,
            // and the code 3 reply shows the server's data text as a toast.
            params.put("question", "");
            // 设置为默认为1
            params.put("inside", "1");
            params.put("intentions", "");
            params.put("mood", "");
            params.put("linkManMobile", "");

            NetsUtils.requestPost(context, params, Urls.POST_ASK_DOCTOR + jianceId, handler, 3);
        } else {
            ToastUtil.show(context, getString(R.string.net_excep_txt));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            CloudListResp.DataBean dataBean = (CloudListResp.DataBean) parent.getItemAtPosition(position);
            Intent detailsIntent = new Intent(context, CloudDetailsActivity.class);
            detailsIntent.putExtra("jianceId", dataBean.getJianceId() + "");
            // Path of a locally stored sound for this record, looked up by its id.
            String soundPath = new RecordDao(getActivity()).queryLocalSound(String.valueOf(dataBean.getJianceId()));
            detailsIntent.putExtra("soundpath", soundPath);
            // The duration is in milliseconds, so it is parsed to an int before monitorType turns
            // it into the minute extra.
            int durationMs = Integer.parseInt(dataBean.getJianceshichang());
            int minute = WTXUtils.monitorType(durationMs);
            detailsIntent.putExtra("minute", minute);
            // Only the first ten characters of the start time are passed on.
            String startTime = dataBean.getJiancetime().substring(0, 10);
            detailsIntent.putExtra("start_time", startTime);
            // Any non-zero showAi value turns the AI option on in the details screen.
            detailsIntent.putExtra("showAi", (dataBean.getShowAi() != 0));
            startActivity(detailsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /****
     * 侧滑出menu
     */
    private void initMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The creator adds exactly one item, so index 0 in the menu click handler is
                // always this delete item.
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(R.color.red6);
                // 90 dp is converted to pixels for the current screen density.
                deleteItem.setWidth(CommonUtil.dip2px(context, 90.0F));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops on the last row and the list cannot scroll further down,
                // load-more is started without the user pulling up.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!ViewCompat.canScrollVertically(view, 1)) {
                            swipeToLoadLayout.setLoadingMore(true);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Both fields are read from the tapped row before the size check.
                int status = list.get(position).getStatus();
                int jianceId = list.get(position).getJianceId();
                switch (index) {
                    case 0:
                        CloudFragment.this.position = position;
                        if (list.size() > 0) {
                            // Status 2 is a question awaiting a reply and status 3 one already
                            // replied to (see the code 1111 case), so both ask for confirmation
                            // first; any other status is deleted at once.
                            if (status == 2) {
                                unDeleteRemind(CloudFragment.this.position, status, jianceId);
                            } else if (status == 3) {
                                unDeleteRemind(CloudFragment.this.position, status, jianceId);
                            } else {
                                delItemMsg(jianceId);
                            }
                        } else {
                            // With an empty list the no-data view replaces the list.
                            listView.setVisibility(View.GONE);
                            rl_nodata.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 未处理删除的提示
     *
     * @param jianceId
     */
    private void unDeleteRemind(int position, int status, final int jianceId) {
        // The confirmation popup is anchored to the activity's decor view, and the status decides
        // what it shows.
        PopUtils.popDeleteOrNoView(context, getActivity().getWindow().getDecorView(), status, new PopUtils.OnDeleteChoiceListener() {
            @Override
            public void onDelete(PopupWindow popupWindow) {
                // Deleting relies on the position already stored by the swipe menu handler.
                delItemMsg(jianceId);
                popupWindow.dismiss();
            }

            @Override
            public void onKeep(PopupWindow popupWindow) {
                // Keeping the record only redraws the list to close the swiped row.
                adapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
    }


    /**
     * Created with the no-argument constructor, so it runs on the thread that builds the fragment;
     * every reply code and each row action from the adapter, which gets this handler, comes
     * through here.
     */
    private Handler handler = new Handler() {
        private TestModel resp;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String result = msg.obj + "";
                    result = ParserNetsData.parser(context, result);
                    if (!TextUtils.isEmpty(result)) {
                        // The reply is parsed once only for its status, and parsed as a full list
                        // response only when that status is 1.
                        if (ParserNetsData.fromJson(result, TestModel.class).getStatus() == 1) {
                            res = ParserNetsData.fromJson(result, CloudListResp.class);
                            dataBeanList = res.getData();
                            if (list != null) {
                                // Page 1 comes from resume or refresh, so old rows are dropped; on
                                // later pages the new rows are appended, so 10 rows plus a second
                                // page of 10 give 20.
                                if (pageIndex == 1) {
                                    list.clear();
                                }
                            }
                            list.addAll(res.getData());
                            if (!CommonUtil.isListEmpty(list)) {
                                swipeToLoadLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                                rl_nodata.setVisibility(View.GONE);
                                // The adapter is built once around the shared list; later replies
                                // only notify it, since it already holds the same list object.
                                if (adapter == null) {
                                    adapter = new CloudAdapter(context, handler, list);
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                swipeToLoadLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.GONE);
                                rl_nodata.setVisibility(View.VISIBLE);
                            }
                            // The delete guide is shown once: the flag defaults to true and is
                            // stored as false the first time the list loads.
                            if (SPUtils.getBoolean(context, "showDeleteGuide", true)) {
                                listView.setShowGuide(true);
                                SPUtils.putBoolean(context, "showDeleteGuide", false);
                            } else {
                                listView.setShowGuide(false);
                            }
                        }
                    }
                    // The progress dialog is dismissed whether the reply was empty, failed or
                    // succeeded.
                    if (CustomProgress.isDialogShow()) {
                        CustomProgress.dismissDia();
                    }
                    break;
                case 1111:
                    // msg.obj carries the tapped row itself, not a server reply.
                    CloudListResp.DataBean item1 = (CloudListResp.DataBean) msg.obj;
                    int status = item1.getStatus();
                    if (status == 1) {
                        if(!"1".equals(item1.getInside())){
                            // 可以进行问医
                            if (Integer.valueOf(item1.getJianceshichang()) >= 600000) {
                                showAskDialog(item1);
                            } else {
                                ToastUtil.show(context, "不足10分钟,不能问医生。");
                            }
                        }
                    } else if (status == 2) {
                        Intent intent = new Intent(context, ReplyDetailsActivity.class);
                        intent.putExtra("jianceId", item1.getJianceId() + "");
                        // Status 2 and 3 open the same reply screen, differing only in the wait
                        // label.
                        intent.putExtra("yuanIorO", item1.getInside());
                        intent.putExtra("wait", "等待回复");
                        startActivity(intent);
                    } else if (status == 3) {
                        Intent intent = new Intent(context, ReplyDetailsActivity.class);
                        intent.putExtra("jianceId", item1.getJianceId() + "");
                        intent.putExtra("yuanIorO", item1.getInside());
                        intent.putExtra("wait", "已回复");
                        startActivity(intent);
                    }
                    break;

                // Reply to canAsk; clickItem is the row saved by showAskDialog.
                case 11: // 提问
                    try {
                        String results1 = msg.obj + "";
                        results1 = ParserNetsData.parser(context, results1);
                        if (!TextUtils.isEmpty(results1)) {
                            CommonBean bean = ParserNetsData.fromJson(results1, CommonBean.class);
                            if (bean.getStatus() == 1) {
                                toAskDoctorPage(clickItem);
                            } else {
                                showNoAskDialog(bean.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 1112:
                    try {
                        String s2 = msg.obj + "";
                        s2 = ParserNetsData.parser(context, s2);
                        if (!TextUtils.isEmpty(s2)) {
                            resp = ParserNetsData.fromJson(s2, TestModel.class);
                            if (resp.getStatus() == 1) {
                                resg = ParserNetsData.fromJson(s2, CloudDetailsResp.class);
                                // Only the inside value is kept from the details reply.
                                insideStatus = resg.getData().getInside();
                            } else {
                                ToastUtil.show(context, resp.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 1121: // 报告分析
                    CloudListResp.DataBean item3 = (CloudListResp.DataBean) msg.obj;

                    Intent reportIntent = new Intent(context, AiReportActivity.class);
                    // The record id is passed to the report screen as adviceId.
                    reportIntent.putExtra("adviceId", item3.getJianceId() + "");
                    startActivity(reportIntent);
                    break;
                case AI_ASK://AI问诊
                    // The dialog is dismissed first, so it closes even if parsing throws below.
                    if (CustomProgress.isDialogShow()) {
                        CustomProgress.dismissDia();
                    }
                    try {
                        String s2 = msg.obj + "";
                        String parsed = ParserNetsData.parser(context, s2);
                        // An empty parsed reply or a raw "404" is treated as no AI answer, and the
                        // flow falls back to the normal canAsk check.
                        if (!TextUtils.isEmpty(parsed) && !s2.equals("404")) {
                            CheckAiAskBean checkAiAskBean = ParserNetsData.fromJson(parsed, CheckAiAskBean.class);
                            // Status 1 and 2 are both accepted; a state of 0 means the normal ask
                            // check is still needed, any other state opens the ask page directly
                            // in AI mode.
                            if (checkAiAskBean.getStatus() == 1 || checkAiAskBean.getStatus() == 2) {
                                if (checkAiAskBean.getData().getState() == 0) {
                                    canAsk(clickItem.getHospitalid());
                                } else {
                                    Intent intent = new Intent(context, AskDoctorActivity.class);
                                    intent.putExtra("jianceId", clickItem.getJianceId() + "");
                                    intent.putExtra("inside_value", clickItem.getInside());
                                    intent.putExtra("ai_ask", true);
                                    startActivity(intent);
                                    clickItem = null;
                                }
                            } else {
                                ToastUtil.showShortToast(context, "网络异常，请重试。");
                            }
                        } else {
                            canAsk(clickItem.getHospitalid());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2222:
                    try {
                        String s2 = msg.obj + "";
                        s2 = ParserNetsData.parser(context, s2);
                        if (!TextUtils.isEmpty(s2)) {
                            CommonsBean resp = ParserNetsData.fromJson(s2, CommonsBean.class);
                            // The row is removed only when the server reports state 1, but the
                            // list is redrawn either way so the swiped row closes, and the server
                            // message is shown in both cases.
                            if (resp.getState() == 1) {
                                list.remove(position);
                            }
                            adapter.notifyDataSetChanged();
                            ToastUtils.show(getActivity(), resp.getMessage(), Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 3: // 提问
                    if (CustomProgress.isDialogShow()) {
                        CustomProgress.dismissDia();
                    }
                    try {
                        String s2 = msg.obj + "";
                        s2 = ParserNetsData.parser(context, s2);
                        if (!TextUtils.isEmpty(s2)) {
                            AskDoctorResp resp = ParserNetsData.fromJson(s2, AskDoctorResp.class);
                            // On success the server's data text is the toast shown to the user.
                            if (resp.getStatus() == 1) {
                                ToastUtil.showShortToast(context, resp.getData());
                            }else{
                                ToastUtil.showShortToast(context, "操作异常，请重试。");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Together with onPause clearing the list, each return to this screen reloads from the
        // first page.
        pageIndex = 1;
        getData();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getData();
        // The refresh indicator is stopped right after the request is sent, not when the reply
        // arrives.
        swipeToLoadLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        // Advances before the request, so the reply is appended as the next page; offline no
        // request goes out, and the page stays the one to load next.
        if (NetsUtils.isNetWorkConnected(context)) {
            pageIndex++;
        }
        getData();
        // The load-more indicator is stopped at once; the reply alone updates the list.
        swipeToLoadLayout.setLoadingMore(false);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Emptying the list and notifying the adapter stops stale rows from showing until onResume
        // loads page 1 again.
        if (list != null) {
            list.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
