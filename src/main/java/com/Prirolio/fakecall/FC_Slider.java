package com.Prirolio.fakecall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The answer/decline slider of the call screen, inflated from call_activity.
 */
public class FC_Slider extends SeekBar {

    /**
     * Only the two-argument constructor, which layout inflation uses.
     */
    public FC_Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
