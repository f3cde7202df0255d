/*
 * Base class for the app's fragments. onCreate stores the host activity as context, takes the
 * host's DialogUtil and the application's ActionClient, then calls the initImmersionBar hook,
 * which does nothing unless a subclass overrides it. Subclasses that override onCreate must call
 * super first before using these fields.
 */
package com.galrilix.fruitstar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galrilix.core.ActionClient;
import com.galrilix.core.util.DialogUtil;
import com.galrilix.fruitstar.FApplication;
import com.galrilix.fruitstar.activity.FBaseActivity;

public abstract class FBaseFragment extends Fragment {
    protected final static int PAGE_SIZE = 10;
    protected ActionClient actionClient;
    public Context context;
    protected DialogUtil dialogUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The host must be an FBaseActivity and its application an FApplication, otherwise these
        // casts throw ClassCastException.
        dialogUtil = ((FBaseActivity) context).getDialogUtil();
        actionClient = ((FApplication) getActivity().getApplication()).getActionClient();
        initImmersionBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * 沉浸（需要的子类实现即可）
     */
    protected void initImmersionBar(){

    }

}
