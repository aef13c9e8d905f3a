package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Vivid: saturation raised to 1.6. Rows are the output R, G, B, A over the input R, G, B, A.
public class FilterThirteen extends GPUImageColorMatrixFilter {

    public FilterThirteen(Context context) {
        super(1.0f, new float[]{
                1.4722f, -0.429f, -0.0432f, 0f,
                -0.1278f, 1.171f, -0.0432f, 0f,
                -0.1278f, -0.429f, 1.5568f, 0f,
                0f, 0f, 0f, 1f
        });
    }
}
