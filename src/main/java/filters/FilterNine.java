package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Red boost. Rows are the output R, G, B, A over the input R, G, B, A.
public class FilterNine extends GPUImageColorMatrixFilter {

    public FilterNine(Context context) {
        super(1.0f, new float[]{
                1.5f, 0f, 0f, 0f,
                0f, 0.9f, 0f, 0f,
                0f, 0f, 0.9f, 0f,
                0f, 0f, 0f, 1f
        });
    }
}
