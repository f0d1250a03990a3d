/*
 * View contract driven from outside: progress, messages, dialogs, toasts, links, back and finish
 * navigation, and opening login.
 */
package app.ui;

public interface ContentView extends ContextHolder {

  void showProgress();

  void showMessage(final String message);

  void showTitledMessage(final String title, final String message);

  void hideProgress();

  void showDialog(final String title, final String message);

  void openLink(final String url);

  void showToast(final String message);

  void onBackPressed();

  void finishView();

  void openLogin();
}
