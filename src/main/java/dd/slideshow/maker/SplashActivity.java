/*
 * Shows the splash layout and moves on to MainActivity once storage access is settled. On Android
 * M and later it requests write and read external storage when neither is granted. The result
 * callback then opens MainActivity if both were granted, or shows a toast and closes if not. When
 * no request is needed, onCreate posts the start of MainActivity 4000 ms later on the handler, and
 * onDestroy clears that handler.
 */
package dd.slideshow.maker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class SplashActivity extends AppCompatActivity {
    /**
     * Bound to the main thread's looper; it holds the delayed start so onDestroy can drop it.
     */
    private final Handler handler = new Handler();

    /**
     * Returns true below M or when either permission is already granted. Otherwise it issues the
     * request with code 201 and returns false, leaving the next step to
     * onRequestPermissionsResult.
     */
    public boolean checkStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE}, 201);

            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // When false, nothing is scheduled here; the permission callback starts MainActivity
        // instead, without the 4000 ms wait.
        if(checkStoragePermissions()){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                    MyApplication.getInstance().onUserAction(getApplicationContext());
                }
            }, 4000);
        }
    }

    /**
     * Leaving the splash screen before the delay ends cancels the pending start of the main screen.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 201 matches the request code used in checkStoragePermissions.
            case 201: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        ) {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                    MyApplication.getInstance().onUserAction(getApplicationContext());
                } else {
                    // If either permission is refused, the splash closes after a short notice,
                    // without opening MainActivity.
                    Toast.makeText(this, "Permission not granted.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
        }
    }
}
