/*
 * Screen callbacks for showing a titled progress dialog and dismissing it.
 */
package pl.ralmevia.five.screens;

public interface AppView {
	void showProgressDialog(String title);
	void dismissProgressDialog();
}
