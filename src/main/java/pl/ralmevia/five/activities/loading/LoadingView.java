/*
 * Callback the loading presenter uses to leave the loading screen.
 */
package pl.ralmevia.five.activities.loading;

public interface LoadingView {
    void goToMainActivity();
}
