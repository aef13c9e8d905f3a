// Stand-in for GPUImage: OpenGL does not run here, so the filters are applied on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public class GPUImage {
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    public interface ResponseListener<T> {
        void response(T item);
    }

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    // A new bitmap; the image set with setImage is left untouched.
    public Bitmap getBitmapWithFilterApplied() {
        return filter.apply(image);
    }

    // One response per filter, in list order, on the calling thread.
    public static void getBitmapForMultipleFilters(Bitmap bitmap, List<GPUImageFilter> filters,
                                                   ResponseListener<Bitmap> listener) {
        for (GPUImageFilter filter : filters) {
            listener.response(filter.apply(bitmap));
        }
    }
}
