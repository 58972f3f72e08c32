/*
 * Inflates pop_delete into a full-width popup, picks the message text by status, wires both
 * buttons to the listener and shows the popup centered on screen.
 */
package com.obnovio.sdk.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnovio.sdk.R;

/**
 * Confirmation popup shown before deleting a record whose consultation is pending (status 2) or
 * answered (status 3). The caller's onDelete deletes, onKeep keeps the record; each
 * dismisses the popup itself.
 */
public class PopUtils {

    public interface OnDeleteChoiceListener {
        void onDelete(PopupWindow popupWindow);

        void onKeep(PopupWindow popupWindow);
    }

    public static void popDeleteOrNoView(Context context, View anchor, int status, final OnDeleteChoiceListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_delete, null);
        // The last argument makes the popup focusable, so it takes touches and the back key while
        // shown.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ((TextView) view.findViewById(R.id.tv_pop_delete_msg)).setText(status == 3
                ? "医生已回复该记录，删除后将无法查看回复，确定删除吗？"
                : "该记录正在等待医生回复，删除后将无法收到回复，确定删除吗？");
        // Only status 3 selects the "doctor has replied" message above; every other status gets
        // the "waiting for a reply" message.
        view.findViewById(R.id.tv_pop_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is not dismissed here; the listener gets it and must dismiss it
                // itself.
                listener.onDelete(popupWindow);
            }
        });
        view.findViewById(R.id.tv_pop_keep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onKeep(popupWindow);
            }
        });
        // The anchor only supplies the window token; the popup's position is the screen center.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
