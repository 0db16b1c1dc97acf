/*
 * Wraps a MongoDB document describing a player's image assets and reads fields from it. links
 * reads the links__list field as a list, wrapping each entry in an AssetLink that later extracts
 * the href of its nested link object; when the field holds a single object instead, that object is
 * wrapped with link__list as the key to look under.
 */
package jalvozo.image;

import com.mongodb.BasicDBList;
import com.mongodb.DBObject;

import java.util.ArrayList;

public class PlayerImage {
	public static final String PLAYER_ID = "player_id";
	public static final String ASSET = "asset";
	public static final String LINKS = "links__list";
	public static final String LINK__LIST = "link__list";

	public class AssetLink{
		private static final String LINK = "link";
		private static final String HEIGHT = "height";
		private static final String HREF = "href";
		private static final String WIDTH = "width";
		
		private String linkName = null;
		private DBObject dbo = null;
		public AssetLink( DBObject dbo )
		{
			this.dbo = dbo;
			linkName = LINK;
		}
		
		public AssetLink( DBObject dbo , String linkName )
		{
			this.dbo = dbo;
			this.linkName = linkName;
		}
		
		private DBObject link()
		{
			return (DBObject) dbo.get( linkName );
		}
		
		/**
		 * Throws NullPointerException when the document lacks the link key, since link() then
		 * returns null.
		 */
		public String href()
		{
			return (String) link().get( HREF );
		}
		
		public String toString()
		{
			return String.format( "AssetLink: %s" , href() );
		}
	}
	
	private DBObject dbo = null;
	
	public PlayerImage( DBObject dbo )
	{
		this.dbo = dbo;
	}
	
	public String getPlayerId()
	{
		return (String) dbo.get( PLAYER_ID );
	}
	
	public ArrayList<AssetLink> links()
	{
		ArrayList<AssetLink> list = new ArrayList<AssetLink>();
		
		try
		{
			BasicDBList links = (BasicDBList) dbo.get( LINKS );
			
			for ( DBObject linkDbo : links.toArray( new DBObject[0] ) )
			{
				list.add( new AssetLink( linkDbo ) );
			}
			
			return list;
		}
		
		// A single link is stored as an object rather than a list
		catch ( ClassCastException cce )
		{
			System.err.println( "expected single <link> style ..." );
			// The same field is read again as a single object; a value that is neither list nor
			// object makes this cast throw out of links.
			DBObject dx = (DBObject) dbo.get( LINKS );
			System.err.println( "dx: " + dx.toString() );
			
			list.add( new AssetLink( dx , LINK__LIST ) );
		}
		
		return list;
	}
	
	public static void main( String[] args ) 
	{
	}
}
