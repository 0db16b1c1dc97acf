/*
 * Picks the schedule entries whose next_parse has come and gathers the feed URLs their sports
 * build. Dates are stored and compared as strings from isoDate, in UTC at minute precision, so
 * string order follows time order.
 */
package jalvozo.parsing;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import jalvozo.error.DDError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class Scheduler {
	public static final String TIME_ZONE      = "UTC";
	public static final String TIME_ISO_FORMAT = "yyyy-MM-dd'T'HH:mmZ";
	public static final String TIME_ISO_YEAR = "yyyy";
	
	public Scheduler() {
		init();
	}

	private void init() {
	}

	public ArrayList<Feed> getFeedsToParse() {
		Date now = new Date();
		return getFeedsToParse(now);
	}

	/**
	 * Only collects and logs feeds. Advancing next_parse is done by
	 * ScheduledFeed.updateLastParseDate, so due entries stay due until that runs.
	 */
	public ArrayList<Feed> getFeedsToParse(Date date) {
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		for( ScheduledFeed sf : getScheduledFeeds(date)) {
			feeds.addAll(sf.getFeeds());
		}
		for( Feed f : feeds) {
			DDError.out(f.toString());
		}
		return feeds;
	}

	public static String isoDate(Date date) {
		TimeZone tz = TimeZone.getTimeZone(TIME_ZONE);
		// Creates a new formatter per call, since SimpleDateFormat holds mutable state. Output has
		// the shape yyyy-MM-ddTHH:mm+0000.
		DateFormat df = new SimpleDateFormat(TIME_ISO_FORMAT);
		df.setTimeZone(tz);

		String isoDateStr = df.format(date);
		return isoDateStr;
	}

	public ArrayList<ScheduledFeed> getScheduledFeeds(Date date) {
		ArrayList<ScheduledFeed> list = new ArrayList<ScheduledFeed>();
		DBCollection coll = MongoData.schedule();
		// next_parse <= the given time works as a string comparison because the writers shown
		// store next_parse in this same fixed-width UTC format.
		BasicDBObject range = new BasicDBObject().append("$lte", isoDate(date));
		BasicDBObject after = new BasicDBObject().append( ScheduledFeed.NEXT_PARSE, range);
		DBCursor cursor = coll.find(after);
		DBObject o = null;
		try {
			while(cursor.hasNext()) {
				o = cursor.next();
				list.add(new ScheduledFeed(o));
			}
		} finally {
			cursor.close();
		}

		return list;
	}

	public static ScheduledFeed getScheduledFeed(String sport,String name) {
		return getScheduledFeed(sport,name,true);
	}
	
	/**
	 * Returns the first entry for this sport and name, or null when none exists. In
	 * getHistoricalFeeds that null ends in the catch that reports a disabled sport.
	 */
	public static ScheduledFeed getScheduledFeed(String sport,String name, boolean verbose) {
		DBCollection coll = MongoData.schedule();
		BasicDBObject query = new BasicDBObject().append(ScheduledFeed.SPORT, sport).append(ScheduledFeed.NAME,name);
		DBCursor cursor = coll.find(query);
		DBObject o = null;
		ScheduledFeed sf = null;
		try {
			if( cursor.hasNext()) {
				o = cursor.next();
				sf = new ScheduledFeed(o);
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
		return sf;
	}

	public static void main(String[] args) throws Exception {

	}

}
