package com.calvotor.style.daguerre.common;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;

import com.calvotor.style.daguerre.common.ImageLibUtils;
import com.calvotor.style.daguerre.common.RotateUtils;
import com.calvotor.style.daguerre.utils.ErrorCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static helpers that decode images with a sample size derived from a target side and/or pixel
 * budget, and write bitmaps or raw bytes to external storage.
 */
public class ImageLoader
{
  public static final String TAG = "ImageLib.ImageLoader";

  /**
   * Make a bitmap from a given Uri.
   * The image is subsampled according to side and maxSize, JPEG files are rotated
   * by their orientation, and if bScale is set and side is not -1 the result is resized to side.
   */
  private static Bitmap decodeBitmap(Context ctx, Uri uri, int side, int maxSize, final boolean bScale) {
    if (uri == null)
      return null;
    Bitmap b = null;
    BitmapFactory.Options opts = null;
    InputStream in = null;

    {
      opts = new BitmapFactory.Options();
      // This pass only fills outWidth/outHeight without allocating pixels. It consumes the stream,
      // so the real decode below opens a new one.
      opts.inJustDecodeBounds = true;
      opts.inPreferredConfig = Bitmap.Config.ARGB_8888;  // ARGB has alpha
      opts.inPurgeable = true;
      opts.inInputShareable = true;
    }

    try {
      in = ctx.getContentResolver().openInputStream(uri);
      BitmapFactory.decodeStream(in, null, opts);
      in.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return null;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } catch (NullPointerException e) {
      e.printStackTrace();
      return null;
    } catch (SecurityException e) {
      e.printStackTrace();
      return null;
    }
    finally
    {
      if(in != null) {
        try {
          in.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    // Must be reset before the second decode, or it returns no bitmap and only fills the bounds
    // again.
    opts.inJustDecodeBounds = false;
    opts.inSampleSize = computeSampleSize(opts, side, maxSize);
    // Rounding can push the short side below side. Stepping the factor down by one keeps it at or
    // above side, so the later resize shrinks rather than enlarges. E.g. short side 3000, side
    // 1000: 3 rounds to 4, 3000/4 = 750 < 1000, so 3 is used.
    if (bScale && (Math.min(opts.outHeight, opts.outWidth) > side) && (Math.min(opts.outHeight, opts.outWidth) / opts.inSampleSize < side) && side != -1 && opts.inSampleSize > 1)
    {
      opts.inSampleSize--;
    }

    try {
      in = ctx.getContentResolver().openInputStream(uri);
      b = BitmapFactory.decodeStream(in, null, opts);
      in.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return null;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    catch(NullPointerException e)
    {
      e.printStackTrace();
      return null;
    }
    finally
    {
      if(in != null) {
        try {
          in.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    // Rotation needs a file path and is applied only to .jpg/.jpeg names, so a Uri with no DATA
    // path is returned unrotated.
    String real_path = getRealPathFromURI(ctx, uri);
    if(real_path != null && b != null)
    {
      String ext = real_path.toLowerCase();
      if(ext.endsWith(".jpg") || ext.endsWith(".jpeg"))
      {
        b = RotateUtils.dorotate(b, real_path);
      }
    }
    if(side == -1 || !bScale) //if scale flag is false, do not do the resize
      return b;

    b = ImageResize.resizeBitmap(b, side);

    return b;
  }

  /**
   * Make a bitmap from a given path name.
   * The image is subsampled according to side and maxSize, JPEG files are rotated
   * by their orientation, and if bScale is set and side is not -1 the result is resized to side.
   */
  private static Bitmap decodeBitmap(Context ctx, String imagePath, int side, int maxSize, final boolean bScale) {
    if (imagePath == null)
      return null;
    Bitmap b = null;
    BitmapFactory.Options opts = null;

    {
      opts = new BitmapFactory.Options();
      opts.inJustDecodeBounds = true;
      opts.inPreferredConfig = Bitmap.Config.ARGB_8888;  // ARGB has alpha
      opts.inPurgeable = true;
      opts.inInputShareable = true;
    }

    try {
      BitmapFactory.decodeFile(imagePath, opts);
    }
    catch(NullPointerException ex)
    {
      ex.printStackTrace();
      return null;
    }
    catch(SecurityException ex)
    {
      ex.printStackTrace();
      return null;
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      return null;
    }

    opts.inJustDecodeBounds = false;
    opts.inSampleSize = computeSampleSize(opts, side, maxSize);
    // Same step-down as in the Uri variant, so the resize that follows only shrinks.
    if (bScale && (Math.min(opts.outHeight, opts.outWidth) > side) && (Math.min(opts.outHeight, opts.outWidth) / opts.inSampleSize < side) && side != -1 && opts.inSampleSize > 1)
    {
      opts.inSampleSize--;
    }

    try {
      b = BitmapFactory.decodeFile(imagePath, opts);
    } catch(NullPointerException e)
    {
      e.printStackTrace();
      return null;
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      return null;
    }

    if(b != null)
    {
      String lowscasePath = imagePath.toLowerCase();
      if(lowscasePath.endsWith(".jpg") || lowscasePath.endsWith(".jpeg"))
      {
        b = RotateUtils.dorotate(b, imagePath);
      }
    }
    if(side == -1 || !bScale) //if scale flag is false, do not do the resize
      return b;

    b = ImageResize.resizeBitmap(b, side);
    return b;
  }

  public static Bitmap decodeResource(
      Resources res,
      int resId,
      int side,
      int maxSize)
  {
    // Resource counterpart of the two-pass decode: bounds first, then a sampled decode from a
    // reopened stream. No rotation or resize is applied and no exception is caught.
    BitmapFactory.Options opts;
    InputStream in = null;
    {
      opts = new BitmapFactory.Options();
      opts.inJustDecodeBounds = true;
      opts.inPurgeable = true;
      opts.inInputShareable = true;
      opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
      in = res.openRawResource(resId);
      BitmapFactory.decodeStream(in, null, opts);
      try {
        in.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    in = res.openRawResource(resId);
    opts.inJustDecodeBounds = false;
    opts.inSampleSize = computeSampleSize(opts, side, maxSize);
    final Bitmap bm = BitmapFactory.decodeStream(in, null, opts);
    try {
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return bm;
  }
  /**
   * Make a bitmap from a given Uri.
   * On OutOfMemoryError the error is logged, a garbage collection is requested and the error is rethrown.
   */
  public static Bitmap loadBitmap(Context context, Uri uri, int side, int maxSize, boolean bScale) throws OutOfMemoryError {
    Bitmap b = null;
    try {
      b = decodeBitmap(context, uri, side, maxSize, bScale);
    } catch (OutOfMemoryError ex) {
      // The error is rethrown after logging and requesting a collection, so callers must handle it
      // themselves.
      ImageLibUtils.recycle(b);
      Log.w(TAG, "loadBitmap OOM, side="+side + ", uri="+uri);
      ex.printStackTrace();
      System.gc();
      throw ex;
    }
    return b;
  }

  public static Bitmap loadBitmap(final Context context, final Uri uri, final int side, final int maxSize) {
    return loadBitmap(context, uri, side, maxSize, false);
  }

  /**
   * Make a bitmap from a given path name without resizing it.
   */
  public static Bitmap loadBitmap(final Context context, final String imagePath, final int side, final int maxSize) {
    return decodeBitmap(context, imagePath, side, maxSize, false);
  }

  /**
   * Make a bitmap from a given Uri and resize it to side.
   */
  public static Bitmap loadBitmapWithScale(Context context, Uri uri, int side, int maxSize) throws OutOfMemoryError {
    return loadBitmap(context, uri, side, maxSize, true);
  }

  /**
   * Verify the min lengths for the image. A length is kept only if it gives a different
   * sample size than the previously kept one.
   */
  public static Integer[] verifyMinLengths(Context context, String imagePath, Integer[] minLengths, int maxSize)
  {
    ArrayList<Integer> minLength = new ArrayList<Integer>();
    // This empty array is returned when the path is null or reading the bounds throws.
    Integer[] resultArray = new Integer[minLength.size()];
    minLength.toArray(resultArray);
    if (imagePath == null)
      return resultArray;

    BitmapFactory.Options opts = null;

    {
      opts = new BitmapFactory.Options();
      opts.inJustDecodeBounds = true;
      opts.inPreferredConfig = Bitmap.Config.ARGB_8888;  // ARGB has alpha
      opts.inPurgeable = true;
      opts.inInputShareable = true;
    }

    try {
      File tmp = new File(imagePath);
      BitmapFactory.decodeFile(tmp.getAbsolutePath(), opts);
    }
    catch(NullPointerException ex)
    {
      ex.printStackTrace();
      return resultArray;
    }
    catch(SecurityException ex)
    {
      ex.printStackTrace();
      return resultArray;
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      return resultArray;
    }

    int lastSampleSize = 0;
    for (int len : minLengths)
    {
      // Passing len*len as maxSize bounds the pixel count to a len x len square as well as the
      // short side. A length is dropped when it gives the same sample size as the last kept one,
      // so only neighbouring duplicates go. For an 800x600 image and 4096, 2048, 1024, 640, 320
      // the sizes are 1, 1, 1, 2, 4, so 4096, 640 and 320 are kept.
      int sampleSize = computeSampleSize(opts, len, len*len);
      if (sampleSize != lastSampleSize)
      {
        minLength.add(len);
        lastSampleSize = sampleSize;
      }
    }
    resultArray = new Integer[minLength.size()];
    for (int i=0; i<resultArray.length; i++)
      resultArray[i] = minLength.get(i);
    return resultArray;
  }

  /**
   * Get the dimensions of the image that specified with the path.
   * @param imagePath The specified path of an image. [in]
   * @return The array has two integers. The first is width, the second is height.
   */
  public static int[] getImageSize(String imagePath)
  {
    // Both entries stay -1 when reading the bounds throws.
    BitmapFactory.Options opts = null;
    opts = new BitmapFactory.Options();
    opts.inJustDecodeBounds = true;
    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;  // ARGB has alpha
    opts.inPurgeable = true;
    opts.inInputShareable = true;
    int[] size = new int[2];
    size[0] = -1;
    size[1] = -1;
    try
    {
      File f = new File(imagePath);
      BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
      size[0] = opts.outWidth;
      size[1] = opts.outHeight;
    }
    catch(NullPointerException ex) {
      ex.printStackTrace();
    }
    catch(SecurityException ex) {
      ex.printStackTrace();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    return size;
  }

  /**
   * Make a bitmap from a file, read through a FileInputStream.
   * If decoding fails, it retries from a new stream at twice the sample size.
   *
   * @param filePath Path of file to load
   * @param side Minimum side length, or -1
   * @param maxSize Maximum number of pixels, or -1
   * @return Bitmap Loaded bitmap
   */
  public static Bitmap decodeStream(
      final String filePath,
      final int side,
      final int maxSize)
  {
    BitmapFactory.Options opts;
    InputStream in = null;
    Bitmap b = null;
    {
      opts = new BitmapFactory.Options();
      opts.inJustDecodeBounds = true;
      opts.inPurgeable = true;
      opts.inInputShareable = true;
      opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
      BitmapFactory.decodeFile(filePath, opts);
    }
    opts.inJustDecodeBounds = false;
    opts.inSampleSize = computeSampleSize(opts, side, maxSize);
    try {
      in = new FileInputStream(filePath);
    } catch(FileNotFoundException ex) {
      ex.printStackTrace();
    }
    // in is null only when the file cannot be opened, and then null is returned.
    if(in != null){
      try {
        b = BitmapFactory.decodeStream(in, null, opts);
      } catch (Throwable e) {
        // The retry doubles inSampleSize, e.g. 4 -> 8. If both attempts fail the result stays null.
        opts.inSampleSize *= 2;
        try {
          in.close();
          in = new FileInputStream(filePath);
          b = BitmapFactory.decodeStream(in, null, opts);
        } catch (Throwable ee) { }
      }
      try {
        in.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return b;
  }

  /**
   * Get the min lengths to load the image with, chosen by the maximum memory of the VM
   * and filtered by verifyMinLengths().
   */
  public static Integer[] getLoadLengths(Context context, String imagePath)
  {
    ArrayList<Integer> lengthArray = new ArrayList<Integer>();
    // maximum memory in MB
    float size = (float)Runtime.getRuntime().maxMemory() / 1024 / 1024;


    // Candidate lengths depend on the VM's maximum heap in MB: 96 and up, 64 to 96, 32 to 64,
    // below 32. E.g. a 128 MB heap gets 4096 down to 320.
    if(size >= 96.0f) {
      lengthArray.add(0, 4096);
      lengthArray.add(1, 2048);
      lengthArray.add(2, 1024);
      lengthArray.add(3, 640);
      lengthArray.add(4, 320);
    }
    else if(size < 96.0f && size >= 64.0f) {
      lengthArray.add(0, 2048);
      lengthArray.add(1, 1024);
      lengthArray.add(2, 640);
    }
    else if(size < 64.0f && size >= 32.0f) {
      lengthArray.add(0, 1660);
      lengthArray.add(1, 960);
      lengthArray.add(2, 640);
      lengthArray.add(3, 320);
    } else if (size < 32.0f) {
      lengthArray.add(0, 640);
      lengthArray.add(1, 480);
      lengthArray.add(2, 320);
      lengthArray.add(3, 160);
    }

    Integer[] saveMinLengths = new Integer[lengthArray.size()];
    lengthArray.toArray(saveMinLengths);
    // The -1 is not used there; each length is checked against its own square.
    saveMinLengths = verifyMinLengths(context, imagePath, saveMinLengths, -1);

    Log.d("getSaveLengths", "save min length is " + Arrays.toString(saveMinLengths));
    return saveMinLengths;
  }

  /**
   * Compute sample size
   */
  public static int computeSampleSize(BitmapFactory.Options opts, int side, int maxSize) {
    int size = computeInitialSampleSize(opts, side, maxSize);

    int roundedSize;
    // Values up to 8 round up to a power of two and larger ones up to a multiple of 8, e.g. 3 ->
    // 4, 5 -> 8, 11 -> 16, 17 -> 24.
    if (size <= 8) {
      roundedSize = 1;
      while (roundedSize < size) {
        roundedSize <<= 1;
      }
    } else {
      roundedSize = (size + 7) / 8 * 8;
    }

    return roundedSize;
  }

  private static int computeInitialSampleSize(BitmapFactory.Options opts, int side, int maxSize) {

    double w = opts.outWidth;
    double h = opts.outHeight;

    // lowerBound is the smallest factor that keeps the decoded pixel count at or under maxSize.
    // upperBound is the largest factor that keeps both sides at or above side. For a 4000x3000
    // image, maxSize 1,000,000 gives ceil(sqrt(12)) = 4, and side 1000 gives min(4, 3) = 3.
    int lowerBound = (maxSize == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxSize));
    int upperBound = (side == -1) ? 128 : (int) Math.min(Math.floor(w / side), Math.floor(h / side));

    // No factor meets both limits, so the pixel limit wins: in the example above 3 < 4 returns 4.
    // When side exceeds a dimension upperBound is 0, so this also returns lowerBound.
    if (upperBound < lowerBound) {
      // return the larger one when there is no overlapping zone.
      return lowerBound;
    }

    // With only side given (lowerBound is 1) the result is upperBound; with only maxSize given it
    // is lowerBound; with neither it is 1.
    if ((maxSize == -1) && (side == -1)) {
      return 1;
    } else if (side == -1) {
      return lowerBound;
    } else {
      return upperBound;
    }
  }

  public static String getRealPathFromURI(Context act, Uri uri)
  {
    String ret = null;
    if (uri == null)
      return ret;
    // file Uris carry the path directly; others are looked up in the DATA column of the first row.
    // Any exception, including from a null cursor or an empty result, yields null.
    if (uri.getScheme().equals("file"))
      return uri.getPath();

    Cursor cursor = null;
    try
    {
      String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME};
      cursor = act.getContentResolver().query(uri, proj, null, null, null);
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      cursor.moveToFirst();
      ret = cursor.getString(column_index);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return ret;
  }

  /**
   * Check whether SDCard is ready or not.
   * @return if ready, return true; otherwise return false.
   */
  public static boolean checkSDCard()
  {
    // Only MEDIA_MOUNTED counts as ready; read-only media report false.
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  public static boolean isAvaiableSpace(int sizeMb) {
    // Space counts as available when storage is not mounted or the query throws.
    boolean isAvailable = true;
    try
    {
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
      {
        String sdcard=Environment.getExternalStorageDirectory().getPath();
        StatFs statFs = new StatFs(sdcard);
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        // The product is taken in long so large storage does not overflow; e.g. 1,000,000 blocks
        // of 4096 bytes give 3906 MB.
        long availableSpare = (blocks*blockSize)/(1024*1024);

        if (sizeMb > availableSpare) {
          isAvailable = false;
        }
      }

    }catch(Exception ex)
    {
      ex.printStackTrace();
    }
    return isAvailable;
  }

  /**
   * Save a bitmap to the specified directory.
   * @param bitmap A bitmap.
   * @param dirPath Directory to be saved.
   * @param fileName Name of the saved file.
   * @param imageType Compress format of the saved file.
   */
  public static Uri saveImage(
      Context ctx,
      Bitmap bitmap,
      String dirPath,
      String fileName,
      Bitmap.CompressFormat imageType) throws IOException {
    // Failures are reported as IOExceptions whose message is a numeric code: 703 storage not
    // mounted, 702 under 10 MB free, 701 directory not created, 700 file not writable.
    if(!checkSDCard())
    {
      throw new IOException(String.valueOf(ErrorCode.SD_UNMOUNT));
    }

    if(!isAvaiableSpace(10))
    {
      throw new IOException(String.valueOf(ErrorCode.NO_SPACE));
    }

    FileOutputStream fs = null;
    boolean bCloseStream = false;
    Uri uri = null;
    try
    {
      dirPath = dirPath.trim();
      if(!dirPath.endsWith("/"))
        dirPath += "/";
      File saveDir = new File(dirPath);
      if(!saveDir.exists())
      {
        if(!saveDir.mkdirs())
        {
          throw new IOException(String.valueOf(ErrorCode.SD_ERROR));
        }
      }
      File saveFile = new File(dirPath+fileName);
      // An existing file of the same name is replaced.
      if (saveFile.exists())
        saveFile.delete();
      saveFile.createNewFile();
      if(!(saveFile.isFile() && saveFile.canWrite() ))
      {
        throw new IOException(String.valueOf(ErrorCode.CANT_WRITE));
      }

      fs = new FileOutputStream(saveFile);
      // bCloseStream is true only between opening and a successful close, so the finally block
      // closes the stream only when writing failed partway.
      bCloseStream = true;
      bitmap.compress(imageType, 100, fs);
      fs.flush();
      fs.close();
      bCloseStream = false;
      uri = Uri.fromFile(saveFile);
    } finally {
      if (bCloseStream) {
        try {
          fs.close();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    return uri;
  }


  /**
   * Save a bitmap to specified directory as PNG/JPEG file.
   * @param bitmap A bitmap.
   * @param dir Directory to be saved.
   * @param prefix File name prefix. Default name is prefix yyyyMMddkkmmss.png or prefix yyyyMMddkkmmss.jpg.
   */
  public static Uri saveImage(Context ctx, String dir,  Bitmap bitmap, String prefix, Bitmap.CompressFormat imageType) throws IOException {
    long dateTaken = System.currentTimeMillis();
    String date = DateFormat.format("yyyyMMddkkmmss", dateTaken).toString();
    String strDir = dir;

    // Any format other than JPEG gets a .png name. The name has one-second resolution, so two
    // saves in the same second with the same prefix write the same file.
    String fileName = prefix + date + ".png";
    if (imageType == Bitmap.CompressFormat.JPEG)
      fileName = prefix + date + ".jpg";
    File f = new File(strDir, fileName);
    if (f.exists())
      f.delete();
    return saveImage(ctx, bitmap, strDir, fileName, imageType);
  }

  /**
   * this will just write a byte array to jpg.
   *
   * @param data - jpeg, jfif, exif buffer.
   * @param dirPath Directory to be saved.
   * @param fileName Name of the saved file.
   */
  public static Uri saveByteForJpeg(Context ctx, byte[] data, String dirPath, String fileName) throws IOException{
    // Same checks and error codes as saveImage; the bytes are written unchanged, with no decoding
    // or compression.
    if(!checkSDCard())
    {
      throw new IOException(String.valueOf(ErrorCode.SD_UNMOUNT));
    }

    if(!isAvaiableSpace(10))
    {
      throw new IOException(String.valueOf(ErrorCode.NO_SPACE));
    }

    FileOutputStream fs = null;
    boolean bCloseStream = false;
    Uri uri = null;
    try
    {
      dirPath = dirPath.trim();
      if(!dirPath.endsWith("/"))
        dirPath += "/";
      File saveDir = new File(dirPath);
      if(!saveDir.exists())
      {
        if(!saveDir.mkdirs())
        {
          throw new IOException(String.valueOf(ErrorCode.SD_ERROR));
        }
      }
      File saveFile = new File(dirPath + fileName);
      if (saveFile.exists())
        saveFile.delete();
      saveFile.createNewFile();
      if(!(saveFile.isFile() && saveFile.canWrite() ))
      {
        throw new IOException(String.valueOf(ErrorCode.CANT_WRITE));
      }

      fs = new FileOutputStream(saveFile);
      // Same close guard as in saveImage.
      bCloseStream = true;
      fs.write(data);
      fs.flush();
      fs.close();
      bCloseStream = false;
      uri = Uri.fromFile(saveFile);
    }
    finally {
      if(bCloseStream)
      {
        try
        {
          fs.close();
        }catch(Exception ex)
        {
          ex.printStackTrace();
        }
      }
    }
    return uri;
  }

}
