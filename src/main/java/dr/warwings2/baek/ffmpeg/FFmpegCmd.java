/*
 * Runs a command array through the native media-handle library on a new background thread. Begin,
 * progress and end are reported to one static listener. Each execute call replaces that listener,
 * so overlapping runs report to whichever was set last. All callbacks arrive off the UI thread.
 */
package dr.warwings2.baek.ffmpeg;

public class FFmpegCmd {

    static {
        // Runs once when the class is first initialized; if the library is missing, an
        // UnsatisfiedLinkError stops the class from loading.
        System.loadLibrary("media-handle");
    }

    public static void execute(final String[] commands, OnHandleListener callback) {
        mOnHandleListener = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mOnHandleListener != null) {
                    mOnHandleListener.onBegin();
                }
                int result = handle(commands);
                if (mOnHandleListener != null) {
                    mOnHandleListener.onEnd(result);
                }
            }
        }).start();
    }

    public static OnHandleListener mOnHandleListener;

    /**
     * Native method
     *
     * @param cmds
     * @return
     */
    static private native int handle(String[] cmds);

    public static void onProgress(int progress) {
        if (mOnHandleListener != null) {
            mOnHandleListener.onProgress(progress);
        }
    }

    public interface OnHandleListener {
        void onBegin();

        /**
         * @param timeMills progress of handle
         */
        void onProgress(int timeMills);

        /**
         * @param ret result of handle
         */
        void onEnd(int ret);
    }
}
