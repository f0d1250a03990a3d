/*
 * Empty abstract BaseAdapter subclass; subclasses implement BaseAdapter's abstract methods.
 */
package app.ui;

import android.widget.BaseAdapter;

public abstract class SimpleBaseAdapter extends BaseAdapter {
}
