package jalvozo.parsing;

import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import jalvozo.Parser;
import jalvozo.error.DDError;
import jalvozo.image.Image;
import jalvozo.image.PlayerImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Abstract class which defines methods for scheduling and parsing data for each of the sports we will cover. The methods
 * should include, but will not be limited to, pulling the current day data and the 
 * 'offline'/historical data. 
 * 
 */

public abstract class Sport
{
	public static final String IMAGES = "images";

	/**
	 * Games that started within this many hours are treated as recent; the value is in hours, not
	 * minutes.
	 */
	public static final Integer GAMES_LAST_X_HOURS = 8; 
	/**
	 * Minutes ahead of a game's start at which its parsing begins.
	 */
	public static final Integer GAMES_PARSE_MIN_EARLY = 6;

	public static final String HISTORICAL_STATS = "historical_stats";

	public static final String IMAGE_PROVIDER = "usat";
	
	/**
	 * Three years of hours with 365-day years: 24 * 365 * 3 = 26280, leap days not counted.
	 */
	public static int HOURS_OF_HISTORY = 24 * 365 * 3; 	//26280

	private Config.Sport sport = null;
	public HashMap<String,String> settings = null;
	public HashMap<String,Integer> intervals = null;

	public Sport(Config.Sport sport, HashMap<String,Integer> intervalSettings)
	{
		this.sport = sport;
		Config.getInstance();
		// Settings are keyed by the lower-case sport name, so a sport with no config entry leaves
		// settings null and every url and api key helper then throws.
		this.settings = (HashMap<String,String>) Config.settings().get(this.name());
		this.intervals = intervalSettings;
	}

	public void init() throws IOException
	{
		if (Parser.GLOBAL_DEBUG)
		{
			DDError.out(String.format("%s season year: %s", this.name(), this.getSeasonYear()));
		}

		// An images_api_key present but empty drops the "images" interval before the schedule is
		// built, so image feeds are never scheduled for that sport.
		if(settings != null && settings.containsKey(SportsData.IMAGES_API_KEY) && settings.get(SportsData.IMAGES_API_KEY).equals(""))
		{
			intervals.remove(IMAGES);
		}
		// gets the full schedule for each sport from which individual games will be scheduled
		init(intervals);
	}

	/**
	 * Initializes the full schedule for this sport with the given intervals.
	 */
	public void init(HashMap<String,Integer> intervals) throws IOException
	{
		ScheduledFeed.initFullSchedule(this.name(), intervals);
	}

	/**
	 * The default db mapping is the name of the sport in lower case.
	 */
	public DB db()
	{
		return MongoData.dataDB(this.name());
	}

	public Config.Sport getSport()
	{
		return this.sport;
	}
	
	public String name()
	{
		return this.sport.toString().toLowerCase();
	}

	public void scheduleIntervals()
	{
		DDError.out(String.format("-- %s INTERVALS -- ", this.name()));
		for(String k : this.intervals.keySet())
		{
			DDError.out( String.format("%-15s --> %s", k,this.intervals.get(k)) );
		}
	}

	public void scheduleActive()
	{
		DBCollection coll = MongoData.schedule();
		DBCursor cursor = coll.find();
		DDError.out("printing scheduleActive results...");
		DBObject o = null;
		try
		{
			while( cursor.hasNext()) 
			{
				// The cursor is closed in finally, so a failed print still releases it.
				o = cursor.next();
				DDError.out(o.toString());
			}
		}
		finally
		{
			cursor.close();
		}
		DDError.out("... done printing scheduleActive results");
		DDError.out("");
	}

	public String baseUrlAccessAndVersion()
	{
		// For example, name "nba" with setting "t3" gives API_BASE_URL + "/nba-t3".
		return String.format("%s/%s-%s",SportsData.API_BASE_URL, this.name(), this.settings.get(SportsData.ACCESS_LEVEL_AND_API_VERSION));
	}

	public String baseUrlImagesAndVersion()
	{
		return String.format("%s/%s-images-%s",SportsData.API_BASE_URL, this.name(), this.settings.get(SportsData.IMAGES_LEVEL_AND_API_VERSION));
	}

	public String baseUrlContentAccessAndVersion()
	{
		return String.format("%s/content-%s-%s",SportsData.API_BASE_URL, this.name(), this.settings.get(SportsData.CONTENT_LEVEL_AND_API_VERSION));
	}

	public String apiKey()
	{
		return String.format("%s=%s",SportsData.API_KEY, this.settings.get(SportsData.API_KEY));
	}

	public String apiKeyImages()
	{
		return String.format("%s=%s",SportsData.API_KEY, this.settings.get(SportsData.IMAGES_API_KEY));
	}

	public String apiKeyContent()
	{
		return String.format("%s=%s",SportsData.API_KEY, this.settings.get(SportsData.CONTENT_API_KEY));
	}

	public abstract ArrayList<Feed> getFeeds(ScheduledFeed scheduledFeed);

	public abstract ArrayList<Feed> getHistoricalFeeds(int hoursOfHistory);

	public ArrayList<Feed> getHistoricalContentFeeds(int numDaysOfHistory)
	{
		ArrayList<Feed> feeds = new ArrayList<Feed>();

		return feeds;
	}

	protected abstract String getSeasonYear();

	public DBCollection getCollection(String table)
	{
		DB db = this.db();
		return db.getCollection(table);
	}
	
