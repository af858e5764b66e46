/*
 * Deferred trigger that makes the registry reattach every live EffectManager and prune cleared
 * references.
 */
package unnamed;

/** Calls updateAll() on the registry. */
class RegistryUpdateRunnable implements Runnable
{
	final AnimationRegistry registry;

	RegistryUpdateRunnable(AnimationRegistry registry) {
		this.registry = registry;
	}

	@Override
	public void run() {
		registry.updateAll();
	}
}
