// Stand-in for GPUImageView (jp.co.cyberagent.android.gpuimage, gpuimage-library): shows the image in a plain ImageView, no OpenGL.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class GPUImageView extends ImageView {

    public GPUImageView(Context context) {
        super(context);
    }

    public void setImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
