/*
 * A Runnable that calls EducationView.showLastPage on the view it was built with.
 */
package app.ui;

import com.evleno.login.education.views.EducationView;

public final class EducationViewRefreshTask implements Runnable {

    private final EducationView view;

    public EducationViewRefreshTask(EducationView view) {
        this.view = view;
    }

    @Override public final void run() {
        EducationView.showLastPage(view);
    }
}
