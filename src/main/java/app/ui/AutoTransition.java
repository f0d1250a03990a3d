/*
 * Fades the scene root from fully transparent to opaque over 300 ms, then calls end so the
 * transition reports that it has finished.
 */
package app.ui;

import android.view.ViewGroup;

/**
 * The default transition: the scene root fades in.
 */
public final class AutoTransition extends Transition {

    @Override
    protected void play(ViewGroup sceneRoot) {
        sceneRoot.setAlpha(0f);
        sceneRoot.animate().alpha(1f).setDuration(300L).withEndAction(new Runnable() {
            @Override
            public void run() {
                end();
            }
        });
    }
}
