/*
 * Lists the user's local monitoring records through an anonymous BaseAdapter built in onCreateView
 * over the fragment's own records list. onResume refills that list from RecordDao for the "userId"
 * argument and notifies the adapter, so onCreateView must have run first. A tap passes the Record
 * under the "Record" extra, which compiles only because Record is Serializable or Parcelable.
 */
package com.obnovio.sdk.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnovio.sdk.R;
import com.obnovio.sdk.db.RecordDao;
import com.obnovio.sdk.db.bean.Record;
import com.obnovio.sdk.ui.activity.LocationDetailsActivity;
import com.obnovio.sdk.utils.DateTimeTool;
import com.obnovio.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's local monitoring records, newest first: start time, length and upload state. A tap
 * opens the record in LocationDetailsActivity.
 */
public class LocationFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The same list object is cleared and refilled, never replaced, because the adapter reads this
     * field on every call.
     */
    private final List<Record> records = new ArrayList<>();
    private BaseAdapter adapter;

    /** The system re-creates the fragment through this one; the user id comes back with its arguments. */
    public LocationFragment() {
    }

    /**
     * The id goes into the arguments Bundle rather than a field, so it survives when the system
     * re-creates the fragment through the empty constructor.
     */
    public LocationFragment(String userId) {
        Bundle args = new Bundle();
        args.putString("userId", userId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_location);
        // The empty view is shown while the adapter's count is 0.
        listView.setEmptyView(view.findViewById(R.id.tv_location_empty));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return records.size();
            }

            @Override
            public Record getItem(int position) {
                return records.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
                }
                Record record = records.get(position);
                String time = record.getRecordStartTime();
                // A start time without "-" is taken as epoch seconds and multiplied by 1000 before
                // formatting; one already formatted is shown as is, and null is passed through.
                if (time != null && !time.contains("-")) {
                    time = DateUtils.getCurrentLongToTime(Long.parseLong(time) * 1000);
                }
                ((TextView) convertView.findViewById(R.id.tv_item_time)).setText(time);
                ((TextView) convertView.findViewById(R.id.tv_item_length)).setText(
                        "时长 " + DateTimeTool.millis2mms(record.getDuration()));
                // Only an upload state of exactly 1 counts as uploaded; any other value shows as
                // not uploaded.
                boolean uploaded = record.getUploadStateData() == 1;
                TextView state = (TextView) convertView.findViewById(R.id.tv_item_state);
                state.setText(uploaded ? "已上传" : "未上传");
                state.setTextColor(getResources().getColor(uploaded ? R.color.monitor_green : R.color.red0));
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each return, so an upload made in the details shows here.
        records.clear();
        // getArguments() is only non-null when the one-argument constructor set it or the system
        // restored it.
        records.addAll(new RecordDao(getActivity()).queryRecords(getArguments().getString("userId")));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The record is picked by position from the same list the adapter shows, so the tap and
        // the row agree.
        startActivity(new Intent(getActivity(), LocationDetailsActivity.class).putExtra("Record", records.get(position)));
    }
}
