// Stand-in for IndicatorSeekBar (com.github.warkiz.widget:indicatorseekbar, not served): a plain SeekBar that reports to an OnSeekChangeListener.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    public interface OnSeekChangeListener {

        void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosition, String tickText, boolean fromUser);

        void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosition);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);

        void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUser);
    }

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Progress set from code arrives with fromUser false, drags with fromUser true. There are no
     * tick sections, so onSectionChanged is never called.
     */
    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(IndicatorSeekBar.this, progress, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this, getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }
}
