// Stand-in for the ffmpeg library's process helpers.
package com.d.a;

public class i {

    // True once the process has ended (a null process counts as ended).
    public static boolean b(Process process) {
        if (process == null) return true;
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    public static void a(Process process) {
        if (process != null) process.destroy();
    }
}
