package com.gardatra.custom;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * This wraps a bitmap and provides rotation capabilities.
 */
public class RotateBitmap {
  public static final String TAG = "RotateBitmap";
  
  private Bitmap bitmap;
  private int rotation;
  
  public RotateBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    this.rotation = 0;
  }
  
  public RotateBitmap(Bitmap bitmap, int rotation) {
    this.bitmap = bitmap;
    // % 360 keeps the sign. For example, 450 becomes 90 and -90 stays -90.
    this.rotation = rotation % 360;
  }
  
  public void setRotation(int rotation) {
    this.rotation = rotation % 360;
  }
  
  public int getRotation() {
    return rotation;
  }
  
  public Bitmap getBitmap() {
    return bitmap;
  }
  
  /**
   * 替换bitmap
   */
  public void setBitmap(Bitmap bitmap) {
	  this.bitmap = bitmap;
  }
  
  /**
   * Creates a matrix holding the current rotation information.
   * The rotation is applied around the center of the bitmap.
   *
   * @return The populated matrix.
   */
  public Matrix getRotateMatrix() {
    Matrix matrix = new Matrix();
    // Steps: move the bitmap centre to the origin, rotate, then move to the centre of the display
    // size. For a 100x50 bitmap at 90 degrees this is translate(-50,-25), rotate, then
    // translate(25,50).
    if (rotation != 0) {
      // Translate the bitmap to the origin so that we can properly rotate it.
      matrix.preTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
      matrix.postRotate(rotation);
      // 需要重新translate到指定的位置
      matrix.postTranslate(getDisplayWidth()/2, getDisplayHeight()/2);
    }
    return matrix;
  }
  
  public boolean isSideways() {
    // True only for odd multiples of 90, such as 90, 270 or -90. 180 and 45 give false.
    return (rotation / 90) % 2 != 0;
  }
  
  public int getDisplayHeight() {
    return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
  }
  
  public int getDisplayWidth() {
    return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
  }
  
  /**
   * After this, bitmap is null, and getRotateMatrix and the display size getters would fail.
   */
  public void recycle() {
    if (bitmap != null) {
      bitmap.recycle();
      bitmap = null;
    }
  }
}
