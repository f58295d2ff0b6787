/*
 * Drives five colour adjustments from one shared seek bar. A mode button sets the bar's range and
 * position to that adjustment's stored value and highlights its icon. A user move on the bar
 * stores the new value for the current mode and forwards it unchanged to the hosting activity,
 * which must implement IntChangeListener. Reset puts only the current mode back to its default and
 * reports it. The values are static and so survive a new instance of this fragment, while the mode
 * is not static and starts again at brightness.
 */
package com.selrolin.chooser.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.selrolin.auto.background.changer.R;

public class ColorBalanceFragment extends androidx.fragment.app.Fragment {

    enum ColorMode {
        BRIGHTNESS, CONTRAST, SATURATION, HUE, WARMTH
    }

    /**
     * Defaults and ranges: brightness is 127 of 0 to 255, saturation 100 of 0 to 200, and
     * contrast, hue and warmth 255 of 0 to 510. The reset button writes the same numbers, so both
     * places must change together.
     */
    private static int brightnessValue = 127, hueValue = 255, warmthValue = 255, saturationValue = 100, contrastValue = 255;
    private ImageView resetBtn, warmthBtn;
    private ImageView brightnessBtn;
    private ImageView saturationBtn;

    private ImageView contrastBtn;
    private ImageView hueBtn;
    /**
     * Held per instance, so it always starts at BRIGHTNESS, which is why onViewCreated sets the
     * bar to the brightness range.
     */
    private ColorMode currentMode = ColorMode.BRIGHTNESS;

    private View rootView;

    private SeekBar seekBar;


