package com.lanbenia.jizhang.main.ui.dialog;

/**
 * The buttons of a BaseDialogFragment.
 */
public interface ActionListener {
    void onDoneClick(BaseDialogFragment dialog);

    void onCancelClick(BaseDialogFragment dialog);
}
