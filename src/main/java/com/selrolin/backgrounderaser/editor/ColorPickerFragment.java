/*
 * Builds a colour from three sliders whose progress values feed Color.rgb directly, and repaints a
 * preview view with it on every change. OK casts the host activity to ColorSelectedListener,
 * passes it the colour, then dismisses the dialog.
 */
package com.selrolin.backgrounderaser.editor;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import com.selrolin.auto.background.changer.R;

/**
 * Red, green and blue sliders with a preview; OK hands the colour to the host activity, which
 * must implement ColorSelectedListener, and closes the dialog.
 */
public class ColorPickerFragment extends DialogFragment {

    public interface ColorSelectedListener {
        void onColorSelected(int color);
    }

    private SeekBar redBar, greenBar, blueBar;
    private View preview;

    /**
     * Reads the three bars on every call instead of caching a value, so the preview and the colour
     * sent on OK always match the current slider positions. For example, progress 10, 200 and 90
     * gives opaque 0xFF0AC85A. Usable only after onCreateView has assigned the bars.
     */
    private int pickedColor() {
        return Color.rgb(redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_color_picker, container, false);
        redBar = rootView.findViewById(R.id.pickerRed);
        greenBar = rootView.findViewById(R.id.pickerGreen);
        blueBar = rootView.findViewById(R.id.pickerBlue);
        preview = rootView.findViewById(R.id.pickerPreview);
        // One listener serves all three bars. It ignores which bar moved and the fromUser flag, so
        // a setProgress call from code also repaints the preview.
        SeekBar.OnSeekBarChangeListener updatePreview = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preview.setBackgroundColor(pickedColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        redBar.setOnSeekBarChangeListener(updatePreview);
        greenBar.setOnSeekBarChangeListener(updatePreview);
        blueBar.setOnSeekBarChangeListener(updatePreview);
        // Paints the preview once for the starting positions, since no slider has changed yet.
        preview.setBackgroundColor(pickedColor());
        rootView.findViewById(R.id.pickerOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ColorSelectedListener) getActivity()).onColorSelected(pickedColor());
                dismiss();
            }
        });
        return rootView;
    }
}
