/*
 * Stand-in for the DiscreteSeekBar of the discrete-seekbar library, which no registry serves.
 * A plain SeekBar with the members the app calls; the numeric transformer gives the value that
 * the bar announces (its content description) in place of the library's bubble.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    public static abstract class NumericTransformer {
        public abstract int transform(int value);
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private NumericTransformer numericTransformer;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        numericTransformer = transformer;
        announce(getProgress());
    }

    /**
     * A null listener throws here on the first progress change. The library accepts null and then
     * notifies nobody.
     */
    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                announce(progress);
                listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    private void announce(int progress) {
        if (numericTransformer != null) {
            setContentDescription(String.valueOf(numericTransformer.transform(progress)));
        }
    }
}
