/*
 * Keeps one shared list of weak references to EffectManager objects, so being registered never
 * keeps a manager alive, and loops drop cleared references as they meet them. addAnimation rejects
 * a manager already present and posts a RegistryUpdateRunnable on the manager's view, which calls
 * reattach on all live managers 100 ms later. startGlobalAnimation masks every live manager and
 * stores its end time and stop runnable as tags on the given view, so a later call can replace
 * them.
 */
package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides a static global registry for effect animations.
 */
class AnimationRegistry
{
	/**
	 * The constructor is private, so this eagerly created object is the only registry.
	 */
	private static final AnimationRegistry instance = new AnimationRegistry();

	public static AnimationRegistry getInstance() {
		return instance;
	}

	/** List contains weak references to EffectManager objects. */
	List<WeakReference<EffectManager>> animations = new ArrayList<>(10);

	private AnimationRegistry() {
	}

	/** Calls resetTarget() on every live manager and drops cleared references. */
	void updateAll() {
		Iterator<WeakReference<EffectManager>> iter = animations.iterator();
		while (iter.hasNext()) {
			EffectManager manager = iter.next().get();
			if (manager == null)
				iter.remove();
			else
				manager.reattach();
		}
	}

	/** Calls recycle(position) on every live manager, iterating over a copy of the list. */
	void dispatchUpdate(int position) {
		for (Iterator<WeakReference<EffectManager>> iter = new ArrayList<>(animations).iterator(); iter.hasNext(); ) {
			EffectManager m = iter.next().get();
			if (m == null)
				iter.remove();
			else
				m.recycle(position);
		}
	}

	/**
	 * Can only extend an animation: a call ending before the end time already tagged on the view
	 * does nothing, and a missing tag counts as -1, so the first call always runs. Example: 500 ms
	 * at t=1000 sets end 1500, and a later 200 ms call at t=1100 (end 1300) is ignored.
	 */
	void startGlobalAnimation(long duration, View v) {
		long endTime = System.currentTimeMillis() + duration;
		Object o = v.getTag(ViewIds.tag_global_animation_end_time);
		long currentEndTime = o instanceof Long ? (Long) o : -1L;
		if (endTime >= currentEndTime) {
			// The previous stop runnable is removed so it cannot end the animation before the new
			// end time.
			o = v.getTag(ViewIds.tag_stop_global_animation_runner);
			if (o instanceof Runnable)
				v.removeCallbacks((Runnable) o);

			for (Iterator<WeakReference<EffectManager>> iter = animations.iterator(); iter.hasNext(); ) {
				EffectManager manager = iter.next().get();
				if (manager == null)
					iter.remove();
				else
					manager.setMasked(true);
			}

			Runnable runnable = new AnimationStopRunnable(this);
			v.setTag(ViewIds.tag_stop_global_animation_runner, runnable);
			v.setTag(ViewIds.tag_global_animation_end_time, endTime);

			v.postDelayed(runnable, duration);
		}
	}

	/**
	 * Compares by identity, not equals; a null argument matches any cleared reference.
	 */
	boolean containsAnimation(EffectManager manager) {
		for (WeakReference<EffectManager> weakRef : animations)
			if (weakRef.get() == manager)
				return true;

		return false;
	}

	boolean addAnimation(EffectManager manager) {
		if (containsAnimation(manager))
			return false;

		animations.add(new WeakReference<>(manager));

		manager.getView().postDelayed(new RegistryUpdateRunnable(this), 100);

		return true;
	}

	/**
	 * Stops at the first match, so cleared references after it wait for a later sweep.
	 */
	boolean removeAnimation(EffectManager manager) {
		for (Iterator<WeakReference<EffectManager>> iter = animations.iterator(); iter.hasNext(); ) {
			EffectManager otherManager = iter.next().get();
			if (otherManager == null)
				iter.remove();
			else if (otherManager == manager) {
				iter.remove();
				return true;
			}
		}

		return false;
	}

	void removeCleared() {
		for (Iterator<WeakReference<EffectManager>> iter = animations.iterator(); iter.hasNext(); ) {
			EffectManager manager = iter.next().get();
			if (manager == null)
				iter.remove();
		}
	}
}
