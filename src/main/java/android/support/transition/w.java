/*
 * Starts a transition that plays at the next pre-draw of a scene root. a(ViewGroup, Transition)
 * does the first half: through prepareSceneChange it captures the root's current values and clears
 * its scene, then it registers a SceneRootListener. The listener's onPreDraw does the second half,
 * capturing end values and playing. The pending-root list and the per-thread map of running
 * transitions are shared by both halves. Transitions already running on a root are paused when a
 * new one begins, and resumed once it starts or the root detaches.
 */
package android.support.transition;

import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class w {
  /**
   * Used when a(ViewGroup, Transition) gets null. Only clones of it are run, so this shared
   * instance is never captured into or played.
   */
  private static Transition defaultTransition = new AutoTransition();
  /**
   * Each thread keeps its own map from scene root to the transitions running on it. The map is
   * held weakly, and getRunningTransitions builds a fresh one when none is left.
   */
  private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>
      runningTransitionsPerThread = new ThreadLocal<>();
  /**
   * Scene roots waiting for their pre-draw. A root listed here is ignored by a(ViewGroup, Transition) until
   * onPreDraw or detach removes it.
   */
  private static ArrayList<ViewGroup> pendingSceneRoots = new ArrayList<>();

  static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
    WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> transitionsReference = runningTransitionsPerThread.get();

    // Covers both the first call on a thread and a map that has already been collected.
    if (transitionsReference == null || transitionsReference.get() == null) {
      final ArrayMap<ViewGroup, ArrayList<Transition>> transitions = new ArrayMap<>();

      transitionsReference = new WeakReference<>(transitions);
      runningTransitionsPerThread.set(transitionsReference);
    }
    return transitionsReference.get();
  }

  /**
   * One listener object handles both callbacks, so whichever comes first, pre-draw or detach,
   * removes both registrations.
   */
  private static void runTransitionOnPreDraw(ViewGroup sceneRoot, Transition transition) {
    if (transition != null && sceneRoot != null) {
      final SceneRootListener listener = new SceneRootListener(transition, sceneRoot);

      sceneRoot.addOnAttachStateChangeListener(listener);
      sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
    }
  }

  /**
   * The transitions paused here are resumed by the listener. The values captured with true are the
   * start side, to be compared with those captured with false in onPreDraw.
   */
  private static void prepareSceneChange(final ViewGroup sceneRoot, final Transition transition) {
    ArrayList<Transition> runningTransitions = getRunningTransitions().get(sceneRoot);

    if (runningTransitions != null && runningTransitions.size() > 0) {
      for (Transition runningTransition : runningTransitions) {
        runningTransition.pause(sceneRoot);
      }
    }
    if (transition != null) {
      transition.captureValues(sceneRoot, true);
    }
    final Scene scene = Scene.getCurrentScene(sceneRoot);

    if (scene != null) {
      scene.exit();
    }
  }

  public static void a(final ViewGroup sceneRoot, Transition transition) {
    // Does nothing for a root already waiting for its pre-draw, so repeated calls before the next
    // frame do not stack. It also does nothing for a root that is not yet laid out.
    if (!pendingSceneRoots.contains(sceneRoot) && ViewCompat.isLaidOut(sceneRoot)) {
      pendingSceneRoots.add(sceneRoot);
      if (transition == null) {
        transition = defaultTransition;
      }
      // Cloning lets one Transition, including the shared default, be passed for several roots
      // without the runs sharing one object.
      final Transition transitionClone = transition.clone();

      // prepareSceneChange reads Scene.getCurrentScene(sceneRoot) and calls exit() on it, so it must
      // run before the Scene.setCurrentScene call below.
      prepareSceneChange(sceneRoot, transitionClone);
      // With the current scene cleared, a later Scene.getCurrentScene on this root finds none.
      Scene.setCurrentScene(sceneRoot, null);
      runTransitionOnPreDraw(sceneRoot, transitionClone);
    }
  }

  private static class SceneRootListener
      implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
    Transition transition;
    ViewGroup sceneRoot;

    SceneRootListener(Transition transition, ViewGroup sceneRoot) {
      this.transition = transition;
      this.sceneRoot = sceneRoot;
    }

    private void removeListeners() {
      sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
      sceneRoot.removeOnAttachStateChangeListener(this);
    }

    public void onViewAttachedToWindow(View v) {
    }

    /**
     * If the root detaches before drawing, the transition never plays: paused transitions resume
     * and its start values are cleared.
     */
    public void onViewDetachedFromWindow(View v) {
      removeListeners();
      // Dropping the root here lets a later a(ViewGroup, Transition) start on it again.
      pendingSceneRoots.remove(sceneRoot);
      final ArrayList<Transition> runningTransitions = getRunningTransitions().get(sceneRoot);
      if (runningTransitions != null && runningTransitions.size() > 0) {
        for (Transition runningTransition : runningTransitions) {
          runningTransition.resume(sceneRoot);
        }
      }
      transition.clearValues(true);
    }

    /**
     * Runs at most once per call to a, because the listeners are removed before anything else.
     */
    public boolean onPreDraw() {
      removeListeners();
      if (pendingSceneRoots.remove(sceneRoot)) {
        final ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitionsMap = getRunningTransitions();
        ArrayList<Transition> previousTransitions = runningTransitionsMap.get(sceneRoot);
        ArrayList<Transition> runningTransitions = null;

        if (previousTransitions == null) {
          previousTransitions = new ArrayList<>();
          runningTransitionsMap.put(sceneRoot, previousTransitions);
        } else if (previousTransitions.size() > 0) {
          // The copy is taken before this.transition is added, so the loop below skips the new transition.
          // Removals by the listener do not disturb the loop.
          runningTransitions = new ArrayList<>(previousTransitions);
        }
        // Listed before playing, so a later a() on this root pauses it in prepareSceneChange.
        previousTransitions.add(this.transition);
        this.transition.addListener(new TransitionListenerAdapter() {

          // Takes the ended transition out of the root's list. This listener holds a strong
          // reference to the map, which keeps the weakly held map alive while it is registered.
          public void onTransitionEnd(Transition transition) {
            runningTransitionsMap.get(sceneRoot).remove(transition);
          }
        });
        // End values come from the layout as it stands at this pre-draw, after the scene change.
        this.transition.captureValues(sceneRoot, false);
        if (runningTransitions != null) {
          for (Transition runningTransition : runningTransitions) {
            runningTransition.resume(sceneRoot);
          }
        }
        this.transition.playTransition(sceneRoot);
      }
      // Returning true lets the current frame draw.
      return true;
    }
  }
}
