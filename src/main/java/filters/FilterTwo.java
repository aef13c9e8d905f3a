package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Sepia. Rows are the output R, G, B, A over the input R, G, B, A.
public class FilterTwo extends GPUImageColorMatrixFilter {

    public FilterTwo(Context context) {
        super(1.0f, new float[]{
                0.393f, 0.769f, 0.189f, 0f,
                0.349f, 0.686f, 0.168f, 0f,
                0.272f, 0.534f, 0.131f, 0f,
                0f, 0f, 0f, 1f
        });
    }
}
