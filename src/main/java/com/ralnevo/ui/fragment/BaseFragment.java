package com.ralnevo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralnevo.health.R;
import com.ralnevo.health.ui.view.HeaderLayout;

/**
 * Base of the app's pages: ctx is the hosting activity, headerLayout the page's title bar where
 * its layout has one.
 */
public class BaseFragment extends Fragment {

    protected Context ctx;
    protected HeaderLayout headerLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ctx = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        headerLayout = (HeaderLayout) getView().findViewById(R.id.headerLayout);
    }
}
