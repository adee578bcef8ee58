package dr.warwings2.baek.common.MyView.numberprogressbar;

/**
 * Interface definition for a callback to be invoked when
 * progressbar's progress value have changed
 */
public interface OnProgressBarListener {

    /**
     * Notification that the progress level has changed.
     *
     * @param current
     * @param max
     */
    void onProgressChange(int current, int max);

}
