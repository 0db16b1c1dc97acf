/*
 * Reuses another schedule entry's document but reports a different feed name, so sport code builds
 * URLs for that feed.
 */
package jalvozo.parsing;

public class ScheduledFeedCustom extends ScheduledFeed {
	
	private String parentApi="";
	
	public ScheduledFeedCustom(ScheduledFeed scheduledFeed, String parentApiId) {
		super(scheduledFeed.dbo);
		parentApi = parentApiId;
	}
	
	@Override
	public String name() {
		return parentApi;
	};

	public static void main(String[] args) {
		
	}

}
