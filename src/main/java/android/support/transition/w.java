package android.support.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class w {
  private static u a = new e();
  private static ThreadLocal<WeakReference<android.support.v4.f.a<ViewGroup, ArrayList<u>>>>
      b = new ThreadLocal();
  /**
   * Scene roots waiting for their pre-draw. A root listed here is ignored by a(ViewGroup, u) until
   * onPreDraw or detach removes it.
   */
  private static ArrayList<ViewGroup> c = new ArrayList();

  static android.support.v4.f.a<ViewGroup, ArrayList<u>> a() {
    WeakReference<android.support.v4.f.a<ViewGroup, ArrayList<u>>> runningTrasitions = b
        .get();

    // Rebuild when nothing was stored yet or when the weak referent has been cleared.
    if (runningTrasitions == null || runningTrasitions.get() == null) {
      final android.support.v4.f.a<ViewGroup, ArrayList<u>> transitions = new android.support.v4.f.a<>();

      runningTrasitions = new WeakReference<>(transitions);
      b.set(runningTrasitions);
    }
    return runningTrasitions.get();
  }

  private static void b(ViewGroup sceneRoot, u transition) {
    if (transition != null && sceneRoot != null) {
      final a listener = new a(transition, sceneRoot);

      sceneRoot.addOnAttachStateChangeListener(listener);
      sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
    }
  }

  private static void c(final ViewGroup sceneRoot, final u transition) {
    ArrayList<u> runningTransitions = a().get(sceneRoot);

    if (runningTransitions != null && runningTransitions.size() > 0) {
      for (u runningTransition : runningTransitions) {
        runningTransition.d(sceneRoot);
      }
    }
    if (transition != null) {
      transition.a(sceneRoot, true);
    }
    final t scene = t.a(sceneRoot);

    if (scene != null) {
      scene.a();
    }
  }

  public static void a(final ViewGroup sceneRoot, u transition) {
    // A second call for the same root before its next pre-draw does nothing.
    if (!c.contains(sceneRoot) && android.support.v4.g.q.u(sceneRoot)) {
      c.add(sceneRoot);
      if (transition == null) {
        // A null transition falls back to the shared static default.
        transition = a;
      }
      final u transitionClone = transition.m();

      // c reads t.a(sceneRoot) and calls a() on it, so it must run before the two-argument t.a
      // call below.
      c(sceneRoot, transitionClone);
      t.a(sceneRoot, null);
      b(sceneRoot, transitionClone);
    }
  }

  private static class a
      implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
    u a;
    ViewGroup b;

    a(u transition, ViewGroup sceneRoot) {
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
      // Dropping the root here lets a later a(ViewGroup, u) start on it again.
      w.c.remove(b);
      final ArrayList<u> runningTransitions = w.a().get(b);
      if (runningTransitions != null && runningTransitions.size() > 0) {
        for (u runningTransition : runningTransitions) {
          runningTransition.e(b);
        }
      }
      a.a(true);
    }

    public boolean onPreDraw() {
      a();
      // This is false when detach already removed the root, and then nothing runs.
      if (w.c.remove(b)) {
        final android.support.v4.f.a<ViewGroup, ArrayList<u>> runningTransitionsMap =
            w.a();
        ArrayList<u> previousTransitions = runningTransitionsMap.get(b);
        ArrayList<u> runningTransitions = null;

        if (previousTransitions == null) {
          previousTransitions = new ArrayList<>();
          runningTransitionsMap.put(b, previousTransitions);
        } else if (previousTransitions.size() > 0) {
          // The copy is taken before this.a is added, so the loop below skips the new transition.
          // Removals by the listener do not disturb the loop.
          runningTransitions = new ArrayList<>(previousTransitions);
        }
        previousTransitions.add(this.a);
        this.a.a(new v() {

          public void a(u transition) {
            runningTransitionsMap.get(a.this.b).remove(transition);
          }
        });
        this.a.a(b, false);
        if (runningTransitions != null) {
          for (u runningTransition : runningTransitions) {
            runningTransition.e(b);
          }
        }
        this.a.a(b);
      }
      // Returning true lets the current frame draw.
      return true;
    }
  }
}
