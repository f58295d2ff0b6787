package com.selrolin.chooser.editor;

/**
 * Maps each CropMode ordinal to a case number from 1 to 4, so switches stay correct if CropMode
 * constants are reordered.
 */
public final class CropShapeSwitchMap {
    public static final int[] $SwitchMap$com$selrolin$chooser$editor$CropMode = new int[CropMode.values().length];

    static {
        $SwitchMap$com$selrolin$chooser$editor$CropMode[CropMode.RECT.ordinal()] = 1;
        $SwitchMap$com$selrolin$chooser$editor$CropMode[CropMode.CIRCULAR.ordinal()] = 2;
        $SwitchMap$com$selrolin$chooser$editor$CropMode[CropMode.CUSTOMIZED_OVERLAY.ordinal()] = 3;
        $SwitchMap$com$selrolin$chooser$editor$CropMode[CropMode.CUSTOM.ordinal()] = 4;
    }
}
