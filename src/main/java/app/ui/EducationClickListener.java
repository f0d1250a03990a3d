/*
 * A click listener that ignores the clicked view and calls EducationView.postRefresh on the
 * EducationView it was built with.
 */
package app.ui;

import android.view.View;

import com.evleno.login.education.views.EducationView;

public final class EducationClickListener implements View.OnClickListener {

    private final EducationView view;

    public EducationClickListener(EducationView view) {
        this.view = view;
    }

    @Override public final void onClick(View v) {
        EducationView.postRefresh(view);
    }
}
