package jalvozo.parsing;

/*
 * A lightweight "Feed" that can be parsed -- contains the URL to GET
 * and the scheduled feed it belongs to.
 */
public class Feed
{
	//FIELDS//
	
	private String fullUrlWithKey = null;
	//meta data relating to its scheduled feed
	private ScheduledFeed scheduledFeed = null;
	
	
	//CONSTRUCTOR//
	
	public Feed(ScheduledFeed scheduledFeed, String fullUrlWithKey){
		this.scheduledFeed = scheduledFeed;
		this.fullUrlWithKey = fullUrlWithKey;
	}
	
	
	//HELPERS//
	
	public String getSport(){ return scheduledFeed.sport(); }
	
	public String getName(){ return scheduledFeed.name(); }
	
	public String getUrl(){ return fullUrlWithKey; }
	
	public String getUrlNoApiKey(){
		return getUrlNoApiKey(fullUrlWithKey);
	}
	
	public static String getUrlNoApiKey(String fullUrl){
		// This is the sentinel returned when the URL has no "api_key". Otherwise everything before
		// it is kept, including the trailing "?".
		String urlStr = "couldNotSeparateApiKeyFromUrl";
		if (fullUrl.contains("api_key")){
			String[] arr = fullUrl.split("api_key");
			if (arr.length > 0){ urlStr = arr[0]; }
		}
		return urlStr;
	}
	
	@Override
	public String toString(){
		return String.format("%-12s --> %s", getName(), getUrl());
	}

	public void parsed() {
		// Call this only after a successful parse, because it updates the last-parse date of the
		// owning scheduled feed.
		scheduledFeed.updateLastParseDate();
	}
}
