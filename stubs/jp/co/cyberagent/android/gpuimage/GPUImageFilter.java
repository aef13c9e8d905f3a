// Stand-in for GPUImage's base filter: no filtering of its own, it gives an unchanged copy.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

    // Returns a new bitmap with the filter applied; the source is not changed.
    public Bitmap apply(Bitmap source) {
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        return source.copy(config, true);
    }
}