    /**
     * Needs every button and the seek bar looked up first, so it runs from onViewCreated after the
     * findViewById calls.
     */
    private void setupListeners() {

        brightnessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The programmatic setProgress reports fromUser as false, so switching mode only
                // repositions the bar and never re-sends the stored value.
                seekBar.setMax(255);
                seekBar.setProgress(brightnessValue);
                currentMode = ColorMode.BRIGHTNESS;
                updateIcons();
            }
        });

        contrastBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contrast, like hue and warmth, uses 0 to 510 with 255 (unchanged) in the middle.
                seekBar.setMax(510);
                // setMax comes before setProgress so the stored value is not clamped to the
                // previous range: after brightness (max 255), a stored contrast of 400 would
                // otherwise land at 255.
                seekBar.setProgress(contrastValue);
                currentMode = ColorMode.CONTRAST;
                updateIcons();
            }
        });

        saturationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBar.setMax(200);
                seekBar.setProgress(saturationValue);
                currentMode = ColorMode.SATURATION;
                updateIcons();

            }
        });

        hueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBar.setMax(510);
                seekBar.setProgress(hueValue);
                currentMode = ColorMode.HUE;
                updateIcons();

            }
        });
        warmthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBar.setMax(510);
                seekBar.setProgress(warmthValue);
                currentMode = ColorMode.WARMTH;
                updateIcons();
            }
        });
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the adjustment of the current mode is reset. The activity is told first,
                // and moving the bar afterwards does not call applyValue again because that change
                // is not from the user.
                switch (currentMode) {
                    case BRIGHTNESS:
                        brightnessValue = 127;
                        ((IntChangeListener) getActivity()).onBrightnessChanged(brightnessValue);
                        seekBar.setProgress(brightnessValue);
                        break;
                    case CONTRAST:
                        contrastValue = 255;
                        ((IntChangeListener) getActivity()).onContrastChanged(contrastValue);
                        seekBar.setProgress(contrastValue);
                        break;
                    case SATURATION:
                        saturationValue = 100;
                        ((IntChangeListener) getActivity()).onSaturationChanged(saturationValue);
                        seekBar.setProgress(saturationValue);
                        break;
                    case HUE:
                        hueValue = 255;
                        ((IntChangeListener) getActivity()).onHueChanged(hueValue);
                        seekBar.setProgress(hueValue);
                        break;
                    case WARMTH:
                        warmthValue = 255;
                        ((IntChangeListener) getActivity()).onWarmthChanged(warmthValue);
                        seekBar.setProgress(warmthValue);
                        break;
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips changes made by mode switches, resets and onViewCreated, which all set
                // progress from code.
                if (!fromUser)
                    return;
                applyValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Shows the icon state for the starting mode before any button is pressed.
        updateIcons();
    }

    /**
     * Stores the raw progress in the current mode's static field and forwards it unscaled. For
     * example, progress 300 in hue mode sets hueValue to 300 and calls onHueChanged(300). The cast
     * throws if the activity is not an IntChangeListener.
     */
    private void applyValue(int progress) {

        switch (currentMode) {
            case BRIGHTNESS:
                brightnessValue = progress;
                ((IntChangeListener) getActivity()).onBrightnessChanged(progress);
                break;
            case CONTRAST:
                contrastValue = progress;
                ((IntChangeListener) getActivity()).onContrastChanged(progress);
                break;
            case SATURATION:
                saturationValue = progress;
                ((IntChangeListener) getActivity()).onSaturationChanged(progress);
                break;
            case HUE:
                hueValue = progress;
                ((IntChangeListener) getActivity()).onHueChanged(progress);
                break;
            case WARMTH:
                warmthValue = progress;
                ((IntChangeListener) getActivity()).onWarmthChanged(progress);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_color_balance, container, false);
        return rootView;
    }

    /**
     * Exactly one button, the one for currentMode, gets its selector drawable; the other four get
     * their plain icons.
     */
    public void updateIcons() {
        switch (currentMode) {
            case BRIGHTNESS:
                brightnessBtn.setImageResource(R.drawable.brightness_selector);
                contrastBtn.setImageResource(R.drawable.contrast);
                saturationBtn.setImageResource(R.drawable.saturation);
                hueBtn.setImageResource(R.drawable.hue); warmthBtn.setImageResource(R.drawable.warmth);
                break;
            case CONTRAST:
                brightnessBtn.setImageResource(R.drawable.brightness);
                contrastBtn.setImageResource(R.drawable.contrast_selector);
                saturationBtn.setImageResource(R.drawable.saturation);
                hueBtn.setImageResource(R.drawable.hue);
                warmthBtn.setImageResource(R.drawable.warmth);
                break;
            case SATURATION:
                brightnessBtn.setImageResource(R.drawable.brightness);
                contrastBtn.setImageResource(R.drawable.contrast);
                saturationBtn.setImageResource(R.drawable.saturation_selector);
                hueBtn.setImageResource(R.drawable.hue);
                warmthBtn.setImageResource(R.drawable.warmth);
                break;
            case HUE:
                brightnessBtn.setImageResource(R.drawable.brightness);
                contrastBtn.setImageResource(R.drawable.contrast);
                saturationBtn.setImageResource(R.drawable.saturation);
                hueBtn.setImageResource(R.drawable.hue_selector);
                warmthBtn.setImageResource(R.drawable.warmth);
                break;
            case WARMTH:
                brightnessBtn.setImageResource(R.drawable.brightness);
                contrastBtn.setImageResource(R.drawable.contrast);
                saturationBtn.setImageResource(R.drawable.saturation);
                hueBtn.setImageResource(R.drawable.hue);
                warmthBtn.setImageResource(R.drawable.warmth_selector);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lookups go through the view saved in onCreateView; this method must finish before any
        // listener can fire.
        this.resetBtn = this.rootView.findViewById(R.id.resetBtn);
        this.brightnessBtn = this.rootView.findViewById(R.id.brightnessBtn);
        this.contrastBtn = this.rootView.findViewById(R.id.constrastBtn);
        this.saturationBtn = this.rootView.findViewById(R.id.saturationBtn);
        this.hueBtn = this.rootView.findViewById(R.id.hueBtn);
        this.warmthBtn = rootView.findViewById(R.id.warmthBtn);
        this.seekBar = this.rootView.findViewById(R.id.colorBalanceSeekbar);

        setupListeners();
        // Matches the BRIGHTNESS mode each new instance starts in; the stored brightness carries
        // over from earlier instances because it is static.
        seekBar.setMax(255);
        seekBar.setProgress(brightnessValue);
    }
}
