/*
 * Runs one feed as a Callable task by constructing a DDParser from the feed's sport, URL and name,
 * logging the elapsed milliseconds. A Mongo interruption is logged and reported through
 * DDError.track under the license key. The task's result is the feed URL.
 */
package jalvozo;

import com.mongodb.MongoInterruptedException;

import jalvozo.error.DDError;
import jalvozo.parsing.DDParser;
import jalvozo.parsing.Feed;

import java.util.Date;
import java.util.concurrent.Callable;

public class Worker implements Callable<String>
{
	private Feed feed = null;
	private String licenseKey = null;
	public Worker( Feed feed, String licenseKey )
	{		
		this.feed = feed;
		this.licenseKey = licenseKey;
	}

	@Override
	public String call() throws Exception
	{		
		try
		{
			Date start = new Date();
			new DDParser( feed.getSport() , feed.getUrl(), feed.getName() );
			Date end = new Date();
			DDError.out( String.format( "[%s] ... %s : done parsing in (%s ms)!" , end , feed.getUrlNoApiKey() , end.getTime() - start.getTime() ) );
		}
		catch( MongoInterruptedException e )
		{
			DDError.out( String.format( "Mongo operation was interrupted (Because of worker timeout) [%s]", feed.getUrlNoApiKey() ) );
			DDError.track( licenseKey , DDError.GA_CATEGORY_ERROR , String.format( "timeout parsing feed [%s]", feed.getUrlNoApiKey() ) );
		}
		
		// Reached only after success or a Mongo interruption; any other exception leaves call()
		// before the feed is marked parsed.
		feed.parsed();
		return feed.getUrl();
	}
}
