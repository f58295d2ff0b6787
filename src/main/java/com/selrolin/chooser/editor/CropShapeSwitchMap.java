package com.selrolin.chooser.editor;

/**
 * Maps each CropShape ordinal to a case number from 1 to 4, so switches stay correct if CropShape
 * constants are reordered.
 */
public final class CropShapeSwitchMap {
    public static final int[] $SwitchMap$com$selrolin$chooser$editor$CropMode = new int[CropShape.values().length];

    static {
        $SwitchMap$com$selrolin$chooser$editor$CropMode[CropShape.RECT.ordinal()] = 1;
        $SwitchMap$com$selrolin$chooser$editor$CropMode[CropShape.CIRCULAR.ordinal()] = 2;
        $SwitchMap$com$selrolin$chooser$editor$CropMode[CropShape.CUSTOMIZED_OVERLAY.ordinal()] = 3;
        $SwitchMap$com$selrolin$chooser$editor$CropMode[CropShape.CUSTOM.ordinal()] = 4;
    }
}
