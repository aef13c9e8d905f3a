// Stand-in for the showcase-view library's first-run tip: shown as a plain AlertDialog.
package c.a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class f {

    private static final String PREFS = "showcase_prefs";

    public static class a_2 {
        private final Activity activity;
        private CharSequence dismissText = "OK";
        private String title;
        private String text;
        private int delay;
        private String singleUseId;

        public a_2(Activity activity) {
            this.activity = activity;
        }

        // The target view: a dialog does not point at it.
        public a_2 a(View target) {
            return this;
        }

        public a_2 a(CharSequence dismissText) {
            this.dismissText = dismissText;
            return this;
        }

        public a_2 c(String title) {
            this.title = title;
            return this;
        }

        public a_2 b(String text) {
            this.text = text;
            return this;
        }

        public a_2 a(int delayMillis) {
            this.delay = delayMillis;
            return this;
        }

        public a_2 a(String singleUseId) {
            this.singleUseId = singleUseId;
            return this;
        }

        // Look-and-feel options of the original: taken and ignored.
        public a_2 a() {
            return this;
        }

        public a_2 b() {
            return this;
        }

        public a_2 a(boolean option) {
            return this;
        }

        public a_2 b(boolean option) {
            return this;
        }

        public a_2 c(boolean option) {
            return this;
        }

        public a_2 b(int option) {
            return this;
        }

        public void d() {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            }, delay);
        }

        private void show() {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (singleUseId != null && prefs.getBoolean(singleUseId, false)) return;
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(text)
                    .setPositiveButton(dismissText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (singleUseId != null) prefs.edit().putBoolean(singleUseId, true).apply();
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
}
