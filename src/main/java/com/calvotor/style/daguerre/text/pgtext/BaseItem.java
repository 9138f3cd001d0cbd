/*
 * Holds the shared geometry of an item drawn on a canvas: a Matrix maps the source points in srcPs
 * into dstPs, and translations and rotations are posted onto it while offset fields keep running
 * totals. Hit testing, center lookup and rotation all use mapped points, so isOnBound or
 * getCurrentCenter must fill dstPs before rotateByCenter or getMiddlePoint read it. Subclasses
 * supply drawing, scaling and state saving.
 */
package com.calvotor.style.daguerre.text.pgtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;

public abstract class BaseItem {

  public String imgPath;

  public int offsetYSaved;
  public int offsetXSaved;

  /**
   * Source points the matrix is applied to.
   */
  public float[] srcPs;
  public float[] dstPs; // mapped result

  protected Context context;

  public int initWidth;
  public int initHeight;
  public float scale = 1;
  public float bgInitScale = 1;
  public float offsetX = 0;
  public float offsetY = 0;
  public int layoutWidth;
  public int layoutHeight;

  // layout
  public int curWidth;
  public int curHeight;
  public Point previousPoint;
  public float[] curMidPoint;


  public Matrix matrix;
  public boolean stateSaved;
  public float baseOffsetX;
  public float baseOffsetY;

  public float baseScale = 1;

  public float offsetDegree;
  public float offsetDegreeTemp;

  public boolean showLine;

  public boolean isSelected;

  public boolean lockItem = false;
  public boolean isTop = true;
  public boolean isBottom = false;
  public boolean outOfParentState = false;

  public Matrix tempMatrix = new Matrix();

  public BaseItem(Context context) {
    this.context = context;
    matrix = new Matrix();
  }

  /**
   * Maps the source points and checks the given point against the four edges.
   * A mapped result containing NaN counts as a hit.
   */
  public boolean isOnBound(float cx, float cy) {
    if (srcPs == null) {
      return false;
    } else {
      // Pairs at indices 0, 4, 8 and 12 are the corners and the pair at 16 is the center, so srcPs
      // needs at least 18 values; dstPs is replaced only when the mapping has no NaN.
      float[] temp = srcPs.clone();
      matrix.mapPoints(temp, srcPs);
      if (isHasNaN(temp)) {
        return true;
      } else {
        dstPs = temp;

        PointF A = new PointF(dstPs[0], dstPs[1]);
        PointF B = new PointF(dstPs[4], dstPs[5]);
        PointF C = new PointF(dstPs[8], dstPs[9]);
        PointF D = new PointF(dstPs[12], dstPs[13]);
        PointF P = new PointF(cx, cy);

        boolean bResult1, bResult2, bResult3, bResult4;
        // Each test checks that P lies ahead of an edge's start corner along that edge; with
        // A(0,0), B(10,0), C(10,10), D(0,10), P(5,5) passes all four, while P(15,5) fails at C
        // because (5,-5)·(-10,0) = -50.
        bResult1 = isDotProductPositive(A, B, P);
        bResult2 = isDotProductPositive(B, C, P);
        bResult3 = isDotProductPositive(C, D, P);
        bResult4 = isDotProductPositive(D, A, P);

        if (bResult1 && bResult2 && bResult3 && bResult4) {
          return true;
        }
        if (!bResult1 && !bResult2 && !bResult3 && !bResult4) {
          return false;
        }
        // A mix of passing and failing edges also returns false.
        return false;
      }
    }
  }

  private boolean isHasNaN(float[] src) {
    for (int i = 0; i < src.length; i++) {
      if (Float.isNaN(src[i])) {
        return true;
      }
    }
    return false;
  }

  private boolean isDotProductPositive(PointF p1, PointF p2, PointF p) {
    float a = p.x - p1.x;
    float c = p2.x - p1.x;
    float b = p.y - p1.y;
    float d = p2.y - p1.y;
    double rst = a * c + b * d;
    // A NaN product counts as positive, in line with the NaN rule in isOnBound.
    return rst > 0.0 || Double.isNaN(rst);
  }

  public void translate(float disX, float disY) {
    matrix.postTranslate(disX, disY);
    // The offsets add up every translation, so the item's total shift is known without reading the
    // matrix.
    offsetY += disY;
    offsetX += disX;
  }

  public void rotateByCenter(float deg) {
    // Pivots on the center from the last mapping, not a fresh one.
    matrix.postRotate(deg, dstPs[16], dstPs[17]);
    offsetDegree += deg;
  }

  public abstract boolean scale(float scale);

  public abstract void saveScale(float scale);

  public abstract void recyleBitmap();

  public abstract void saveState();

  public abstract void restore();

  public float getDistance(float x1, float y1, float x2, float y2) {
    return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
  }

  public int getDistanceP2L(float k, float b, float x0, float y0, boolean isYAxis) {
    if (isYAxis) {
      // For a vertical line b is its x position; otherwise the line is y = kx + b, so k = 0, b = 5
      // and point (3, 2) give |0 - 2 + 5| / 1 = 3, truncated to int.
      return (int) Math.abs(x0 - b);
    }
    return (int) (Math.abs(k * x0 - y0 + b) / (float) Math.sqrt(k * k + 1));
  }

  public int getCurrentWidth() {
    float disR2LTotal = getDistance(srcPs[0], srcPs[1], srcPs[4], srcPs[5]);
    // Uses the unmapped distance between the first two corners, so corners 200 apart at scale 1.5
    // give 300.
    return (int) (scale * disR2LTotal);
  }

  public int getCurrentHeight() {
    float disT2BTotal = getDistance(srcPs[0], srcPs[1], srcPs[12], srcPs[13]);
    return (int) (scale * disT2BTotal);
  }

  public abstract void draw(Canvas cv);

  public abstract boolean isOutOfParent(float[] pts);

  public abstract BaseItem cloneItem(Context context);

  public float[] getCurrentCenter() {
    // Writes into dstPs in place, so dstPs must already exist with the length of srcPs.
    matrix.mapPoints(dstPs, srcPs);
    return new float[]{dstPs[16], dstPs[17]};
  }

  public float[] getMiddlePoint() {
    return new float[]{dstPs[16], dstPs[17]};
  }
}
