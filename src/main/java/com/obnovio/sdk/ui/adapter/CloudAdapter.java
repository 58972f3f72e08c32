/*
 * Binds CloudListResp.DataBean rows into item_cloud views, reusing convertView, and turns taps
 * into Handler messages whose obj is the row's item, so all work after a tap happens in the
 * handler's owner. The list is held by reference, so whoever changes it must call
 * notifyDataSetChanged.
 */
package com.obnovio.sdk.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnovio.sdk.R;
import com.obnovio.sdk.model.CloudListResp;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.Urls;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Rows of the cloud record list: start time, length, the ask-doctor status button and, when the
 * record has one, the AI report button. The buttons send the row to the fragment's handler:
 * 1111 for the status button, 1121 for the AI report; a row whose in-hospital flag is unknown also
 * asks the server for its details first, answered as 1112.
 */
public class CloudAdapter extends BaseAdapter {

    private final Context context;
    private final Handler handler;
    private final List<CloudListResp.DataBean> list;

    public CloudAdapter(Context context, Handler handler, List<CloudListResp.DataBean> list) {
        this.context = context;
        this.handler = handler;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CloudListResp.DataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cloud, parent, false);
        }
        final CloudListResp.DataBean item = getItem(position);
        // The length comes as a millisecond string: "754000" gives 754 s and shows as 12分34秒. The
        // string must parse as a long or binding this row throws.
        long length = Long.parseLong(item.getJianceshichang()) / 1000;
        ((TextView) convertView.findViewById(R.id.tv_cloud_time)).setText(item.getJiancetime());
        ((TextView) convertView.findViewById(R.id.tv_cloud_length))
                .setText("时长：" + length / 60 + "分" + length % 60 + "秒");
        TextView status = convertView.findViewById(R.id.tv_cloud_status);
        int state = item.getStatus();
        // States 1 to 3 get a label; any other state gets empty text and the button is hidden on
        // the next line.
        status.setText(state == 1 ? "问医生" : state == 2 ? "等待回复" : state == 3 ? "已回复" : "");
        status.setVisibility(state >= 1 && state <= 3 ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind and capture the final item, so a recycled view
        // never acts for the row it showed before.
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no in-hospital flag the details request is started first; its reply comes
                // separately as 1112, while 1111 is sent below whatever the request does.
                if (TextUtils.isEmpty(item.getInside())) {
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("jianceId", item.getJianceId() + "");
                    NetsUtils.requestGet(context, params, Urls.GET_ADVICEINFODETAIL, handler, 1112);
                }
                handler.obtainMessage(1111, item).sendToTarget();
            }
        });
        TextView ai = convertView.findViewById(R.id.tv_cloud_ai);
        // Any nonzero showAi shows the AI report button.
        ai.setVisibility(item.getShowAi() != 0 ? View.VISIBLE : View.GONE);
        ai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(1121, item).sendToTarget();
            }
        });
        return convertView;
    }
}
