/*
 * Tracks view transitions per scene root. A shared static list marks roots that have a transition
 * waiting, and a per-thread map lists the transitions running on each root.
 * PendingTransitionListener is registered on a root as both a pre-draw and an attach-state
 * listener. Whichever callback fires first unregisters both. On pre-draw it starts its transition,
 * provided the root is still pending, and pauses the root's earlier transitions. On detach it
 * pauses the running ones and cancels its own. An MD5 hex helper is also nested here.
 */
package app.ui;

import android.support.transition.Scene;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

public final class TransitionManager {

    public static Transition defaultTransition = new AutoTransition();
    /**
     * The map is held only weakly. Once nothing else references it, it can be collected, and
     * getRunningTransitions then hands out a fresh empty map, losing the earlier lists.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> sceneRootCache = new ThreadLocal<>();
    public static ArrayList<ViewGroup> sPendingTransitions = new ArrayList<>();
    private ArrayMap<Scene, Transition> runningTransitions = new ArrayMap<>();
    private ArrayMap<Scene, ArrayMap<Scene, Transition>> runningTransitionsByScene = new ArrayMap<>();

    /**
     * Returns the current thread's map of scene root to running transitions, creating and caching
     * a new one when none exists or the old one was collected.
     */
    public static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> ref = sceneRootCache.get();
        ArrayMap<ViewGroup, ArrayList<Transition>> map = ref != null ? ref.get() : null;
        if (map == null) {
            map = new ArrayMap<>();
            sceneRootCache.set(new WeakReference<>(map));
        }
        return map;
    }

    public static final class PendingTransitionListener
            implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
        ViewGroup sceneRoot;
        private Transition transition;

        public PendingTransitionListener(Transition transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        @Override
        public final void onViewAttachedToWindow(View view) {
        }

        @Override
        public final void onViewDetachedFromWindow(View view) {
            // Both listeners are removed first, so neither callback can run for this root again.
            this.sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            this.sceneRoot.removeOnAttachStateChangeListener(this);
            TransitionManager.sPendingTransitions.remove(this.sceneRoot);
            ArrayList<Transition> remove = TransitionManager.getRunningTransitions().get(this.sceneRoot);
            if (remove != null && remove.size() > 0) {
                Iterator<Transition> iter = remove.iterator();
                while (iter.hasNext()) {
                    iter.next().pause(this.sceneRoot);
                }
            }
            this.transition.cancel(true);
        }

        @Override
        public final boolean onPreDraw() {
            this.sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            this.sceneRoot.removeOnAttachStateChangeListener(this);
            // remove returns false when the root is no longer pending, for example after another
            // listener consumed it. Nothing is started then. Returning true lets the draw go
            // ahead.
            if (!TransitionManager.sPendingTransitions.remove(this.sceneRoot)) {
                return true;
            }
            ArrayMap<ViewGroup, ArrayList<Transition>> sceneRootMap = TransitionManager.getRunningTransitions();
            // Any earlier transitions are copied before this one is added, so the pause loop below
            // touches only those earlier ones.
            ArrayList runningTransitions = sceneRootMap.get(this.sceneRoot);
            ArrayList arrayList2 = null;
            if (runningTransitions == null) {
                runningTransitions = new ArrayList();
                sceneRootMap.put(this.sceneRoot, runningTransitions);
            } else if (runningTransitions.size() > 0) {
                arrayList2 = new ArrayList(runningTransitions);
            }
            runningTransitions.add(this.transition);
            // The end callback takes the transition out of the root's list, keeping the list to
            // transitions still running.
            this.transition.addListener(new TransitionCallback() {
                @Override
                public final void onTransitionEnded(Transition transition) {
                    sceneRootMap.get(PendingTransitionListener.this.sceneRoot).remove(transition);
                }
            });
            this.transition.runTransition(this.sceneRoot, false);
            if (arrayList2 != null) {
                Iterator iter = arrayList2.iterator();
                while (iter.hasNext()) {
                    ((Transition) iter.next()).pause(this.sceneRoot);
                }
            }
            this.transition.runTransition(this.sceneRoot);
            return true;
        }

        public PendingTransitionListener() {
        }

        /**
         * Returns the MD5 digest of the UTF-8 bytes of s as lowercase hex, two characters per
         * byte, 32 in all. If either checked exception is thrown, it logs it and returns an empty
         * string.
         */
        public static String md5Hex(String s) {
            try {
                byte[] bytes = s.getBytes("UTF-8");
                MessageDigest instance = MessageDigest.getInstance("MD5");
                instance.reset();
                instance.update(bytes);
                bytes = instance.digest();
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    // & 255 turns the signed byte into 0–255, so byte -1 becomes 255 and then
                    // "ff". A byte of 10 gives "a", which the next step pads to "0a".
                    s = Integer.toHexString(bytes[i] & 255);
                    if (s.length() == 1) {
                        s = "0".concat(String.valueOf(s));
                    }
                    stringBuffer.append(s);
                }
                return stringBuffer.toString();
            } catch (NoSuchAlgorithmException e) {
                Logger.error("Utils", e.getMessage(), e);
            } catch (UnsupportedEncodingException e) {
                Logger.error("Utils", e.getMessage(), e);
            }
            return "";
        }

    }
}
