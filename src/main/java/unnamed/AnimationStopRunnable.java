/*
 * Walks the registry's weakly held effect managers, turning masking off on each live one and
 * dropping references whose manager has already been garbage-collected.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * Calls setMaskEnabled(false) on every registered manager when the global animation ends.
 */
class AnimationStopRunnable implements Runnable
{
	final AnimationRegistry registry;

	AnimationStopRunnable(AnimationRegistry registry) {
		this.registry = registry;
	}

	@Override
	public void run() {
		for (Iterator<WeakReference<EffectManager>> iter = registry.animations.iterator(); iter.hasNext(); ) {
			EffectManager manager = iter.next().get();
			// A null referent means the manager was collected, so the entry is pruned through the
			// iterator so the loop can continue.
			if (manager == null)
				iter.remove();
			else
				manager.setMasked(false);
		}
	}
}
