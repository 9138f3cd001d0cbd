/*
 * Adjusts a bitmap's brightness, saturation, hue and contrast through Android colour matrices, and
 * offers two static helpers that change brightness or alpha directly. The nested ImageProperty
 * holds the four adjustments as signed offsets and converts them to and from slider progress
 * values. An ImageColour built from such a property turns each offset into a matrix parameter
 * through its set methods. processImage then rebuilds one or all four matrices, chains them into
 * mAllMatrix and draws the source through that filter into a new bitmap.
 */
package com.calvotor.style.daguerre.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageColour {
    private static final String TAG = "ImageColour";

    /**
     * Offsets are centred on zero, so a default instance means no change; lightness spans
     * -150..150, contrast and saturation -100..100, hue -180..180.
     */
    public static class ImageProperty implements Cloneable {
        public int m_lightness = 0;
        public int m_contast = 0;
        public int m_saturation = 0;
        public int m_hue = 0;

        public ImageProperty() {

        }

        public ImageProperty(int lightness, int contast, int saturation, int hue) {
            m_lightness = lightness;
            m_contast = contast;
            m_saturation = saturation;
            m_hue = hue;
        }

        @Override
        public ImageProperty clone() {

            ImageProperty property = null;

            try {
                property = (ImageProperty) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            property.m_lightness = m_lightness;
            property.m_contast = m_contast;
            property.m_saturation = m_saturation;
            property.m_hue = m_hue;

            return property;
        }

        /**
         * Progress 0..300 maps to -150..150, with 150 as neutral; e.g. progress 200 gives a
         * lightness of 50.
         */
        public void set_lightness(int progress) {// 0~300
            m_lightness = progress - 150;
        }

        public int lightness_to_progress() {
            return m_lightness + 150;
        }

        public void set_contast(int progress) {// 0~200
            m_contast = progress - 100;
        }

        public int contast_to_progress() {
            return m_contast + 100;
        }

        public void set_saturation(int progress) {// 0~200
            m_saturation = progress - 100;
        }

        public int saturation_to_progress() {
            return m_saturation + 100;
        }

        public void set_hue(int progress) {// 0~360
            m_hue = progress - 180;
        }

        public int hue_to_progress() {
            return m_hue + 180;
        }
    }

    /**
     * processImage's switch compares these as whole values, not bits, so FLAG_LUM | FLAG_HUE (3)
     * hits the default branch: no matrix is rebuilt, but the stored ones are still drawn.
     */
    public static final int FLAG_LUM = 1;
    public static final int FLAG_HUE = 2;
    public static final int FLAG_SATURATION = 0;
    public static final int FLAG_CONTAST = 4;
    public static final int FLAG_ALL = 7;

    /**
     * Defaults are the identity settings: scale 1, hue 0, contrast 1 with no offset.
     */
    private float mLumValue = 1;
    private float mSaturationValue = 1;
    private float mHueValue = 0;
    private float mContast = 1;
    private float mContastTranslate = 0;


    protected ColorMatrix mAllMatrix;
    protected ColorMatrix mLightnessMatrix;
    protected ColorMatrix mSaturationMatrix;
    protected ColorMatrix mHueMatrix;
    protected ColorMatrix mContastMatrix;

    public ImageColour() {
    }

    /**
     * Only converts and stores the values; no matrix exists until processImage runs.
     */
    public ImageColour(ImageProperty imageProperty) {
        setLum(imageProperty.m_lightness);
        setSaturation(imageProperty.m_saturation);
        setHue(imageProperty.m_hue);
        setContast(imageProperty.m_contast);
    }

    // 饱和度
    public void setSaturation(int saturation) {// -100~100
        // -100 gives 0 (greyscale), 0 gives 1 (unchanged), 100 gives 2.
        mSaturationValue = saturation * 0.01f + 1;
    }

    // 色相
    public void setHue(int hue) {// -180~180
        mHueValue = hue;
    }

    // 亮度
    public void setLum(int lum) {// -150~150
        // Scale factor for R, G and B: -150 gives 0 (black), 0 gives 1, 75 gives 1.5, 150 gives 2.
        mLumValue = 1 + lum / 150f;
    }

    // 对比度
    public void setContast(int constast) {// -100~100
        mContast = 1 + constast * 0.01f;
        // The offset keeps mid-grey fixed: input 50 gives mContast 1.5 and offset (-0.75 + 0.5) *
        // 255 = -63.75, so 127.5 * 1.5 - 63.75 = 127.5.
        mContastTranslate = (-0.5f * mContast + 0.5f) * 255.0f;
    }

    /**
     * 调整图片的亮度，饱和度，色相，及对比度
     *
     * @param bm   传递的原图
     * @param flag 需要调整的类型: FLAG_SATURATION, FLAG_HUE, FLAG_LUM, FLAG_CONTAST 或 FLAG_ALL
     * @return 调整后的新图片
     */
    public Bitmap processImage(Bitmap bm, int flag) {
        // Matrices are created lazily and kept between calls, so a single-flag call reuses the
        // other three as earlier calls left them, or identity if never set.
        if (mAllMatrix == null) {
            mAllMatrix = new ColorMatrix();
        }
        if (mLightnessMatrix == null) {
            mLightnessMatrix = new ColorMatrix();
        }
        if (mSaturationMatrix == null) {
            mSaturationMatrix = new ColorMatrix();
        }
        if (mHueMatrix == null) {
            mHueMatrix = new ColorMatrix();
        }

        if (mContastMatrix == null) {
            mContastMatrix = new ColorMatrix();
        }

        switch (flag) {
            case FLAG_CONTAST:
                mContastMatrix.reset();
                mContastMatrix.set(new float[]{
                        mContast, 0, 0, 0, mContastTranslate,
                        0, mContast, 0, 0, mContastTranslate,
                        0, 0, mContast, 0, mContastTranslate,
                        0, 0, 0, 1, 0});
                break;
            case FLAG_LUM:
                mLightnessMatrix.reset();
                mLightnessMatrix.setScale(mLumValue, mLumValue, mLumValue, 1);
                break;
            case FLAG_SATURATION:
                mSaturationMatrix.reset();
                mSaturationMatrix.setSaturation(mSaturationValue);
                break;

            case FLAG_HUE:
                mHueMatrix.reset();
                adjustHue(mHueMatrix, mHueValue);
                break;
            case FLAG_ALL:
                mLightnessMatrix.reset();
                mLightnessMatrix.setScale(mLumValue, mLumValue, mLumValue, 1);
                mSaturationMatrix.reset();
                mSaturationMatrix.setSaturation(mSaturationValue);
                mHueMatrix.reset();
                adjustHue(mHueMatrix, mHueValue);
                mContastMatrix.reset();
                mContastMatrix.set(new float[]{
                        mContast, 0, 0, 0, mContastTranslate,
                        0, mContast, 0, 0, mContastTranslate,
                        0, 0, mContast, 0, mContastTranslate,
                        0, 0, 0, 1, 0});
                break;
            default:
                break;
        }
        // postConcat applies hue first, then saturation, lightness and finally contrast, so
        // contrast works on the already scaled colours.
        mAllMatrix.reset();
        mAllMatrix.postConcat(mHueMatrix);
        mAllMatrix.postConcat(mSaturationMatrix);
        mAllMatrix.postConcat(mLightnessMatrix);
        mAllMatrix.postConcat(mContastMatrix);

        // The source bitmap is left unchanged; the caller receives a new ARGB_8888 bitmap of the
        // same size.
        Bitmap bmp = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColorFilter(new ColorMatrixColorFilter(mAllMatrix));
        canvas.drawBitmap(bm, 0, 0, paint);

        return bmp;
    }

    private void adjustHue(ColorMatrix cm, float value) {
        // Clamps to ±180 degrees and converts to radians, e.g. 90 becomes π/2 with cos 0 and sin
        // 1; at 0 the matrix stays the identity left by reset.
        value = cleanValue(value, 180f) / 180f * (float) Math.PI;
        if (value != 0) {
            float cosVal = (float) Math.cos(value);
            float sinVal = (float) Math.sin(value);
            // The three weights sum to 1 and each row's sine and cosine terms cancel when R, G and
            // B are equal, so greys pass through the rotation unchanged.
            float lumR = 0.213f;
            float lumG = 0.715f;
            float lumB = 0.072f;
            float[] mat = new float[]
                    {
                            lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
                            lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
                            lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
                            0f, 0f, 0f, 1f, 0,
                            0f, 0f, 0f, 0f, 1f};
            cm.postConcat(new ColorMatrix(mat));
        }
    }

    private float cleanValue(float p_val, float p_limit) {
        return java.lang.Math.min(p_limit, java.lang.Math.max(-p_limit, p_val));
    }

    /**
     * 亮度调整,静态方法,直接在source上绘制
     *
     * @param source (处理后图片不会另起内存烦恼直接在bitmap上进行处理)
     * @param color  (255)
     * @param rate   (-100~100)
     */
    public static void setBrightness(Bitmap source, int color, float rate) {
        // Draws in place, so source must be mutable for the Canvas; a grey of level color is laid
        // over the whole bitmap, e.g. rate 40 gives alpha 102, and 255 lightens while 0 darkens.
        Canvas mCanvas = new Canvas();
        mCanvas.setBitmap(source);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        int alpha = (int) ((rate / 100.0) * 255.0);
        mPaint.setColor(Color.argb(alpha, color, color, color));
        Rect r = new Rect(0, 0, source.getWidth(), source.getHeight());
        mCanvas.drawRect(r, mPaint);
    }

    /**
     * 透明度调整,静态方法,返回新的位图,原图会被回收
     */
    public static Bitmap setAlpha(Bitmap sourceImg, int number) {
        int width = sourceImg.getWidth();
        int height = sourceImg.getHeight();
        int[] argb = new int[width * height];
        sourceImg.getPixels(argb, 0, width, 0, 0, width, height);// 得到予宽和高匹配的位图数组
        // The pixels are already copied, so the source is recycled here; callers must not touch
        // sourceImg afterwards.
        ImageLibUtils.recycle(sourceImg);
        // Percent to 0..255 with truncation, e.g. 50 gives 127.
        number = (int) (number * 255.0 / 100.0);
        for (int i = 0; i < argb.length; i++) {
            // Each pixel's own alpha is replaced, not scaled; only its RGB bits are kept.
            argb[i] = (number << 24) | (argb[i] & 0x00FFFFFF);// 修改最高8位(alpha)的值
        }
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(argb, 0, width, 0, 0, width, height);
        return bmp;
    }
}
