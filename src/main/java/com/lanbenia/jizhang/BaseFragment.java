package com.lanbenia.jizhang;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.qixinginc.module.smartad.SmartAd;

/**
 * A page inside a BaseActivity: it keeps its host, whose ads and analytics it uses.
 */
public class BaseFragment extends Fragment {

    protected BaseActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
    }

    public SmartAd getAd() {
        return mActivity.getAd();
    }

    public void logEvent(String eventId) {
        mActivity.logEvent(eventId);
    }
}
