package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Vintage: muted yellowed colours with lifted blacks. Rows are the output R, G, B, A over the input R, G, B, A.
public class FilterTwelve extends GPUImageColorMatrixFilter {

    public FilterTwelve(Context context) {
        super(1.0f, new float[]{
                0.5f, 0.4f, 0.1f, 0.1f,
                0.3f, 0.5f, 0.1f, 0.08f,
                0.2f, 0.3f, 0.3f, 0.05f,
                0f, 0f, 0f, 1f
        });
    }
}
