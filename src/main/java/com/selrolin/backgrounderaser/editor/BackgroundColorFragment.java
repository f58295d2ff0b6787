/*
 * Inflates the background-colour panel and paints its ten swatch views, one by one, with the
 * BackgroundLoader.colorPalette entry at the same position.
 */
package com.selrolin.backgrounderaser.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selrolin.auto.background.changer.R;
import com.selrolin.chooser.editor.BackgroundLoader;

/**
 * Ten palette swatches and a custom one; the layout sends their clicks to the host activity's
 * applyBackgroundColor.
 */
public class BackgroundColorFragment extends Fragment {

    /**
     * Order matters: the view at index i is painted with colorPalette[i], so the palette needs at
     * least ten entries or the loop throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] SWATCH_IDS = {R.id.bgColor1, R.id.bgColor2, R.id.bgColor3, R.id.bgColor4,
            R.id.bgColor5, R.id.bgColor6, R.id.bgColor7, R.id.bgColor8, R.id.bgColor9, R.id.bgColor10};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_background_color, container, false);
        for (int i = 0; i < SWATCH_IDS.length; i++) {
            rootView.findViewById(SWATCH_IDS[i]).setBackgroundColor(BackgroundLoader.colorPalette[i]);
        }
        return rootView;
    }
}
