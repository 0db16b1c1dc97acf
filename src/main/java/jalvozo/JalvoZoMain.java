/*
 * Holds an inner DOM-tree walker and a MongoDB connection routine. P's constructor starts the walk
 * at depth zero; p_h visits each node in order, computes padding for element nodes and hands their
 * attribute map to p_properties, then recurses into every node's children one level deeper.
 * connectToDB connects to a MongoDB server on the local host, reads one database's collection
 * names and closes the client.
 */
package jalvozo;

import com.mongodb.DB;
import com.mongodb.MongoClient;

import java.net.UnknownHostException;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JalvoZoMain 
{
	public class P
	{
		public P( NodeList nodes )
		{
			p( nodes );
		}
		
		public void p( NodeList nodes )
		{
			p_h( nodes , 0 );
		}
		
		// Walks the node tree, indenting four spaces per level
		public void p_h( NodeList nodes , int depth )
		{
			int len = nodes.getLength();
			for ( int i = 0 ; i < len ; i++ )
			{
				Node node = nodes.item( i );
				if ( node.getNodeType() == Node.ELEMENT_NODE )
				{
					// Attributes get four spaces beyond their element's depth padding: at depth 2
					// the string passed on is 4 + 8 = 12 spaces.
					String padding = pad( depth * 4 );
					p_properties( node.getAttributes() , "    " + padding );
				}
				
				p_h( node.getChildNodes() , depth + 1 );
			}
		}
		
		public void p_properties( NamedNodeMap attributesList, String padding )
		{
			for ( int j = 0; j < attributesList.getLength(); j++ ) 
			{
			}
		}
		
		public String pad( int length )
		{
			if ( length == 0 )
			{
				return "";
			}
			
			StringBuffer outputBuffer = new StringBuffer( length );
			for ( int i = 0; i < length; i++ )
			{
				outputBuffer.append( " " );
			}
	
			return outputBuffer.toString();
		}
	}
	
	public static void main( String[] args )
	{
	}
	
	public static void connectToDB() throws UnknownHostException
	{
		MongoClient mongoClient = new MongoClient("localhost" , 27017 );
		DB db = mongoClient.getDB( "datadentest" );
				
		Set<String> colls = db.getCollectionNames();

		for (String s : colls ) { } 
		mongoClient.close();
	}
	
}
