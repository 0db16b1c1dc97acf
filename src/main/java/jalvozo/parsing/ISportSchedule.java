package jalvozo.parsing;

import java.util.ArrayList;

/*
 * These are the minimal set of methods that each sport needs to implement so that the scheduler can run through them.
 */
public interface ISportSchedule {

	/*
	 * These are the feeds that need to be scheduled
	 */
	public abstract ArrayList<Feed> feeds();

}
