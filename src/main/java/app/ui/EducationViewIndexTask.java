/*
 * A Runnable that shows the page at the stored index on the stored EducationView through
 * EducationView.showPage.
 */
package app.ui;

import com.evleno.login.education.views.EducationView;

public final class EducationViewIndexTask implements Runnable {

    private final EducationView view;
    private final int index;

    public EducationViewIndexTask(EducationView view, int index) {
        this.view = view;
        this.index = index;
    }

    @Override public final void run() {
        EducationView.showPage(view, index);
    }
}
