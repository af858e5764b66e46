package unnamed;

/**
 * Implemented by views that display visual effects through an EffectManager.
 */
public interface EffectManagerOwner
{
	/**
	 * @return the EffectManager used by this view.
	 */
	EffectManager getEffectManager();
}
