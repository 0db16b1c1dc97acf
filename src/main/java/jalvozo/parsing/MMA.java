/*
 * Builds the MMA data-feed requests. FEEDS maps each feed name to an interval handed to the Sport
 * base class, and getFeeds turns a scheduled feed into request URLs. Events come from schedule
 * documents in the event collection whose scheduled time falls in a window around now. Summary
 * feeds need those events, one URL each, while schedule and profiles feeds need none.
 * getHistoricalFeeds takes the same path for the names in HISTORY_FEEDS over a longer look-back
 * window.
 */
package jalvozo.parsing;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import jalvozo.Parser;
import jalvozo.error.DDError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MMA extends Sport
{
  public static final String EVENT_COLLECTION = "event";
  public static final String FIGHT_COLLECTION = "fight";

  public static final String SCHEDULE = "schedule";
  public static final String SUMMARY  = "summary";
  public static final String PROFILES = "profiles";

  /**
   * Feed names replayed by getHistoricalFeeds; it holds only summary.
   */
  public static ArrayList<String> HISTORY_FEEDS = new ArrayList<>();
  static
  {
    HISTORY_FEEDS.add(SUMMARY);
  }

  /**
   * Keys must match the names getFeeds compares against; values are intervals in seconds passed to
   * Sport.
   */
  public static HashMap<String,Integer> FEEDS;
  static
  {
    FEEDS = new HashMap<>();
    FEEDS.put(SCHEDULE      , 86400); //24 hours
    FEEDS.put(SUMMARY       , 3600); //1 hour
    FEEDS.put(PROFILES      , 86400); //24 hours
  }

  /**
   * Inner class, so each Event belongs to an MMA instance; both status checks return false, so a
   * getGames call with activeOnly true adds no events.
   */
  public class Event extends Game
  {
    public Event(DBObject dbo) { super(dbo); }

    @Override
    public boolean isActive() { return false; }
    @Override
    public boolean isClosed() { return false; }
  }

  public MMA()
  {
    super(Config.Sport.MMA, FEEDS);
  }

  public ArrayList<Event> getGames(Integer lastXHours, boolean activeOnly)
  {
    return getGames(lastXHours, activeOnly, 0);
  }
  /**
   * Window is [now - lastXHours, now) when hoursInFuture is 0, else [now, now + hoursInFuture)
   * with lastXHours ignored; e.g. 6 gives now through six hours ahead. A null hoursInFuture throws
   * on unboxing.
   */
  public ArrayList<Event> getGames(Integer lastXHours, boolean activeOnly, Integer hoursInFuture)
  {
    ArrayList<Event> events = new ArrayList<>();
    DBCollection coll = getCollection(EVENT_COLLECTION);

    Date now = new Date();
    Date start = new Date(now.getTime() - (lastXHours * 60 * 60 * 1000L));
    Date end   = new Date(now.getTime() + (0 * 60 * 60 * 1000L));

    if (hoursInFuture == 0)
    {
      //designed to look in the recent past
      start = new Date(now.getTime() - (lastXHours * 60 * 60 * 1000L));
      end   = new Date(now.getTime() + (0 * 60 * 60 * 1000L));
    }
    else
    {
      //designed to look in the nearby future
      start = new Date(now.getTime());
      end   = new Date(now.getTime() + (hoursInFuture * 60 * 60 * 1000L));
    }

    // Both bounds go through Scheduler.isoDate, so stored scheduled values are compared in that
    // same form; the upper bound is exclusive.
    BasicDBObject range = new BasicDBObject().append("$gte",Scheduler.isoDate(start))
                                             .append("$lt" ,Scheduler.isoDate(end  ));
    // Only documents whose parent_api__id is schedule count as events.
    BasicDBObject scheduled = new BasicDBObject()
                                          .append("parent_api__id", SCHEDULE)
                                          .append("scheduled", range);

    DBCursor cursor = coll.find(scheduled);
    if (Parser.GLOBAL_DEBUG)
    {
      DDError.out(String.format("%s ... %s events in last [%s] hours ... range %s --> %s", name(), cursor.count(), lastXHours, Scheduler.isoDate(start), Scheduler.isoDate(end)));
    }

    DBObject o = null;
    Event e = null;
    try
    {
      while(cursor.hasNext())
      {
        o          = cursor.next();
        e          = new Event(o);

        if (activeOnly)
        {
          if (e.isActive())
          {
            events.add(e);
          }
        }
        else
        {
          events.add(e);
        }
      }
    }
    finally
    {
      cursor.close();
    }
    return events;
  }

  /**
   * Returns every event from the last GAMES_LAST_X_HOURS hours with no status filter, since
   * activeOnly is false.
   */
  public ArrayList<Event> getActiveGames()
  {
    return getGames(GAMES_LAST_X_HOURS, false);
  }

  @Override
  public ArrayList<Feed> getFeeds(ScheduledFeed scheduledFeed)
  {
    return getFeeds(scheduledFeed, getActiveGames());
  }

  /**
   * Feed name is matched exactly; summary yields one URL per event (none for an empty list),
   * schedule and profiles one each, and any other name an empty list.
   */
  public ArrayList<Feed> getFeeds(ScheduledFeed scheduledFeed, ArrayList<Event> events)
  {
    String scheduledFeedName = scheduledFeed.name();
    ArrayList<Feed> feeds        = new ArrayList<>();
    if (scheduledFeedName.compareTo(SCHEDULE) == 0)
    {
      feeds.add(new Feed(scheduledFeed, String.format("%s/schedule.xml?%s", baseUrlAccessAndVersion(), apiKey())));
    }
    else if (scheduledFeedName.compareTo(SUMMARY) == 0)
    {
      for (Event g: events)
      {
        feeds.add(new Feed(scheduledFeed, String.format("%s/events/%s/summary.xml?%s", baseUrlAccessAndVersion(), g.id(), apiKey())));
      }
    }
    else if (scheduledFeedName.compareTo(PROFILES) == 0)
    {
      feeds.add(new Feed(scheduledFeed, String.format("%s/profiles.xml?%s", baseUrlAccessAndVersion(), apiKey())));
    }
    else
    {
      if (Parser.GLOBAL_DEBUG) { DDError.out(String.format("%s ... %-15s --> unimplemented scheduled feed!", name(), scheduledFeedName)); }
    }
    return feeds;
  }

  @Override
  public ArrayList<Feed> getHistoricalFeeds(int numDaysOfHistory)
  {
    ArrayList<Feed> feeds = new ArrayList<>();

    ArrayList<Event> events = null;
    // Zero selects the HOURS_OF_HISTORY window; otherwise days become hours, e.g. 3 days looks
    // back 72 hours.
    if (numDaysOfHistory == 0)
    {
      events = getGames(HOURS_OF_HISTORY, false);
    }
    else
    {
      events = getGames((numDaysOfHistory * 24), false);
    }

    for (String feedName: HISTORY_FEEDS)
    {
      ScheduledFeed scheduledFeed   = null;
      ScheduledFeedCustom  sfc      = null;
      // If a history feed cannot be looked up, the feeds gathered so far are returned and later
      // names are skipped.
      try
      {
        scheduledFeed = Scheduler.getScheduledFeed(name(),feedName);
        sfc = new ScheduledFeedCustom(scheduledFeed, feedName);
      }
      catch (Exception e)
      {
        DDError.out(String.format("Error - Could not parse historical feeds!"));
        DDError.out(String.format("Is this sport (%s) enabled via your JalvoZo settings ???", name()));
        return feeds;
      }
      // Events are fetched once above and reused for every history feed.
      feeds.addAll(getFeeds(sfc, events));
    }
    System.err.println(String.format("%s feeds in parseScheduledFeed()", feeds.size()));
    return feeds;
  }

  @Override
  protected String getSeasonYear()
  {
    return null;
  }

  public static void main(String[] args) {        }
}
