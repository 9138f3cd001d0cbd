// Stand-in for GPUImageToneCurveFilter (jp.co.cyberagent.android.gpuimage, gpuimage-library): Photoshop .acv tone curves on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    private static final String TAG = "GPUImageToneCurveFilter";

    private int[] mRgbCompositeCurve = identityCurve();
    private int[] mRedCurve = identityCurve();
    private int[] mGreenCurve = identityCurve();
    private int[] mBlueCurve = identityCurve();

    public GPUImageToneCurveFilter() {
    }

    /**
     * Reads a Photoshop .acv file: big-endian shorts version, curve count, then per curve a point
     * count and (output, input) pairs in 0..255. Curve 0 is the composite RGB curve, curves 1 to 3
     * (where present) the red, green and blue ones; missing curves stay identity. On a read error
     * every curve is left as identity. The stream is not closed.
     */
    public void setFromCurveFileInputStream(InputStream input) {
        int[] composite = identityCurve();
        int[] red = identityCurve();
        int[] green = identityCurve();
        int[] blue = identityCurve();
        try {
            DataInputStream data = new DataInputStream(input);
            data.readShort(); // version
            int curveCount = data.readShort();
            for (int curve = 0; curve < curveCount; curve++) {
                int pointCount = data.readShort();
                int[][] points = new int[pointCount][2];
                for (int i = 0; i < pointCount; i++) {
                    points[i][1] = data.readShort(); // output
                    points[i][0] = data.readShort(); // input
                }
                int[] table = buildCurve(points);
                switch (curve) {
                    case 0:
                        composite = table;
                        break;
                    case 1:
                        red = table;
                        break;
                    case 2:
                        green = table;
                        break;
                    case 3:
                        blue = table;
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot read tone curve: " + e.getMessage());
            composite = identityCurve();
            red = identityCurve();
            green = identityCurve();
            blue = identityCurve();
        }
        mRgbCompositeCurve = composite;
        mRedCurve = red;
        mGreenCurve = green;
        mBlueCurve = blue;
    }

    /**
     * Each channel goes through its own curve, then through the composite curve.
     */
    @Override
    public Bitmap apply(Bitmap source) {
        int[] redTable = new int[256];
        int[] greenTable = new int[256];
        int[] blueTable = new int[256];
        for (int i = 0; i < 256; i++) {
            redTable[i] = mRgbCompositeCurve[mRedCurve[i]];
            greenTable[i] = mRgbCompositeCurve[mGreenCurve[i]];
            blueTable[i] = mRgbCompositeCurve[mBlueCurve[i]];
        }
        int[] pixels = getPixels(source);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            pixels[i] = (color & 0xff000000)
                    | (redTable[(color >> 16) & 0xff] << 16)
                    | (greenTable[(color >> 8) & 0xff] << 8)
                    | blueTable[color & 0xff];
        }
        return createBitmap(pixels, source.getWidth(), source.getHeight());
    }

    private static int[] identityCurve() {
        int[] curve = new int[256];
        for (int i = 0; i < 256; i++) {
            curve[i] = i;
        }
        return curve;
    }

    /**
     * 256-entry table through the (input, output) points by a natural cubic spline; flat before
     * the first and after the last point, clamped to 0..255. Fewer than two distinct inputs give
     * the identity.
     */
    private static int[] buildCurve(int[][] points) {
        int[][] sorted = points.clone();
        Arrays.sort(sorted, new Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                return a[0] - b[0];
            }
        });
        // one point per input value, the last one read wins
        int count = 0;
        double[] x = new double[sorted.length];
        double[] y = new double[sorted.length];
        for (int[] point : sorted) {
            if (count > 0 && x[count - 1] == point[0]) {
                y[count - 1] = point[1];
            } else {
                x[count] = point[0];
                y[count] = point[1];
                count++;
            }
        }
        if (count < 2) {
            return identityCurve();
        }

        // second derivatives of the natural spline (zero at both ends), tridiagonal solve
        double[] second = new double[count];
        double[] upper = new double[count];
        for (int i = 1; i < count - 1; i++) {
            double left = x[i] - x[i - 1];
            double right = x[i + 1] - x[i];
            double diagonal = 2 * (left + right) - left * upper[i - 1];
            double rhs = 6 * ((y[i + 1] - y[i]) / right - (y[i] - y[i - 1]) / left);
            upper[i] = right / diagonal;
            second[i] = (rhs - left * second[i - 1]) / diagonal;
        }
        for (int i = count - 2; i > 0; i--) {
            second[i] -= upper[i] * second[i + 1];
        }

        int[] curve = new int[256];
        int segment = 0;
        for (int i = 0; i < 256; i++) {
            double value;
            if (i <= x[0]) {
                value = y[0];
            } else if (i >= x[count - 1]) {
                value = y[count - 1];
            } else {
                while (i > x[segment + 1]) {
                    segment++;
                }
                double h = x[segment + 1] - x[segment];
                double a = (x[segment + 1] - i) / h;
                double b = (i - x[segment]) / h;
                value = a * y[segment] + b * y[segment + 1]
                        + ((a * a * a - a) * second[segment] + (b * b * b - b) * second[segment + 1]) * h * h / 6;
            }
            curve[i] = clamp((int) Math.round(value));
        }
        return curve;
    }
}
