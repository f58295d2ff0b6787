/*
 * Crop modes; ImageCropActivity hands one to CropFragment by its name.
 */
package com.selrolin.chooser.editor;

public enum CropShape {
   RECT,
   CIRCULAR,
   CUSTOMIZED_OVERLAY,
   MIN_MAX_OVERRIDE,
   SCALE_CENTER_INSIDE,
   CUSTOM;

   private CropShape(){

   }
}
