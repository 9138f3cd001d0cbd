/*
 * Holds the fixed table of crop presets offered as buttons. Each entry pairs a label and an X:Y
 * aspect ratio with a button view id and its pressed and unpressed drawables.
 */
package com.calvotor.style.daguerre.crop;

import com.calvotor.style.daguerre.R;

public class CropData {
   // Aspect value meaning no fixed ratio
   static public int CROP_FREE_ASPECT = -1; 
   /**
    * The array order is the preset order: the free crop first, then square, then portrait ratios
    * where X is below Y, then landscape ratios.
    */
   static public CropItemInfo[] cropData = {
      new CropItemInfo("Free", CROP_FREE_ASPECT, CROP_FREE_ASPECT, R.id.crop_free_btn, R.drawable.crop_free_press, R.drawable.crop_free_unpress),
      new CropItemInfo("1:1", 1, 1, R.id.crop_11_btn, R.drawable.crop_1_1_press, R.drawable.crop_1_1_unpress),
      new CropItemInfo("3:4", 3, 4, R.id.crop_34_btn, R.drawable.crop_3_4_press, R.drawable.crop_3_4_unpress),
      new CropItemInfo("2:3", 2, 3, R.id.crop_23_btn, R.drawable.crop_2_3_press, R.drawable.crop_2_3_unpress),
      new CropItemInfo("9:16", 9, 16, R.id.crop_916_btn, R.drawable.crop_9_16_press, R.drawable.crop_9_16_unpress),
      new CropItemInfo("4:3", 4, 3, R.id.crop_43_btn, R.drawable.crop_4_3_press, R.drawable.crop_4_3_unpress),
      new CropItemInfo("3:2", 3, 2, R.id.crop_32_btn, R.drawable.crop_3_2_press, R.drawable.crop_3_2_unpress),
      new CropItemInfo("16:9", 16, 9, R.id.crop_169_btn, R.drawable.crop_16_9_press, R.drawable.crop_16_9_unpress),
   };

}
