/*
 * Keeps a single checked RadioButton across a tree of nested layouts. Each RadioButton added
 * anywhere below is given an id and a shared listener. That listener records the checked id,
 * unchecks the previous button by id and reports the new id to the outer listener.
 */
package com.obnovio.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A LinearLayout that keeps one RadioButton checked among its descendants at any depth, which a
 * RadioGroup does only for its direct children, and reports the checked id.
 */
public class MultiRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MultiRadioGroup group, int checkedId);
    }

    private int checkedId = View.NO_ID;
    private OnCheckedChangeListener onCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener childListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // An uncheck clears the stored id only if it belongs to the recorded button,
                    // so unchecking a stale button changes nothing.
                    if (!isChecked) {
                        if (button.getId() == checkedId) {
                            checkedId = View.NO_ID;
                        }
                        return;
                    }
                    int previous = checkedId;
                    checkedId = button.getId();
                    // Unchecking the old button calls this listener again with isChecked false; by
                    // then checkedId already holds the new id, so it is kept.
                    if (previous != View.NO_ID && previous != checkedId) {
                        // findViewById searches this group's whole subtree, so a button at any
                        // depth is found.
                        View old = findViewById(previous);
                        if (old instanceof RadioButton) {
                            ((RadioButton) old).setChecked(false);
                        }
                    }
                    // Fires on every check, including those replayed by track for buttons checked
                    // in the layout.
                    if (onCheckedChangeListener != null) {
                        onCheckedChangeListener.onCheckedChanged(MultiRadioGroup.this, checkedId);
                    }
                }
            };

    public MultiRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The other ViewGroup addView overloads pass through this one, so each added child gets
        // tracked.
        super.addView(child, index, params);
        track(child);
    }

    /**
     * Hooks every RadioButton in the added subtree; inflation adds a subtree after filling it.
     */
    private void track(View view) {
        if (view instanceof RadioButton) {
            // Buttons are found again by id, so a button without one is given a generated id.
            if (view.getId() == View.NO_ID) {
                view.setId(View.generateViewId());
            }
            ((RadioButton) view).setOnCheckedChangeListener(childListener);
            // A button checked in the layout is replayed as a check; if several are, the last one
            // tracked stays checked.
            if (((RadioButton) view).isChecked()) {
                childListener.onCheckedChanged((RadioButton) view, true);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                track(group.getChildAt(i));
            }
        }
    }
}
