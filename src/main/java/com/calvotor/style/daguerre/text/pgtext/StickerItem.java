/*
 * Holds one sticker bitmap that the user can move, scale, rotate and mirror on a layout of size
 * layoutWidth × layoutHeight. updateBitmap fills srcPs with nine reference points of the bitmap
 * and sets baseOffsetX/Y so the bitmap centre sits at (x, y) as fractions of the layout. Each draw
 * rebuilds the shared matrix from scale, mirrorH, offsetDegree and the offsets, and maps srcPs
 * into dstPs. It then checks those points against the layout, saving offsets the first time the
 * sticker leaves it, and outlines the sticker when selected. scale and isOutOfParent read the
 * dstPs left by the last draw, so updateBitmap and one draw must run before them.
 */
package com.calvotor.style.daguerre.text.pgtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;

import com.calvotor.style.daguerre.common.ImageLibUtils;
import com.calvotor.style.daguerre.common.V11Utils;

public class StickerItem extends BaseItem {

	/**
	 * Outline stroke width, scaled by screen density in the constructor; setInitSize adds it to
	 * each side of the outlined box and updateBitmap draws the bitmap inset by it.
	 */
	public float lineWidth = 2.0f;
	/**
	 * Blur radius for the shadow, scaled to screen width relative to 1024 px and rounded: on a
	 * 1080 px wide screen 6 × 1080 / 1024 ≈ 6.33 rounds to 6, on a 720 px screen 4.22 rounds to 4.
	 */
	public float blurWidth = 6.0f;
	private Paint oulinePaint;
	public Bitmap bitmap;
	private Bitmap shadowImg;

	public int imgId;
	public boolean bFreeCrop = false;


	private boolean isWaterMark = false;
	private boolean isGridWaterMark = false;

	/**
	 * Position of the bitmap centre as a fraction of the layout size; 0.5 centres it.
	 */
	public float x = 0.5f;
	public float y = 0.5f;

	/**
	 * Fraction of the shorter layout side that the longer side of the source image is fitted to in
	 * create.
	 */
	public float initScale = 0.26f;
	/**
	 * Horizontal scale factor in draw, either 1 or -1; flipSticker toggles it.
	 */
	public int mirrorH = 1;

	public String fileName;
	public String packageName;

    public String path;
	protected StickerInfo stickerInfo;
	public int type;
	protected String stickerInfoID;
	public int position;
    /**
     * Null until the first selected draw checks the canvas, then cached for all later draws.
     */
    private Boolean isHardAcce;


    public StickerItem(Context context) {
		super(context);
		lineWidth *= context.getResources().getDisplayMetrics().density;
		blurWidth = Math.round(blurWidth * context.getResources().getDisplayMetrics().widthPixels / 1024);

		oulinePaint = new Paint();
		oulinePaint.setStyle(Paint.Style.STROKE);
		oulinePaint.setStrokeWidth(lineWidth);

		oulinePaint.setAntiAlias(true);
		oulinePaint.setColor(Color.BLUE);
	}

	public void create() {
			recyleBitmap();
			
			// For a 1080×1920 layout the shorter side gives 1080 × 0.26 = 280.8 px.
			float size = layoutWidth * initScale;
			if(layoutWidth > layoutHeight)
			{
				size = layoutHeight * initScale;
			}
            // No source bitmap is loaded here, so creation always fails
            Bitmap sourceBitmap = null;
            if (null == sourceBitmap) {
                throw new OutOfMemoryError("sticker create bitmap null");
            }
			// Fits the longer source side to size: a 560×400 source gives 280.8 / 560 ≈ 0.50.
			float baseScale = 1.f;
			if(sourceBitmap.getWidth() > sourceBitmap.getHeight())
			{
				baseScale = size / sourceBitmap.getWidth();
			}else
			{
				baseScale = size / sourceBitmap.getHeight();
			}
			
            if (null == bitmap) {
                throw new OutOfMemoryError("sticker create bitmap null");
            }
			// initWidth/initHeight must be set before drawing, since draw uses them for the
			// selection outline.
			setInitSize(bitmap.getWidth(), bitmap.getHeight());
			updateBitmap();
	}

