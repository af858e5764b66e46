/*
 * Holds a section header's cursor position together with the layout it belongs to.
 */
package unnamed;

import com.bralatia.base.adapters.FoodCursorAdapter;

public class SectionItem
{
	final FoodSectionLayout section;
	
	public final int position;
	
	public int getAdapterPosition()
	{
		// Adds the number of section positions below this one; for sections at 0 and 5, position 7
		// maps to adapter position 9.
		return position + FoodCursorAdapter.getSectionPositions(section.adapter).headSet(position).size();
	}
	
	public SectionItem(FoodSectionLayout s, int p)
	{
		section = s;
		position = p;
	}
}
