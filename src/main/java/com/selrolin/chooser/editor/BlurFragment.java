/*
 * Turns two seek bars into blur amounts for the hosting activity, which must implement
 * ImageSelectionListener. Each user move sends the bar's progress times 0.1 with a target index: 0
 * for the background bar and 1 for the image bar. Progress 25, for example, arrives as 2.5.
 */
package com.selrolin.chooser.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.selrolin.auto.background.changer.R;

public class BlurFragment extends androidx.fragment.app.Fragment {

    private View rootView;

    private SeekBar backgroundBlurBar;
    private SeekBar imageBlurBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_blur, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up from the view stored by onCreateView, so this must run after it, as
        // the fragment lifecycle ensures.
        this.backgroundBlurBar = this.rootView.findViewById(R.id.backgroundBlur);
        this.imageBlurBar = this.rootView.findViewById(R.id.imageBlur);
        this.backgroundBlurBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code reports fromUser as false and is dropped, so only drags
                // by the user reach the activity.
                if (fromUser)
                    ((ImageSelectionListener) BlurFragment.this.getActivity()).onProgressChanged(((float) progress) * 0.1f, 0);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.imageBlurBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same scaling as the background bar, but sent with index 1 instead of 0.
                if (fromUser)
                    ((ImageSelectionListener) BlurFragment.this.getActivity()).onProgressChanged(((float) progress) * 0.1f, 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
