package com.lanbenia.jizhang.main.ui.dialog;

import android.app.DialogFragment;

/**
 * A dialog shown on the platform FragmentManager, reporting its buttons to an ActionListener.
 */
public class BaseDialogFragment extends DialogFragment {

    protected ActionListener mActionListener;
}
