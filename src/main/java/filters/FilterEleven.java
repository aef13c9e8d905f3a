package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Blue tint. Rows are the output R, G, B, A over the input R, G, B, A.
public class FilterEleven extends GPUImageColorMatrixFilter {

    public FilterEleven(Context context) {
        super(1.0f, new float[]{
                0.85f, 0f, 0f, 0f,
                0f, 0.9f, 0f, 0f,
                0f, 0f, 1.4f, 0f,
                0f, 0f, 0f, 1f
        });
    }
}
