package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Cool: less red, more blue. Rows are the output R, G, B, A over the input R, G, B, A.
public class FilterFour extends GPUImageColorMatrixFilter {

    public FilterFour(Context context) {
        super(1.0f, new float[]{
                0.8f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f,
                0f, 0f, 1.25f, 0f,
                0f, 0f, 0f, 1f
        });
    }
}
