/*
 * Holds one crop preset's values. The constructor takes them in this order: label, aspect X,
 * aspect Y, button view id, pressed drawable and unpressed drawable. The getters return them
 * unchanged.
 */
package com.calvotor.style.daguerre.crop;

/**
 * Package-private, so only code in this package creates entries. The label has no setter, but the
 * other five fields do.
 */
class CropItemInfo {
   private String mCropDes;
   private int mAspectX;
   private int mAspectY;
   private int resourceId;
   private int mPressDrawable;
   private int mUnpressDrawable;

   CropItemInfo(String cropDes, int aspectX, int aspectY, int resId, int pressId, int unpressId) {
      mCropDes = cropDes;
      mAspectX = aspectX;
      mAspectY = aspectY;
      resourceId = resId;
      mPressDrawable = pressId;
      mUnpressDrawable = unpressId;
   }

   public String getCropDescription() {
      return mCropDes;
   }

   public int getAspectX() {
      return mAspectX;
   }

   /**
    * Setters change the instance in place. Each entry in CropData.cropData is one shared object,
    * so a change made there is seen by every reader of that array.
    */
   public void setAspectX(int mAspectX) {
      this.mAspectX = mAspectX;
   }

   public int getAspectY() {
      return mAspectY;
   }

   public void setAspectY(int mAspectY) {
      this.mAspectY = mAspectY;
   }

   public int getResourceId() {
      return resourceId;
   }

   public void setResourceId(int resourceId) {
      this.resourceId = resourceId;
   }

   public int getPressDrawable() {
      return mPressDrawable;
   }

   public void setPressDrawable(int mPressDrawable) {
      this.mPressDrawable = mPressDrawable;
   }

   public int getUnpressDrawable() {
      return mUnpressDrawable;
   }

   public void setUnpressDrawable(int mUnpressDrawable) {
      this.mUnpressDrawable = mUnpressDrawable;
   }
}
