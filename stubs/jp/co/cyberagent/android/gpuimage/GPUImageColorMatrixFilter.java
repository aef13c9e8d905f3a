// Stand-in for GPUImage's colour matrix filter, drawn on the CPU through a ColorMatrixColorFilter.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GPUImageColorMatrixFilter extends GPUImageFilter {
    private final float intensity;
    private final float[] colorMatrix;

    // colorMatrix: 16 floats, output channel j = sum over i of input_i * colorMatrix[4 * j + i]
    // (channels R, G, B, A); the result is mixed with the original by intensity.
    public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
        this.intensity = intensity;
        this.colorMatrix = colorMatrix.clone();
    }

    @Override
    public Bitmap apply(Bitmap source) {
        float[] cm = new float[20];
        for (int j = 0; j < 4; j++) {
            for (int i = 0; i < 4; i++) {
                cm[5 * j + i] = intensity * colorMatrix[4 * j + i] + (1 - intensity) * (i == j ? 1 : 0);
            }
        }
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(cm)));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
