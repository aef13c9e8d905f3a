package dd.slideshow.maker;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application class. The on... screen hooks report screen changes to the ad service,
 * which is a stand-in here (see stubs/), so they do nothing more.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private static boolean musicSelected;
    private static int backgroundColor;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static void setMusicSelected(boolean selected) {
        musicSelected = selected;
    }

    public static boolean isMusicSelected() {
        return musicSelected;
    }

    public static int getBackgroundColor() {
        return backgroundColor;
    }

    public static void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void onScreenClosed(Context context) {
    }

    public void onUserAction(Context context) {
    }

    public void onScreenEvent(Context context) {
    }

    public void onActivityClosed(Context context) {
    }

    public void onScreenExit(Context context) {
    }
}
