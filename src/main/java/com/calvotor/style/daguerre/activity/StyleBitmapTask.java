/*
 * Applies one of four photo styles to a bitmap on a background thread and reports the result
 * through OnStyleCallback. The constructor captures the source bitmap and style type;
 * doInBackground checks the bitmap, picks a pipeline by type, and stores its output in
 * mResultBitmap, which onPostExecute then passes to onBlur, or passes the returned error to
 * onFailure. The float style layers a blurred copy under a shrunk, shadowed and tilted copy. The
 * other three draw the photo and a drawable resource into a 512-pixel square. The frame styles
 * share compositeWithFrame, which maps a five-value position array onto that square, and all
 * resampling ends in scaleBitmap.
 */
package com.calvotor.style.daguerre.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.callback.OnStyleCallback;
import com.calvotor.style.daguerre.common.ImageLibUtils;
import com.calvotor.style.daguerre.style.BitmapStyle;
import com.calvotor.style.daguerre.style.StyleType;
import com.calvotor.style.daguerre.utils.ScreenInfo;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;

public class StyleBitmapTask extends AsyncTask<Void, Void, Throwable> {

    private static final String TAG = "BitmapFilterTask";

    private Context mContext;
    private Bitmap mOriginalBitmap;
    private Bitmap mResultBitmap;
    private int mBlurValue;
    private OnStyleCallback mBlurCallback;
    private int mType = 0;
    private int mScreenWidth = 0;
    /**
     * Photo window inside the frame as left, top, width, height, in units where the fifth value is
     * the frame's full width; at 512 pixels this gives 54, 55, 397, 397.
     */
    public float purePosition[] = new float[]{109, 111, 795, 795, 1024};
    /**
     * Same layout for the classic frame; at 512 pixels it gives 139, 112, 230, 291.
     */
    public float classicPosition[] = new float[]{278, 224, 460, 582, 1024};

    public  StyleBitmapTask(Context context, Bitmap originalBitmap, int type, OnStyleCallback callback) {
        mContext = context;
        mOriginalBitmap = originalBitmap;
        mBlurValue = 20;
        mBlurCallback = callback;
        mType = type;
        mScreenWidth = ScreenInfo.getScreenWidth(mContext);
    }

