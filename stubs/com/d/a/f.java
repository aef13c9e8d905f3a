// Stand-in for the bundled-ffmpeg loader: uses the ffmpeg found on the PATH instead.
package com.d.a;

import android.content.Context;

import java.io.File;

public class f {

    public static String b(Context context) {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                if (dir.isEmpty()) continue;
                File candidate = new File(dir, "ffmpeg");
                if (candidate.isFile() && candidate.canExecute()) return candidate.getAbsolutePath();
            }
        }
        return "ffmpeg";
    }
}
