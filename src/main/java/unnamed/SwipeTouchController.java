/*
 * Lets a swipe touch handler ask its host which rows may be swiped, how wide and how far offset
 * they are, and what touch state it is in.
 */
package unnamed;

public interface SwipeTouchController
{
	boolean canSwipe(int position, int allowedDirections);
	int getChildOffset(int ofChildrenAtPosition);
	int getChildWidth(int position);
	int getTouchMode();
	float getVelocityScale();
	boolean isSwiping();
}