    @Override
    protected Throwable doInBackground(Void... params) {
        // Errors are returned rather than thrown so that onPostExecute, on the UI thread, can
        // route them to onFailure.
        if (mOriginalBitmap == null) {
            return new NullPointerException(" Original Bitmap is null");
        }
        if (mOriginalBitmap.isRecycled()) {
            return new NullPointerException("Original is recycled");
        }

        // A type that matches no branch leaves mResultBitmap null and returns no error, so the
        // callback receives onBlur(null).
        if (mType == StyleType.FLOAT) {
            mResultBitmap = floatImage(mOriginalBitmap);
        } else if (mType == StyleType.INSTABG) {
            mResultBitmap = compositeColorImage(mOriginalBitmap);
        } else if (mType==StyleType.PURE) {
            mResultBitmap=drawPure(mOriginalBitmap);
        } else if (mType==StyleType.CLASSIC) {
            mResultBitmap=drawClassic(mOriginalBitmap);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Throwable error) {
        // Without a callback the result is dropped.
        if (mBlurCallback != null) {
            if (error == null) {
                mBlurCallback.onBlur(mResultBitmap);
            } else {
                mBlurCallback.onFailure(error);
            }
        }
    }
    /**
     * Rotating a picture based on the Angle of rotation
     */
    public Bitmap rotateImage(int angle, Bitmap bitmap) {
        //rotate image
        Matrix matrix = new Matrix();
        // Creating the bitmap with a rotating matrix sizes the output to the rotated bounding box,
        // so any angle that is not a multiple of 90 yields a larger bitmap than the input.
        matrix.postRotate(angle);

        //create a new image
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotatedBitmap;
    }

    // shrink the image by the given factor; factors up to 1 leave it unchanged
    public static Bitmap resizeBitmap(Bitmap bitmap, double scale) {
        // Scale is a divisor: 2 turns 1000x600 into 500x300, with each side floored.
        if (scale <= 1) {
            return bitmap;
        }
        //zoom img
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();
        // scale size
        int height = (int) Math.floor(originHeight / scale);
        int width = (int) Math.floor(originWidth / scale);
        Bitmap dstBmp = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return dstBmp;
    }

    /**
     * The float style
     */
    public Bitmap floatImage(Bitmap backgroundImg) {
        // Initialize canvas and brush
        int bitmapWidth = backgroundImg.getWidth();
        // The canvas side is the longer edge, so a photo of either orientation fits the square.
        if (backgroundImg.getWidth() < backgroundImg.getHeight()) {
            bitmapWidth = backgroundImg.getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmapWidth, bitmapWidth);
        // The default paint is opaque black, so the square starts black; for a non-square photo
        // the blurred copy, drawn at 0,0, leaves a black strip along its shorter side.
        canvas.drawRect(rect, paint);

        //set brush mode
        PorterDuffXfermode mMulXf = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
        paint.setXfermode(mMulXf);

        //Blur the background
        Bitmap blurBg = doGPUBlur(backgroundImg);
        //draw
        canvas.drawBitmap(blurBg, 0, 0, paint);

        // Add image shadows
        Bitmap rotateBp = scaleBitmap(backgroundImg, 0.7f);
        // The shadow is added before rotating so it tilts with the photo; the tilted copy is then
        // centred on its bounding box, e.g. a 700-pixel square turns into about 780 pixels, giving
        // left = top = (1000 - 780) / 2 = 110 on a 1000-pixel canvas.
        rotateBp = BitmapStyle.drawShadow(rotateBp);
        rotateBp = rotateImage(-7, rotateBp);
        int left = (bitmapWidth - rotateBp.getWidth()) / 2;
        int top = (bitmapWidth - rotateBp.getHeight()) / 2;

        //draw the rotated picture
        canvas.scale(1, 1);
        canvas.drawBitmap(rotateBp, left, top, paint);
        // The blurred copy can be freed once it is drawn, because the canvas has already copied
        // its pixels into the result.
        ImageLibUtils.recycle(blurBg);
        return bitmap;
    }

    //Add shadows
    public Bitmap drawShadow(Bitmap bitmap, int leftRightThk, int bottomThk, int padTop) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The photo is squeezed into a smaller rectangle to leave room for the shadow; for w=400,
        // h=300, leftRightThk=10, bottomThk=12 and padTop=4, this gives newW=380, newH=284 and
        // leftMargin=8.
        int newW = w - leftRightThk * 2;
        int newH = h - (bottomThk + padTop);
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmp = Bitmap.createBitmap(w, h, conf);
        Bitmap sbmp = Bitmap.createScaledBitmap(bitmap, newW, newH, false);
        //Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas c = new Canvas(bmp);
        //left shadow
        int leftMargin = (leftRightThk + 7) / 2;
        // CLAMP keeps the end colours outside the gradient span, so any part of a rectangle that
        // extends past its gradient is solid black or fully transparent.
        Shader lshader = new LinearGradient(0, 0, leftMargin, 0, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP);
        paint.setShader(lshader);
        c.drawRect(0, padTop, leftMargin, newH, paint);
        //right shadow
        Shader rshader = new LinearGradient(w - leftMargin, 0, w, 0, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        paint.setShader(rshader);
        c.drawRect(newW, padTop, w, newH, paint);
        //bottom shadow
        Shader bshader = new LinearGradient(0, newH, 0, bitmap.getHeight(), Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        paint.setShader(bshader);
        c.drawRect(leftMargin - 3, newH, newW + leftMargin + 3, bitmap.getHeight(), paint);
        // The photo is drawn last with no paint, covering the inner edges of the three gradient
        // strips so only their outer fade shows.
        c.drawBitmap(sbmp, leftRightThk, 0, null);
        return bmp;
    }

    /**
     * Fast blur with GPU for the background
     */
    private Bitmap doGPUBlur(Bitmap bitmap) {
        int blurRadius = 10;
        GPUImage gpuImage = new GPUImage(mContext);
        gpuImage.setImage(bitmap);
        gpuImage.setFilter(new GPUImageGaussianBlurFilter(blurRadius, true));
        // GPUImage returns a new bitmap, which the caller owns and recycles.
        Bitmap blurBg = gpuImage.getBitmapWithFilterApplied();
        return blurBg;
    }

    /**
     * Scale the image; square images are shrunk a little further
     */
    public Bitmap getScaleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Square photos get an extra 0.8 factor; in compositeColorImage a 1024 square becomes 0.5
        // * 0.8 * 1024 = 409 pixels, centred at offset (512 - 409) / 2 = 51.
        if (width != height) {
            matrix.postScale(scale, scale);
        } else {
            matrix.postScale(scale * 0.8f, scale * 0.8f);
        }
        Bitmap resize = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        return resize;
    }

    /**
     * Composite color style
     */
    public Bitmap compositeColorImage(Bitmap srcImg) {
        final int FRAME_WIDTH = 512;
        //Fill the background
        Bitmap scaleBgBitmap = resizeBitmapWithFixedWidth(getBitmapBySize(R.drawable.style_instabg, FRAME_WIDTH), FRAME_WIDTH);
        int srcWidth = srcImg.getWidth();
        int srcHeight = srcImg.getHeight();
        // The longer side is fitted to 512: a 2000x1000 photo gets scale 0.256, becomes 512x256
        // and is drawn at top (512 - 256) / 2 = 128.
        float scale = (float) FRAME_WIDTH / srcWidth;
        if (srcWidth < srcHeight) {
            scale = (float) FRAME_WIDTH / srcHeight;
        }
        //calculate the position of picture
        Bitmap targetImg = getScaleBitmap(srcImg, scale);
        int startLeft = (FRAME_WIDTH - targetImg.getWidth()) / 2;
        int startTop = (FRAME_WIDTH - targetImg.getHeight()) / 2;
        //Initialize brush and canvas
        Bitmap colorBitmap = Bitmap.createBitmap(FRAME_WIDTH, FRAME_WIDTH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(colorBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //set blend mode
        PorterDuffXfermode mMulXf = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
        paint.setXfermode(mMulXf);
        Rect rect = new Rect(0, 0, FRAME_WIDTH, FRAME_WIDTH);
        // The black fill shows wherever the background drawable, scaled to 512 wide, falls short
        // of 512 in height.
        canvas.drawRect(rect, paint);
        //background image
        canvas.drawBitmap(scaleBgBitmap, 0, 0, paint);
        paint.setColor(Color.WHITE);
        //foreground image
        canvas.drawBitmap(targetImg, startLeft, startTop, paint);
        //recycle and release memory; at scale 1 getScaleBitmap hands back the caller's own photo
        if (targetImg != srcImg)
            targetImg.recycle();
        scaleBgBitmap.recycle();
        return colorBitmap;
    }

    /**
     * Decodes a drawable resource, sampled down to about the requested width
     */
    public Bitmap getBitmapBySize(int res, int rquestedWidgh) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Resources resources = mContext.getResources();
        BitmapFactory.decodeResource(resources, res, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Adding one keeps the decoded width near or below the request: 1080 / 512 + 1 = 3, and
        // the decoder rounds that down to a power of two, 2, giving 540 pixels. An image narrower
        // than the request gets 1 and decodes at full size, while one exactly 512 wide gets 2 and
        // decodes at 256.
        options.inSampleSize = (width / rquestedWidgh) + 1;
        options.inJustDecodeBounds = false;
        options.inInputShareable = true;
        options.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, res, options);
        return bitmap;
    }

    /**
     * Zoom the image, and scale is the scaling factor
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Target sides are truncated: 1000 * 0.7 gives 700, and 333 * 0.5 gives 166.
        int w1 = (int) (w * scale);
        int h1 = (int) (h * scale);
        Bitmap.Config config = bitmap.getConfig();
        Bitmap newBitmap;
        // A bitmap whose config is null gets an ARGB_8888 copy instead.
        if (config == null) {
            newBitmap = Bitmap.createBitmap(w1, h1, Bitmap.Config.ARGB_8888);
        } else {
            newBitmap = Bitmap.createBitmap(w1, h1, config);
        }
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Drawing the full source rectangle into the smaller or larger destination rectangle, with
        // filtering on, does the resampling; the result is always a new bitmap, separate from the
        // input.
        canvas.drawBitmap(bitmap, new Rect(0, 0, w, h), new Rect(0, 0, w1, h1), paint);
        return newBitmap;
    }

    private Bitmap drawPure(Bitmap bitmap) {
        return compositeWithFrame(bitmap, R.drawable.style_pure, purePosition);
    }

    private Bitmap drawClassic(Bitmap bitmap) {

        return compositeWithFrame(bitmap, R.drawable.style_classic, classicPosition);

    }

    public Bitmap compositeWithFrame(Bitmap srcImg, int resId, float[] positon) {
        int frameWidth=512;
        Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //set blend mode
        PorterDuffXfermode mMulXf = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
        paint.setXfermode(mMulXf);
        Rect rect = new Rect(0, 0, frameWidth, frameWidth);
        // Starts the square opaque black under the photo and frame.
        canvas.drawRect(rect, paint);
        //Loading a framework
        Bitmap frameBitmap = getBitmapBySize(resId, frameWidth);
        // The decoded frame is only near 512 wide after sampling, e.g. 540, so it is rescaled to
        // exactly 512 to line up with the window coordinates.
        Bitmap resizeFrame = resizeBitmapWithFixedWidth(frameBitmap, frameWidth);
        Bitmap userBitmap = resizeImageForFrame(srcImg, positon);
        //calculate the postion of frame
        int[] updatePos = calculatePosition(positon);
        // The photo is centred on the window, and any overflow falls outside it. For the pure
        // window and a 1000x750 photo scaled to 530x397, left = 54 - (530 - 397) / 2 = -12.
        int left = updatePos[0] - (userBitmap.getWidth() - updatePos[2]) / 2;
        int top = updatePos[1] - (userBitmap.getHeight() - updatePos[3]) / 2;
        //image
        canvas.drawBitmap(userBitmap, left, top, paint);
        //frame
        canvas.drawBitmap(resizeFrame, 0, 0, paint);
        //recycle and release memory
        ImageLibUtils.recycle(frameBitmap);
        ImageLibUtils.recycle(resizeFrame);
        ImageLibUtils.recycle(userBitmap);
        return bitmap;
    }

    /**
     * According to specified the width of the zoom image
     */
    public Bitmap resizeBitmapWithFixedWidth(Bitmap bitmap, int w) {
        int bitmapWidth = bitmap.getWidth();
        // A 540-wide frame gets scale 512 / 540 ≈ 0.948, so the height keeps the drawable's aspect
        // ratio.
        float scale = (float) w / bitmapWidth;
        return scaleBitmap(bitmap, scale);
    }

    public int[] calculatePosition(float[] position) {
        int frameWidth = 512;
        // Each value is rescaled from the array's own width, position[4], to 512 and truncated,
        // e.g. 109 * 512 / 1024 = 54.5 becomes 54.
        int leftPos = (int) (position[0] * frameWidth / position[4]);
        int topPos = (int) (position[1] * frameWidth / position[4]);
        int width = (int) (position[2] * frameWidth / position[4]);
        int height = (int) (position[3] * frameWidth / position[4]);
        int[] framePos = new int[]{leftPos, topPos, width, height};
        return framePos;
    }

    public Bitmap resizeImageForFrame(Bitmap bitmap, float position[]) {
        int frameWidth = 512;
        float width = position[2] * frameWidth / position[4];
        float height = position[3] * frameWidth / position[4];
        float widthScale = width / bitmap.getWidth();
        float heightScale = height / bitmap.getHeight();
        float scale = widthScale;
        // Taking the larger scale makes the photo cover the whole window rather than fit inside
        // it. A 1000x750 photo in a 397.5-pixel window gets max(0.3975, 0.53) = 0.53.
        if (widthScale < heightScale) {
            scale = heightScale;
        }
        return scaleBitmap(bitmap, scale);
    }
}
