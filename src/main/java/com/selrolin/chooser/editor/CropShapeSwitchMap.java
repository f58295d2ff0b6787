package com.selrolin.chooser.editor;

/**
 * Maps each CropShape ordinal to a case number from 1 to 4, so switches stay correct if CropShape
 * constants are reordered.
 */
public final class CropShapeSwitchMap {
    public static final int[] caseNumbers = new int[CropShape.values().length];

    static {
        caseNumbers[CropShape.RECT.ordinal()] = 1;
        caseNumbers[CropShape.CIRCULAR.ordinal()] = 2;
        caseNumbers[CropShape.CUSTOMIZED_OVERLAY.ordinal()] = 3;
        caseNumbers[CropShape.CUSTOM.ordinal()] = 4;
    }
}
