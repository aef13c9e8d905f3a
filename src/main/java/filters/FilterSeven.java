package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Inverted: alpha - colour, which is 1 - colour on opaque pixels. Rows are the output R, G, B, A over the input R, G, B, A.
public class FilterSeven extends GPUImageColorMatrixFilter {

    public FilterSeven(Context context) {
        super(1.0f, new float[]{
                -1f, 0f, 0f, 1f,
                0f, -1f, 0f, 1f,
                0f, 0f, -1f, 1f,
                0f, 0f, 0f, 1f
        });
    }
}
