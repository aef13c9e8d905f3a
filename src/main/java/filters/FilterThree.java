package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Warm: more red, less blue. Rows are the output R, G, B, A over the input R, G, B, A.
public class FilterThree extends GPUImageColorMatrixFilter {

    public FilterThree(Context context) {
        super(1.0f, new float[]{
                1.2f, 0f, 0f, 0f,
                0f, 1.05f, 0f, 0f,
                0f, 0f, 0.8f, 0f,
                0f, 0f, 0f, 1f
        });
    }
}
