/*
 * Builds one equalizer band row by inflating a layout that holds a level label, a center-frequency
 * label and a vertical EqualizerSeekBar. Call configure first so the slider has its range and
 * listener, then setLevel and setFrequency fill in values; getView returns the row for a parent to
 * add.
 */
package com.talrera.music.mp3.player.equalizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talrera.music.mp3.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class BandView {
    private short bandIndex;
    private EqualizerSeekBar seekBar;
    private TextView levelText,
            frequencyText;
    private View rootView;

    public BandView(Context context, int bandIndex) {
        this.bandIndex = (short) bandIndex;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_eq_band, null);
        levelText = rootView.findViewById(R.id.tv_cur_band_level);
        frequencyText = rootView.findViewById(R.id.tv_center_frequency);
        seekBar = rootView.findViewById(R.id.eq_seekbar);
    }

    public void configure(short[] levelRange, EqualizerSeekBar.EqualizerSeekBarListener seekBarListener) {
        seekBar.setRange(levelRange[0], levelRange[1]);
        seekBar.setEqualizerSeekBarListener(seekBarListener);
    }

    public void setLevel(short level) {
        updateLevelText(level);
        seekBar.setValue(level,true);
    }

    /**
     * Divides the input by 1000 and then picks the unit, so 60000 becomes 60 and shows "60Hz",
     * while 3600000 becomes 3600 and shows "3.6kHz"; integer division drops any remainder.
     */
    public void setFrequency(int centerFreq) {
        centerFreq /= 1000;
        if (centerFreq < 1000) {
            frequencyText.setText(centerFreq + "Hz");
        } else {
            NumberFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
            frequencyText.setText(format.format(centerFreq / 1000f) + "kHz");
        }
    }

    /**
     * Divides by 100 and shows at most one decimal with a US dot separator, so 1500 shows "15" and
     * -350 shows "-3.5".
     */
    public void updateLevelText(short level) {
        NumberFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        levelText.setText(format.format(level / 100f));
    }

    public short getBandIndex() {
        return bandIndex;
    }

    public View getView() {
        return rootView;
    }
}
