package android.support.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class w {
  private static Transition a = new AutoTransition();
  private static ThreadLocal<WeakReference<android.support.v4.util.ArrayMap<ViewGroup, ArrayList<Transition>>>>
      b = new ThreadLocal();
  /**
   * Scene roots waiting for their pre-draw. A root listed here is ignored by a(ViewGroup, Transition) until
   * onPreDraw or detach removes it.
   */
  private static ArrayList<ViewGroup> c = new ArrayList();

  static android.support.v4.util.ArrayMap<ViewGroup, ArrayList<Transition>> a() {
    WeakReference<android.support.v4.util.ArrayMap<ViewGroup, ArrayList<Transition>>> runningTrasitions = b
        .get();

    // Rebuild when nothing was stored yet or when the weak referent has been cleared.
    if (runningTrasitions == null || runningTrasitions.get() == null) {
      final android.support.v4.util.ArrayMap<ViewGroup, ArrayList<Transition>> transitions = new android.support.v4.util.ArrayMap<>();

      runningTrasitions = new WeakReference<>(transitions);
      b.set(runningTrasitions);
    }
    return runningTrasitions.get();
  }

  private static void b(ViewGroup sceneRoot, Transition transition) {
    if (transition != null && sceneRoot != null) {
      final a listener = new a(transition, sceneRoot);

      sceneRoot.addOnAttachStateChangeListener(listener);
      sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
    }
  }

  private static void c(final ViewGroup sceneRoot, final Transition transition) {
    ArrayList<Transition> runningTransitions = a().get(sceneRoot);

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
    // A second call for the same root before its next pre-draw does nothing.
    if (!c.contains(sceneRoot) && android.support.v4.view.ViewCompat.isLaidOut(sceneRoot)) {
      c.add(sceneRoot);
      if (transition == null) {
        // A null transition falls back to the shared static default.
        transition = a;
      }
      final Transition transitionClone = transition.clone();

      // c reads Scene.getCurrentScene(sceneRoot) and calls exit() on it, so it must run before the
      // Scene.setCurrentScene call below.
      c(sceneRoot, transitionClone);
      Scene.setCurrentScene(sceneRoot, null);
      b(sceneRoot, transitionClone);
    }
  }

  private static class a
      implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
    Transition a;
    ViewGroup b;

    a(Transition transition, ViewGroup sceneRoot) {
      this.a = transition;
      this.b = sceneRoot;
    }

    private void a() {
      // Both registrations are removed, so each listener handles at most one pre-draw or detach.
      b.getViewTreeObserver().removeOnPreDrawListener(this);
      b.removeOnAttachStateChangeListener(this);
    }

    public void onViewAttachedToWindow(View v) {
    }

    public void onViewDetachedFromWindow(View v) {
      a();
      // Dropping the root here lets a later a(ViewGroup, Transition) start on it again.
      w.c.remove(b);
      final ArrayList<Transition> runningTransitions = w.a().get(b);
      if (runningTransitions != null && runningTransitions.size() > 0) {
        for (Transition runningTransition : runningTransitions) {
          runningTransition.resume(b);
        }
      }
      a.clearValues(true);
    }

    public boolean onPreDraw() {
      a();
      // This is false when detach already removed the root, and then nothing runs.
      if (w.c.remove(b)) {
        final android.support.v4.util.ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitionsMap =
            w.a();
        ArrayList<Transition> previousTransitions = runningTransitionsMap.get(b);
        ArrayList<Transition> runningTransitions = null;

        if (previousTransitions == null) {
          previousTransitions = new ArrayList<>();
          runningTransitionsMap.put(b, previousTransitions);
        } else if (previousTransitions.size() > 0) {
          // The copy is taken before this.a is added, so the loop below skips the new transition.
          // Removals by the listener do not disturb the loop.
          runningTransitions = new ArrayList<>(previousTransitions);
        }
        previousTransitions.add(this.a);
        this.a.addListener(new TransitionListenerAdapter() {

          public void onTransitionEnd(Transition transition) {
            runningTransitionsMap.get(a.this.b).remove(transition);
          }
        });
        this.a.captureValues(b, false);
        if (runningTransitions != null) {
          for (Transition runningTransition : runningTransitions) {
            runningTransition.resume(b);
          }
        }
        this.a.playTransition(b);
      }
      // Returning true lets the current frame draw.
      return true;
    }
  }
}