	public void flipSticker() {
		mirrorH = -mirrorH;
	}

	/**
	 * Draws the bitmap's alpha mask, blurred by blurWidth in black at alpha 70 of 255, into
	 * shadowImg, then the bitmap itself one pixel up and left of it. With scale at 1 the
	 * translation is zero and the scale is identity. If shadowImg is null or drawing throws,
	 * bFreeCrop is cleared.
	 */
	private void setShadowBorderBitmap() {
		Bitmap alpha = bitmap.extractAlpha();
		int alphaW = alpha.getWidth();
		int alphaH = alpha.getHeight();
		float scale = 1;

		Paint p = new Paint();
		p.setColor(android.graphics.Color.WHITE);
		p.setAntiAlias(true);

		Paint p2 = new Paint();
		BlurMaskFilter bf2 = new BlurMaskFilter(blurWidth, BlurMaskFilter.Blur.NORMAL);
		p2.setMaskFilter(bf2);
		p2.setColor(70 << 24);
		p2.setAntiAlias(true);

		try {
			if (shadowImg != null) {
				Canvas canvas = new Canvas(shadowImg);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

				Matrix mat = new Matrix();
				mat.postTranslate((alphaW - alphaW * scale) / 2, (alphaH - alphaH * scale) / 2);
				mat.postScale(scale, scale);
				canvas.drawBitmap(alpha, mat, p2);
				canvas.drawBitmap(bitmap, -1, -1, null);
			} else {
				ImageLibUtils.recycle(shadowImg);
				bFreeCrop = false;
			}

		} catch (OutOfMemoryError err) {
			ImageLibUtils.recycle(shadowImg);
			bFreeCrop = false;
		} catch (Exception e) {
			ImageLibUtils.recycle(shadowImg);
			bFreeCrop = false;
		}
	}

