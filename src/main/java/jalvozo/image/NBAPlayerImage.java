/*
 * Passes its document straight to PlayerImage and adds no behavior of its own.
 */
package jalvozo.image;

import com.mongodb.DBObject;

public class NBAPlayerImage extends PlayerImage
{	
	public NBAPlayerImage( DBObject dbo )
	{
		super( dbo );
	}
	
	public static void main( String[] args )
	{
	}
}
