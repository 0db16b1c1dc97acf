package jalvozo.parsing;

import com.mongodb.DBObject;

/*
 * Generic game class that is implemented by sport specific game classes
 */
public class Game extends ObjectWithID
{
	//FIELDS//	
	
	public static final String STATUS = "status";
	public static final String STATUS_SCHEDULED = "scheduled";
	public static final String STATUS_ACTIVE = "inprogress";
	public static final String STATUS_CLOSED = "closed";
	/**
	 * This is the field name holding the scheduled start time, used by the EU getGames range
	 * query. It shares its text with STATUS_SCHEDULED.
	 */
	public static final String SCHEDULED = "scheduled";
	
	
	
	
	//CONSTRUCTOR//
	public Game(DBObject dbo) { super(dbo); }
	
	
	//HELPERS//
	
	/*
	 * The game's id as stored in the db object
	 */
	@Override
	public String id(){ return ((String)dbo.get("id")); }
	
	/*
	 * The main game status
	 */
	public String status(){ return ((String)dbo.get(STATUS)); }
	
	@Override
	public String toString(){ return dbo.toString(); }

	/**
	 * These throw NullPointerException if the stored document has no "status" field.
	 */
	public boolean isPregame() {
		if (status().compareTo(STATUS_SCHEDULED) == 0) { return true; } else { return false; }
	}

	public boolean isActive() {
		if (status().compareTo(STATUS_ACTIVE) == 0) { return true; } else { return false; }
	}

	public boolean isClosed() {
		if (status().compareTo(STATUS_CLOSED) == 0) { return true; } else { return false; }
	}

}