	/**
	 * Builds one PlayerImage per document in the collection named by the "asset" setting; an
	 * exception stops reading and returns the images built so far.
	 */
	public ArrayList<PlayerImage> getPlayerImages()
	{
		ArrayList<PlayerImage> list = new ArrayList<PlayerImage>();
		DDError.out(String.format("%s - getPlayerImages() from table[%s]", this.name(), this.settings.get(SportsData.ASSET)));
		DBCollection coll = this.getCollection(this.settings.get(SportsData.ASSET));
		DBCursor cursor = coll.find();
		DBObject o = null;
		PlayerImage pi = null;
		try
		{
			while(cursor.hasNext())
			{
				o = cursor.next();
				pi = new PlayerImage( o );
				list.add(pi);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			cursor.close();
		}
		
		return list;
	}
	
	/**
	 * this will check and download all the images not in the db, one at a time with a short
	 * pause between downloads.
	 * 
	 * @throws IOException
	 */
	public void updateImages() throws IOException
	{
		// The first pass only counts stored images for the status line; the second pass checks
		// existence again before each download.
		ArrayList<PlayerImage> playerImages = this.getPlayerImages();
		System.err.println("size playerImages list: " + Integer.toString(playerImages.size()));
		
		// count the number of images that are already in the db
		int totalImages = 0;
		int imagesAlreadyDownloaded = 0;
		for(PlayerImage pi : playerImages)
		{
			for(PlayerImage.AssetLink asset : pi.links())
			{
				totalImages++;
				Image image = new Image(this.db(), asset.href());

				if( image.exists())
					imagesAlreadyDownloaded++;
			}
		}
		
		int imagesLeftForDownload = totalImages - imagesAlreadyDownloaded;

		// status
		DDError.out(".");
		DDError.out("**********************************************************************");
		DDError.out(String.format("%s of %s images have been downloaded. now getting the remaining %s ...", imagesAlreadyDownloaded, totalImages, imagesLeftForDownload));
		DDError.out("**********************************************************************");
		
		// pause before starting the downloads
		try
		{
			Thread.sleep(5000);
		} catch (InterruptedException e)
		{
			DDError.out("Thread sleep in updateImages() interrupted");
			e.printStackTrace();
		}

		// the counter to see how many images need to be downloaded
		int dneImages = 0;

		// now go through each asset and download it
		for(PlayerImage pi : playerImages)
		{
			for(PlayerImage.AssetLink asset : pi.links())
			{
				// check to see if the asset is already present
				Image image = new Image(this.db(), asset.href());

				// if it doesn't exist in the db, download it
				if( !image.exists() )
				{
					// increment the counter so that we know how many still needed to be pulled down
					dneImages++;

					// a status message so that we can see what was downloaded at the end of the logs
					DDError.out(String.format("GET %s %s", pi.getPlayerId(), asset.href()));

					// build the full url of the image resource so that it can be pulled down
					String downloadUrl = this.playerImageDownloadUrl(asset.href());

					Image i = null;

					// one retry after a short pause if the first download fails
					try
					{
						// A second IOException from the retry is not caught and ends the whole
						// update, so later assets are left for the next run.
						i = new Image(this.db(), downloadUrl, asset.href());
					}
					catch(IOException e)
					{
						try
						{
							Thread.sleep(500);
						}
						catch (InterruptedException ee)
						{
							ee.printStackTrace();
						}

						i = new Image(this.db(), downloadUrl, asset.href());
					}

					// the status so that we can clearly see what was downloaded from the source
					DDError.out(i.toString());
					
					// pause between downloads
					try
					{
						Thread.sleep(500);
					} catch (InterruptedException e)
					{
						DDError.out("Thread sleep in updateImages() interrupted");
						e.printStackTrace();
					}
				}
			}
		}
		
		DDError.out(String.format("%s images need to be downloaded!", Integer.toString(dneImages)));
	}

	public String playerImageDownloadUrl(String href)
	{
		// For example, href "/x.jpg" gives "<images base>/usat/x.jpg?api_key=<images key>"; href
		// must start with "/" because nothing is inserted before it.
		return String.format("%s/%s%s?%s", this.baseUrlImagesAndVersion(), IMAGE_PROVIDER, href, this.apiKeyImages());
	}
    
	protected String todayForFeed()
	{
		return this.todayForFeed("/", false, 0);
	}
	
	protected String yesterdayForFeed()
	{
		return this.todayForFeed("/", false, -1);
	}
	
	protected String todayForFeed(int daysInFuture)
	{
		return this.todayForFeed("/", false, daysInFuture);
	}
    
	protected String todayForFeed(String separator, boolean padZeros, int daysInFuture)
	{
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK offsets roll over into the month and year like DAY_OF_MONTH, so -1 on the
		// 1st of March gives the last day of February.
		c.add(Calendar.DAY_OF_WEEK, daysInFuture);
        if(padZeros)
        	return String.format("%s%s%02d%s%02d", c.get(Calendar.YEAR), separator,
        			c.get(Calendar.MONTH) + 1, separator, c.get(Calendar.DAY_OF_MONTH));
	// Without padding, 5 March 2015 with "/" gives "2015/3/5".
	return String.format("%s%s%s%s%s", c.get(Calendar.YEAR), separator,
			c.get(Calendar.MONTH) + 1, separator, c.get(Calendar.DAY_OF_MONTH));
	}
	
	protected String todayForContent()
    {
		return this.todayForContent(0);
    }
	
	protected String todayForContent(int daysInFuture)
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_WEEK, daysInFuture);
        // Month and day are zero-padded and the year follows, as in 02022015 for 2 February 2015.
        return String.format("%02d%02d%d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.YEAR));
	}

	public static void main(String[] args) throws Exception
	{
	}
}
