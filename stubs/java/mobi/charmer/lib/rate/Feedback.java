/*
 * Stand-in for the maker's rate-dialog library (mobi.charmer.lib.rate), written for this project.
 * RateDialog's "Feedback" button calls startFeedback().
 */
package mobi.charmer.lib.rate;

public interface Feedback {
    void startFeedback();
}
