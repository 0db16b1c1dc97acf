package jalvozo.parsing;

/**
 * Factory class to build the correct sports object based on the enum value or simply the string.
 *
 */

public class SportFactory {
	
	/**
	 * Returns the sport whose enum name matches the given string (case-insensitive), or null.
	 * 
	 * @param strValue
	 * @return
	 */
	public static Sport getSportByName(String strValue)
	{
		// Matching is against enum names, so "nba" and "NBA" both select NBA.
		if(strValue != null)
		{
			for(Config.Sport s : Config.Sport.values())
				if(strValue.equalsIgnoreCase(s.toString()))
					return SportFactory.getSportByEnum(s);
			
			return null;
		}
		else
			return null;
	}
	
	public static Sport getSportByEnum(Config.Sport sport)
	{
		switch(sport)
		{
			case NBA:
				return new NBA();
			case MLB:
				return new MLB();
			case NHL:
				return new NHL();
			case NFL:
				return new NFL();
			case PGA:
				return new PGA();
			case NCAAMB:
				return new NCAAMB();
			case NCAAFB:
				return new NCAAFB();
			case NASCAR:
				return new NASCAR();
			case EU:
				return new EU();
			case NA:
				return new NA();
			case WC:
				return new WC();
			case MMA:
				return new MMA();
			case NCAAWB:
				return new NCAAWB();
			// Reached for an enum constant that has no case here; callers get null, just as for an
			// unknown name.
			default:
				return null;
		}
	}
}
