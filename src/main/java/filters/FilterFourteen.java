package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Bright: 1.25 * colour + 0.05. Rows are the output R, G, B, A over the input R, G, B, A.
public class FilterFourteen extends GPUImageColorMatrixFilter {

    public FilterFourteen(Context context) {
        super(1.0f, new float[]{
                1.25f, 0f, 0f, 0.05f,
                0f, 1.25f, 0f, 0.05f,
                0f, 0f, 1.25f, 0.05f,
                0f, 0f, 0f, 1f
        });
    }
}
