/*
 * Wraps one document of the schedule collection, which records per sport and feed name the
 * interval and the last and next parse times. getFeeds resolves the sport through SportFactory and
 * lets it build the URLs. updateLastParseDate then moves next_parse one interval ahead and saves
 * the document. The static helpers either wipe entries or rebuild one sport's entries so they are
 * due at once.
 */
package jalvozo.parsing;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import jalvozo.error.DDError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class ScheduledFeed  {
	public static final String SPORT 		= "sport";
	public static final String NAME 		= "name";
	public static final String LAST_PARSE 	= "last_parse";
	public static final String NEXT_PARSE 	= "next_parse";
	public static final String INTERVAL_SEC = "interval_sec";
	
	protected DBObject dbo = null;
	
	public ScheduledFeed(DBObject dbo) {
		this.dbo = dbo;
	}
	
	public String sport() {
		return (String)dbo.get(SPORT);
	};
	
	public String name() {
		return (String)dbo.get(NAME);
	};
	
	public Integer intervalSeconds() {
		return (Integer)dbo.get(INTERVAL_SEC);
	};
	
	@Override
	public String toString() {
		return  String.format("%s : %s" , sport(), name());
	}
	
	public ArrayList<Feed> getFeeds() {
		Sport s = SportFactory.getSportByName(sport());
		return s.getFeeds(this);
	}
	
	public void updateLastParseDate() {
		Date now = new Date();
		// Multiplying by 1000L keeps the millisecond arithmetic in long. An interval of 28800
		// seconds puts next_parse eight hours after now.
		Date nextParse = new Date(now.getTime() + (intervalSeconds()*1000L) );
		String isoNow = Scheduler.isoDate(now);
		
		dbo.put(LAST_PARSE, isoNow);
		dbo.put(NEXT_PARSE, Scheduler.isoDate(nextParse));
		
		// save writes the whole document back, so every other field held in dbo is stored as well.
		MongoData.schedule().save(dbo);
	}
	
	public static void clearScheduleWithExcludes(ArrayList<String> excludeList) throws IOException {
		DBCollection coll = MongoData.schedule();
		DBCursor cursor = coll.find();
		DBObject o = null;
		ScheduledFeed sf = null;
		try {
			while( cursor.hasNext()) {
				o = cursor.next();
				sf = new ScheduledFeed(o);
				// Entries whose sport is not in excludeList are removed, so an empty list clears
				// the whole schedule.
				if( false == excludeList.contains(sf.sport())) {
					coll.remove(o);
				}
				
			}
		} finally {
			cursor.close();
		}
	}
	
	
	public static void initFullSchedule(String sportName, HashMap<String,Integer> schedule) {
		DBCollection sched = MongoData.schedule();
		DBCursor cursor = sched.find();
		DBObject o = null;
		ScheduledFeed sf = null;
		try {
			while( cursor.hasNext()) {
				o = cursor.next();
				sf = new ScheduledFeed(o);
				// drop the existing entries of this sport
				if( sf.sport().equals(sportName)) {
					sched.remove(o);
				}
			}
		} finally {
			cursor.close();
		}
		
		// ids is reused across iterations, and each pass overwrites its id, as <sport>-<feed>, and
		// its name. It is then passed as the match criteria for the upsert.
		LinkedHashMap<String,Object> ids = new LinkedHashMap<String, Object>();
		ids.put(SPORT,sportName);
		
		Set<String> scheduledFeedsNames = schedule.keySet();
		
		for( String scheduledFeedName : scheduledFeedsNames) {
			
			ids.put("id", String.format("%s-%s",sportName,scheduledFeedName));
			ids.put(NAME, scheduledFeedName);
			
			// Both parse dates start at now, so each new entry is due on the next Scheduler pass.
			BasicDBObject scheduledFeed = new BasicDBObject()
					.append(SPORT,sportName)
					.append(NAME, scheduledFeedName)
					.append(LAST_PARSE, Scheduler.isoDate(new Date()))
					.append(NEXT_PARSE, Scheduler.isoDate(new Date()))
					.append(INTERVAL_SEC, schedule.get(scheduledFeedName));
			
			MongoHelper mh = new MongoHelper(sched);
			
			// A failed upsert is logged, and the loop goes on with the next feed name.
			try {
				mh.update(ids, scheduledFeed, true); // upsert the schedule entry
			} catch(Exception e) {
				DDError.out("scheduledfeed could not be updated -- could not connect to mongo!");
				e.printStackTrace();
			}
		}
	}
	
}
