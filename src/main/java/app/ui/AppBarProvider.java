/*
 * Lets a host hand out its AppBarLayout to code needing it.
 */
package app.ui;

import android.support.design.widget.AppBarLayout;

public interface AppBarProvider {

	AppBarLayout getAppBar();

}
