package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Green tint. Rows are the output R, G, B, A over the input R, G, B, A.
public class FilterTen extends GPUImageColorMatrixFilter {

    public FilterTen(Context context) {
        super(1.0f, new float[]{
                0.85f, 0f, 0f, 0f,
                0f, 1.3f, 0f, 0f,
                0f, 0f, 0.85f, 0f,
                0f, 0f, 0f, 1f
        });
    }
}
