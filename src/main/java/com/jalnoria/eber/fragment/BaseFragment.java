/*
 * Base for the app's fragments. It stores the host activity as a MainDrawerActivity when the
 * fragment is created, and it logs any exception thrown while the fragment is destroyed instead of
 * letting it propagate.
 */
package com.jalnoria.eber.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.utils.LogUtils;

public abstract class BaseFragment extends Fragment implements
        View.OnClickListener {

    protected MainDrawerActivity activity;
    /**
     * This is the simple class name of the concrete subclass, such as "InvoiceFragment".
     * InvoiceFragment uses it as its log tag.
     */
    public String tag = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainDrawerActivity, or this cast throws. Subclasses rely on this
        // field from onCreate onwards.
        activity = (MainDrawerActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        try{
            super.onDestroy();
        }
        catch (Exception e){
            LogUtils.logError("Base Fragment",e);
        }
    }
}
