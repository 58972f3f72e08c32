package com.obnovio.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.obnovio.sdk.utils.ToastUtil;

/**
 * Fragment counterpart of BaseActivity: context is set on attach, so it is usable in
 * onCreateView; the hooks run once the view exists.
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setMyContentView();
        initHandler();
        initData();
    }

    public void intent(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void toast(String msg) {
        ToastUtil.show(context, msg);
    }

    public abstract void setMyContentView();

    public abstract void initHandler();

    public abstract void initData();
}
