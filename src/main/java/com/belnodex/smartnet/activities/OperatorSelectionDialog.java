package com.belnodex.smartnet.activities;

import android.support.v4.app.Fragment;

import com.belnodex.smartnet.model.OperatorList;

/**
 * The operator picker of OperatorSelectionDialogMobile (same list, same arguments), reporting the
 * choice to its target fragment through OnCompleteListener instead.
 */
public class OperatorSelectionDialog extends OperatorSelectionDialogMobile {

    public interface OnCompleteListener {
        void onComplete(String opId, String operatorName, String opType, String frompage, String extra1, String extra2);
    }

    private OnCompleteListener mListener;

    @Override
    protected void attachListener(Fragment target) {
        // The target fragment must implement OnCompleteListener, or this cast throws
        // ClassCastException.
        this.mListener = (OnCompleteListener) target;
    }

    @Override
    protected void reportOperator(OperatorList operator, String frompage) {
        // The two extras are always empty from this picker.
        mListener.onComplete(operator.getOpId(), operator.getOpName(), operator.getOpType(), frompage, "", "");
    }
}
