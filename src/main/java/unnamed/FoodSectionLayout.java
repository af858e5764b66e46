/*
 * Works out section headers for a food list from a bit-flag word and a database cursor. The
 * constructor decodes the flags and loads the section titles, then seeds two mutable SectionState
 * counters. findFavoriteStart binary-searches the cursor for the first row of the favorite group,
 * and findNextNonFavorite walks the cursor forward, spending one unit of nonFavoriteState per
 * header it finds. SectionItem objects return a cursor position plus a link back here so it can be
 * mapped to an adapter position.
 */
package unnamed;

import android.content.res.Resources;
import android.database.Cursor;

import com.bralatia.base.adapters.FoodCursorAdapter;

public class FoodSectionLayout
{
	final int flags;
	public final SectionState favoriteState;
	public final SectionState nonFavoriteState;
	public final boolean hasFavoriteSection;
	public final boolean hasBrandSection;
	public final boolean hasSortSection;
	public final String favoritesTitle;
	public final String nonFavoritesTitle;
	final String favoritesAbbreviation;
	final String nonFavoritesAbbreviation;
	
	public final String brandsTitle;
	public final String nonBrandsTitle;
	public final String brandsAbbreviation;
	public final String nonBrandsAbbreviation;
	final FoodCursorAdapter adapter;
	
	// Maps the sort mode bits to a section type
	public int getSectionType()
	{
		// Masks are tested in order and the first hit wins; for flags 0x140 the 0x40 bit matches
		// 0xc0, so the result is 11 even though 0x100 is also set. Flags with none of bits 0x40 to
		// 0x8000 set give -1.
		if ((flags & 0xc0) != 0)
		{
			return 11;
		}
		else if ((flags & 0x300) != 0)
		{
			return 9;
		}
		else if ((flags & 0xc00) != 0)
		{
			return 10;
		}
		else if ((flags & 0x3000) != 0)
		{
			return 19;
		}
		else if ((flags & 0xc000) != 0)
		{
			return 21;
		}
		else
		{
			return -1;
		}
	}
	
	public boolean isSectionable()
	{
		// 0x5540 is the low bit of each two-bit pair that getSectionType tests, so only that bit
		// of each pair counts here.
		return (flags & 0x5540) != 0;
	}
	
	public boolean isAlphabetical()
	{
		return (flags & 0x10) == 0x10;
	}
	
	public FoodSectionLayout(FoodCursorAdapter a, Resources res, int f)
	{
		adapter = a;
		flags = f;
		
		favoritesTitle = res.getString(ResourceIds.section_favorites);
		nonFavoritesTitle = res.getString(ResourceIds.section_non_favorites);
		favoritesAbbreviation = res.getString(ResourceIds.section_favorites_abbreviation);
		nonFavoritesAbbreviation = res.getString(ResourceIds.section_non_favorites_abbreviation);
		
		brandsTitle = res.getString(ResourceIds.section_brands);
		nonBrandsTitle = res.getString(ResourceIds.section_non_brands);
		brandsAbbreviation = res.getString(ResourceIds.section_brands_abbreviation);
		nonBrandsAbbreviation = res.getString(ResourceIds.section_non_brands_abbreviation);
		
		hasFavoriteSection = (flags & 0x3) != 0;
		hasBrandSection = (flags & 0xc) != 0;
		// 0xffc0 is the union of the five masks in getSectionType.
		hasSortSection = (flags & 0xffc0) != 0;

		// Each state starts with a count of 2 or 0; a count of 0 makes the matching search method
		// return null at once.
		int nonFavState = hasFavoriteSection ? 2 : 0;
		int favState = hasBrandSection ? 2 : 0;
		
		boolean favFlag = false;
		if((flags & 0x1) == 0x1)
		{
			favFlag = true;
		}

		boolean nonFavFlag = false;
		if((flags & 0x4) == 0x4)
		{
			nonFavFlag = true;
		}
		
		// favoriteState's count comes from the brand bits and its flag from bit 0x4, while
		// nonFavoriteState's count comes from the favorite bits and its flag from bit 0x1.
		favoriteState = new SectionState(favState, nonFavFlag);
		nonFavoriteState = new SectionState(nonFavState, favFlag);
	}
	
	public SectionItem createSectionItem(int position)
	{ 
		return new SectionItem(this, position); 
	}
	
	public SectionItem findFavoriteStart(Cursor c)
	{ 
		if (favoriteState.count > 0)
		{
			// Bit 0x8 picks which value of column 13 counts as being below the target group when
			// the search moves up.
			boolean sortReverse = (flags & 0x8) == 0x8;
			final boolean favorFlag = favoriteState.flag;

			// High number
			int high = c.getCount() - 1;
			int highOrig = high - 1;

			// Low number
			int low = 1;

			// Get a position in the middle between the first and the last entry
			int mid = (high + 1) / 2;

			// Example, without bit 0x8, favorFlag false, 10 rows whose column 13 is 1 for rows 0
			// to 6: mid 5 mismatches so low becomes 6 and mid 7; row 7 matches so high becomes 7
			// and mid 6; row 6 mismatches so low and mid become 7 and the loop ends at row 7.
			while (mid < high)
			{
				c.moveToPosition(mid);

				boolean itemState = c.getInt(13) != 0;

				if (itemState == favorFlag)
				{
					// The found entry matches the favor flag
					if (low == mid) // lowest page found and this is an exact match - we won -> break out
					{
						break;
					}
				}
				else
				{
					// If the found entry does not match the favor flag, continue the search
					// above the current position
					if (sortReverse)
					{
						if (!itemState)
						{
							++mid;
							// A move up that reaches highOrig (count minus 2) stops the search
							// there instead of looking further.
							if (mid >= highOrig)
							{
								mid = highOrig;
								break;
							}

							low = mid;
							// Setting mid to high lets the shared step below keep high and
							// recompute mid from the new low.
							mid = high;
						}
					}
					else if (itemState)
					{
						++mid;
						if (mid >= highOrig)
						{
							mid = highOrig;
							break;
						}

						low = mid;
						mid = high;
					}
				}

				high = mid;
				mid = (low + high) / 2;
			}

			// Just to be on the safe side...
			if(c.moveToPosition(mid) && c.getInt(13) == (favorFlag ? 1 : 0))
			{
				return new SectionItem(this, mid); 
			}
		}
		
		return null; 
	}
	
	public SectionItem findNextNonFavorite(Cursor c)
	{ 
		// The cursor must already be on a row; the scan begins at the current row and moves
		// forward.
		if(nonFavoriteState.count > 0)
		{
			boolean noMatchFlag = nonFavoriteState.flag;
			do
			{
				if((c.getInt(12) != 0) == noMatchFlag)
				{
					int pos = c.getPosition();
					// Each hit uses up one count and flips the flag, so the next call looks for
					// the other column 12 value; with a starting count of 2, at most two calls
					// return an item.
					--nonFavoriteState.count;
					nonFavoriteState.flag = !noMatchFlag;
					
					return new SectionItem(this, pos);
				}
			}
			while(c.moveToNext());
		}
		
		return null; 
	}
}
