package filters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

// Grey: every channel becomes the luminance. Rows are the output R, G, B, A over the input R, G, B, A.
public class FilterOne extends GPUImageColorMatrixFilter {

    public FilterOne(Context context) {
        super(1.0f, new float[]{
                0.299f, 0.587f, 0.114f, 0f,
                0.299f, 0.587f, 0.114f, 0f,
                0.299f, 0.587f, 0.114f, 0f,
                0f, 0f, 0f, 1f
        });
    }
}
