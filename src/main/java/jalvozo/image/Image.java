/*
 * Stores images in MongoDB GridFS and reads them back by a unique filename. The three-argument
 * constructor downloads the bytes from a URL and saves them as a new GridFS file under that name,
 * while the two-argument constructor only binds to the name. The other methods look the stored
 * file up by that name to test for it, delete it, copy its content into memory or base64 text, or
 * write it to a local path.
 */
package jalvozo.image;

import com.mongodb.DB;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSInputFile;
import com.sun.org.apache.xml.internal.security.utils.Base64;

import jalvozo.parsing.Config;
import jalvozo.parsing.MongoData;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Image {
	public static final String TEST_IMAGE_URL = "http://a.espncdn.com/combiner/i?img=/i/headshots/nba/players/full/1975.png&w=35&h=48&scale=crop&background=0xcccccc&transparent=false";
	public static final String TEST_IMAGE_NAME = "/headshot/89265539-5537-435a-a896-1fed7049cd0c/195.jpg";
	public static final String TEST_IMAGE_OUTPUT_DIR = "/Users/someuser/Desktop/";
	public static final String TEST_IMAGE_OUTPUT_FILENAME = "testImage.bmp";

	private static final int BUFFER_SIZE = 1024;
	
	private DB db = null;
	private GridFS fs = null;
	
	/**
	 * Set only by the downloading constructor, so toString prints null for an image opened by
	 * name.
	 */
	private String url = null;
	private String name = null;
	private byte[] bytes = null;
	
	public Image( DB db , String uniqueName )
	{
		this.name = uniqueName;
		this.db = db;
		fs = new GridFS( db );
	}
	
	public void remove()
	{
		fs.remove( name );
	}
	
	public boolean exists()
	{
		GridFSDBFile out = fs.findOne( name );
		if ( out != null ) 
		{
			return true; 
		} 
		else
		{
			return false;
		}
	}

	// Downloads the image and stores it in GridFS under the unique name
	public Image( DB db , String urlOriginal , String uniqueName ) throws IOException
	{
	  this.url = urlOriginal;
	  this.name = uniqueName;
	  this.db = db;
	  this.fs = new GridFS( db );
	  // The whole image is read into memory first; GridFS allows repeated filenames, so saving
	  // under an existing name adds a second file.
	  GridFSInputFile in = fs.createFile( getImageFromUrl( url ) );
	  
	  in.setFilename( name );
	  in.save();
	}
	
	/**
	 * A missing file makes findOne return null, and the resulting NullPointerException inside the
	 * try is rewrapped, so every failure surfaces as the same generic Exception without its cause.
	 */
	public byte[] bytes() throws Exception
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		GridFSDBFile out = fs.findOne( name );
		
		try
		{
			out.writeTo( stream );
		}
		catch ( Exception e )
		{
			throw new Exception( "fail to get byte array of GridFSDBFile object" );
		}
		
		return stream.toByteArray();
	}
	
	public String base64() throws Exception
	{
		return new String( Base64.encode( bytes() ) );
	}

	@Override
	public String toString()
	{
		String out = null;
	
		// Embeds the full base64 content, so the text grows with the image; any read failure falls
		// back to URL and name alone.
		try
		{
			out = String.format( "%s :::: %s - %s" , base64() , url , name );
		}
		catch ( Exception e )
		{
			out = String.format( "(base64() failed :::: %s - %s" , url , name );
		}
		
		return out;
	}
	
	/**
	 * Copies up to 1024 bytes per read until read returns -1, e.g. a 2500-byte body may arrive as
	 * 1024, 1024 and 452; the stream is closed even when a read fails.
	 */
	public static byte[] getImageFromUrl( String urlStr ) throws IOException
	{
	    URL url = new URL( urlStr );
	    InputStream inputStream = url.openStream();
	    ByteArrayOutputStream output = new ByteArrayOutputStream();
	    byte[] buffer = new byte[BUFFER_SIZE];
	    int n = 0;
	    
	    try
	    {
	        while ( -1 != ( n = inputStream.read( buffer ) ) )
	        {
	            output.write( buffer , 0 , n );
	        }
	    }
	    finally
	    {
	        inputStream.close();
	    }
	    return output.toByteArray();
	}
	
	public void saveFileTo( String outputPath ) throws IOException
	{
	  GridFSDBFile out = fs.findOne( name );
	
	  FileOutputStream outputImage = new FileOutputStream( outputPath );
	  // Throws a NullPointerException when no file with this name exists, after the output file
	  // has already been created; the output file is closed either way.
	  try
	  {
	    out.writeTo( outputImage );
	  }
	  finally
	  {
	    outputImage.close();
	  }
	 }
	
	public static void main( String[] args ) throws Exception
	{
		Config.getInstance();
		
		String id = "/headshot/ef9c3a3d-8c9d-41fc-ba8a-442e13ab02df/65.jpg";
		
		Image image = new Image( MongoData.dataDB( "nba" ) , id  );
		
		System.out.println( image.exists() );
		if ( image.exists() )
		{
			System.err.println( String.format( "%s exists!" , id ) );
		}
		else
		{
			System.err.println( String.format( "%s does not exist!" , id ) );
		}
	}
}
