/*
 * A Runnable that calls EducationView.refresh on the view it was built with.
 */
package app.ui;

import com.evleno.login.education.views.EducationView;

public final class EducationViewStartTask implements Runnable {

    private final EducationView view;

    public EducationViewStartTask(EducationView view) {
        this.view = view;
    }

    @Override public final void run() {
        EducationView.refresh(view);
    }
}