	/**
	 * Replaces bitmap with a copy padded by lineWidth when one is available, then derives the
	 * reference points and base offset from the current bitmap size.
	 */
	public void updateBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			Bitmap b = null;
            if (null == b) {
                return;
            }
			Canvas canvas = new Canvas(b);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(Color.TRANSPARENT);
			canvas.drawBitmap(bitmap, lineWidth, lineWidth, null);
			bitmap.recycle();
			bitmap = b;
		}
		if (bitmap != null) {
			int mainWidth = bitmap.getWidth();
			int mainHeight = bitmap.getHeight();

			// Nine (x, y) pairs in clockwise order from the top-left corner: top-left, top-mid,
			// top-right, right-mid, bottom-right, bottom-mid, bottom-left, left-mid, then the
			// centre at indices 16 and 17. For a 200×100 bitmap the centre is (100, 50).
			srcPs = new float[] { 0, 0, mainWidth / 2f, 0, mainWidth, 0, mainWidth, mainHeight / 2f, mainWidth, mainHeight,
					mainWidth / 2f, mainHeight, 0, mainHeight, 0, mainHeight / 2f, mainWidth / 2f, mainHeight / 2f };

			// A separate array, so mapPoints in draw can write transformed points without altering
			// srcPs.
			dstPs = srcPs.clone();

            // Puts the bitmap centre at (x, y): with x = 0.5, a 1080 px layout and a 200 px
            // bitmap, 540 − 100 = 440.
            baseOffsetX = x * layoutWidth - mainWidth / 2f;
            baseOffsetY = y * layoutHeight - mainHeight / 2f;
		}
	}

	/**
	 * Truncated to int: with lineWidth 5.25 (density 2.625), a width of 200 gives 200 + 10.5 =
	 * 210.
	 */
	public void setInitSize(int initWidth, int initHeight) {
		this.initWidth = (int) (initWidth + lineWidth * 2);
		this.initHeight = (int) (initHeight + lineWidth * 2);

	}

	public void rotateByLt(int degree) {
		this.offsetDegree += degree;
	}

	@Override
	public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

		// All steps are post-applied, so they run in this order: scale about the bitmap centre,
		// mirror, rotate, then move by the user offset plus the base offset.
		matrix.reset();
		matrix.postScale(scale, scale, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

		matrix.postScale(mirrorH, 1.0f, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
		matrix.postRotate(offsetDegree, bitmap.getWidth() / 2f, bitmap
				.getHeight() / 2f);
		matrix.postTranslate(offsetX + baseOffsetX, offsetY + baseOffsetY);
		matrix.mapPoints(dstPs, srcPs);

		// The offsets are saved only on the first frame that finds the sticker outside; later
		// outside frames keep that saved state until the sticker is back inside.
		if (isOutOfParent(dstPs)) {
			if (!stateSaved) {
				outOfParentState = true;
				saveState();
				stateSaved = true;
			}
		} else {
			stateSaved = false;
			outOfParentState = false;
		}
		canvas.drawBitmap(bitmap, matrix, null);
		
		if (isSelected) {
			canvas.save();
			canvas.concat(matrix);

            if (null == isHardAcce) {
                isHardAcce = V11Utils.getInstance().isCanvasHardwareAccelerated(canvas);
            }

            // Hardware canvases get four separate lines, with the left and right edges moved in by
            // half a stroke; otherwise one closed path traces the box.
            if (isHardAcce) {
                canvas.drawLine(0, 0, initWidth, 0, oulinePaint);
                canvas.drawLine(initWidth - lineWidth / 2, 0, initWidth - lineWidth / 2, initHeight, oulinePaint);
                canvas.drawLine(initWidth, initHeight, 0, initHeight, oulinePaint);
                canvas.drawLine(lineWidth / 2, initHeight, lineWidth / 2, 0, oulinePaint);
            } else {
                Path path = new Path();
                path.moveTo(0,0);
                path.lineTo(initWidth, 0);
                path.lineTo(initWidth, initHeight);
                path.lineTo(0, initHeight);
                path.close();
                canvas.drawPath(path, oulinePaint);
            }

			canvas.restore();
		}

	}

	/**
	 * Copies position, transform and metadata with a fresh matrix. bitmap, srcPs and dstPs are not
	 * set here, so the copy needs its bitmap and reference points set before it can draw.
	 */
	@Override
	public StickerItem cloneItem(Context context) {

		StickerItem item = new StickerItem(context);

		item.matrix = new Matrix();
		item.x = x;
		item.y = y;

		item.mirrorH = mirrorH;
		item.imgPath = imgPath;
		item.offsetX = offsetX;
		item.offsetY = offsetY;
		item.offsetDegree = offsetDegree;
		item.curHeight = getCurrentHeight();
		item.curWidth = getCurrentWidth();

		item.scale = scale;
		item.curMidPoint = getCurrentCenter();
		item.initWidth = initWidth;
		item.initHeight = initHeight;

        item.imgId = imgId;
        item.path = path;
		item.bFreeCrop = bFreeCrop;

		item.isWaterMark = isWaterMark;
		item.isGridWaterMark = isGridWaterMark;


		item.layoutWidth = layoutWidth;
		item.layoutHeight = layoutHeight;

		item.lineWidth = lineWidth;
		item.baseScale = baseScale;

		item.initScale = initScale;

		item.fileName = fileName;

		item.packageName = packageName;
		item.stickerInfo = stickerInfo;

		item.type = type;
		item.stickerInfoID = stickerInfoID;
		item.position = position;
		return item;
	}

	@Override
	public void translate(float dx, float dy) {
		offsetY += dy;
		offsetX += dx;
	}

	/**
	 * Tries the factor on a copy of the current matrix, about the centre last mapped into dstPs.
	 * It then measures the top edge (points 0 to 2) and left edge (points 0 to 6) of the result.
	 * If the longer edge would exceed the longer layout side, nothing changes and false is
	 * returned. For example, a 1080×1920 layout rejects any result over 1920 px.
	 */
	@Override
	public boolean scale(float scale) {
		Matrix tmpMatrix = new Matrix(matrix);
		tmpMatrix.postScale(scale, scale, dstPs[16], dstPs[17]);
		
		float[] tmpPs = srcPs.clone();
		tmpMatrix.mapPoints(tmpPs, srcPs);
		
		float disT2BTotal = getDistance(tmpPs[0], tmpPs[1], tmpPs[12],
				tmpPs[13]);
		float disR2LTotal = getDistance(tmpPs[0], tmpPs[1], tmpPs[4],
				tmpPs[5]);
		if (disT2BTotal < disR2LTotal) {
			disT2BTotal = disR2LTotal;
		}
		int maxLength = layoutHeight;
		if (layoutHeight < layoutWidth) {
			maxLength = layoutWidth;
		}
		
		if (disT2BTotal > maxLength) {
			return false;
		}
		this.scale *= scale;
		// baseScale follows the accumulated scale.
		baseScale = this.scale;
		return true;
	}
	
	@Override
	public void saveScale(float scale) {
		// Scales about the last mapped top-left corner; draw resets matrix, so this lasts only
		// until the next draw.
		matrix.postScale(scale, scale, dstPs[0], dstPs[1]);
	}
	
	@Override
	public void recyleBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public int getImgId() {
		return imgId;
	}

	@Override
	public boolean isOutOfParent(float[] originalPoints) {

		if (originalPoints[16] > 0 && originalPoints[16] < layoutWidth && originalPoints[17] > 0
				&& originalPoints[17] < layoutHeight) {
			return false;
		}

		float tempScale = 0.3f;

		if (scale > 1) {
			tempScale *= scale;
		}

		if (tempScale > 0.7f) {
			tempScale = 0.7f;
		}

		float[] tempPoints = new float[18];
		tempMatrix.reset();
		tempMatrix.postScale(tempScale, tempScale, originalPoints[16], originalPoints[17]);
		tempMatrix.mapPoints(tempPoints, originalPoints);

		if ((tempPoints[0] > 0 && tempPoints[0] < layoutWidth && tempPoints[1] > 0 && tempPoints[1] < layoutHeight)
				|| (tempPoints[2] > 0 && tempPoints[2] < layoutWidth && tempPoints[3] > 0 && tempPoints[3] < layoutHeight)
				|| (tempPoints[4] > 0 && tempPoints[4] < layoutWidth && tempPoints[5] > 0 && tempPoints[5] < layoutHeight)
				|| (tempPoints[6] > 0 && tempPoints[6] < layoutWidth && tempPoints[7] > 0 && tempPoints[7] < layoutHeight)
				|| (tempPoints[8] > 0 && tempPoints[8] < layoutWidth && tempPoints[9] > 0 && tempPoints[9] < layoutHeight)
				|| (tempPoints[10] > 0 && tempPoints[10] < layoutWidth && tempPoints[11] > 0 && tempPoints[11] < layoutHeight)
				|| (tempPoints[12] > 0 && tempPoints[12] < layoutWidth && tempPoints[13] > 0 && tempPoints[13] < layoutHeight)
				|| (tempPoints[14] > 0 && tempPoints[14] < layoutWidth && tempPoints[15] > 0 && tempPoints[15] < layoutHeight)) {
			return false;
		}
		return true;
	}

	@Override
	public void saveState() {
		// Offsets are truncated to whole pixels when saved.
		offsetXSaved = (int) offsetX;
		offsetYSaved = (int) offsetY;
	}

	@Override
	public void restore() {
		// Clearing both flags lets the next draw judge the position again and save anew.
		outOfParentState = false;
		stateSaved = false;
		offsetX = offsetXSaved;
		offsetY = offsetYSaved;
	}

}
