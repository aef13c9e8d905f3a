package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// High contrast: 1.5 * colour - 0.25 (the alpha column acts as the offset on opaque pixels). Rows are the output R, G, B, A over the input R, G, B, A.
public class FilterEight extends GPUImageColorMatrixFilter {

    public FilterEight(Context context) {
        super(1.0f, new float[]{
                1.5f, 0f, 0f, -0.25f,
                0f, 1.5f, 0f, -0.25f,
                0f, 0f, 1.5f, -0.25f,
                0f, 0f, 0f, 1f
        });
    }
}
