package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Faded: lower contrast, lifted blacks (the alpha column acts as the offset on opaque pixels). Rows are the output R, G, B, A over the input R, G, B, A.
public class FilterSix extends GPUImageColorMatrixFilter {

    public FilterSix(Context context) {
        super(1.0f, new float[]{
                0.7f, 0f, 0f, 0.15f,
                0f, 0.7f, 0f, 0.15f,
                0f, 0f, 0.7f, 0.15f,
                0f, 0f, 0f, 1f
        });
    }
}
