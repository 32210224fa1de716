package android.support.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pelbezo.diary.MainActivity;
import com.pelbezo.diary.R;
import com.pelbezo.diary.StartActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 20: w.a(sceneRoot, transition) begins a delayed transition on a laid-out scene root. */
@RunWith(RobolectricTestRunner.class)
public class wTest {

	@Test
	public void delayedTransitionRunsForRootUntilItEnds() {
		// From the launcher, as AppStart.launch does (it is package-private to the app's package).
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity())
				.setup().get();
		ViewGroup root = main.findViewById(android.R.id.content);
		assertTrue(root.isLaidOut());

		w.a(root, new Fade().setDuration(300));
		w.a(root, new Fade().setDuration(5000));	// before the next pre-draw: ignored
		main.findViewById(R.id.tvDateTitle).setVisibility(View.GONE);
		root.getViewTreeObserver().dispatchOnPreDraw();	// the next pre-draw starts the first transition

		ArrayList<Transition> running = w.getRunningTransitions().get(root);
		assertEquals(1, running.size());
		assertEquals(300, running.get(0).getDuration());

		shadowOf(Looper.getMainLooper()).idle();	// runs the animation frames to the end
		assertTrue(w.getRunningTransitions().get(root).isEmpty());
	}
}
