/*
 * Mutable counter and flag for one section group, changed as its headers are found.
 */
package unnamed;

public class SectionState
{
	public int count;
	public boolean flag;
	
	SectionState(int c, boolean f)
	{
		count = c;
		flag = f;
	}

}
