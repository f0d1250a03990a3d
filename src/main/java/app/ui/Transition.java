package app.ui;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * An animated change of a scene root, started by TransitionManager: the first run (start) records
 * the root, the second plays the animation. It can be paused and cancelled, and tells its
 * callbacks when it ends.
 */
public abstract class Transition {
    private final ArrayList<TransitionCallback> callbacks = new ArrayList<>();
    ViewGroup sceneRoot;
    boolean paused;

    public Transition addListener(TransitionCallback callback) {
        callbacks.add(callback);
        return this;
    }

    public void pause(View sceneRoot) {
        paused = true;
        if (this.sceneRoot != null) {
            this.sceneRoot.animate().cancel();
        }
    }

    public void cancel(boolean notify) {
        if (sceneRoot != null) {
            sceneRoot.animate().cancel();
        }
        if (notify) {
            end();
        }
    }

    /**
     * With start true the scene root is only recorded; otherwise the animation is played.
     */
    public void runTransition(ViewGroup sceneRoot, boolean start) {
        this.sceneRoot = sceneRoot;
        if (!start) {
            paused = false;
            play(sceneRoot);
        }
    }

    public void runTransition(ViewGroup sceneRoot) {
        runTransition(sceneRoot, false);
    }

    /**
     * Animates the scene root and calls end() when done.
     */
    protected abstract void play(ViewGroup sceneRoot);

    protected final void end() {
        for (TransitionCallback callback : new ArrayList<>(callbacks)) {
            callback.onTransitionEnded(this);
        }
    }
}
