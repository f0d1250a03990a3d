/*
 * Mutable holder of one scene's state: its activity, container and root views, layout parameters
 * and lifecycle flags. Callers read and write most fields directly.
 */
package app.ui;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Only the listed fields are public. pending, hasOverlay, resumed, finished and started are
 * private and are never read inside this class.
 */
public final class SceneConfig {
    public Activity activity;
    public boolean animate = true;
    public boolean cancelled;
    public ViewGroup container;

    public boolean hidden;
    public int id;
    public boolean keepOnBackStack;
    public SystemBarsController transitionHolder;
    public ViewGroup.LayoutParams layoutParams;
    public ViewGroup overlayContainer;

    private boolean pending;
    public ViewGroup rootView;
    public boolean removed;

    private boolean hasOverlay;
    private boolean resumed;
    private boolean finished;
    private boolean started;
    public boolean visible;
    public int uiFlags;


    {
        // Runs before any constructor body, so each new instance starts with id -1, visible true
        // and the other listed flags false or null. animate stays true from its field initializer,
        // and activity, container, rootView and transitionHolder stay null.
        this.keepOnBackStack = false;
        this.id = -1;
        this.uiFlags = 0;
        this.visible = true;
        this.removed = false;
        this.hasOverlay = false;
        this.resumed = false;
        this.finished = false;
        this.cancelled = false;
        this.hidden = false;
        this.overlayContainer = null;
        this.layoutParams = null;
    }


}
