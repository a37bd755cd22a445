/*
 * Describes an image file read from XML, holding its required pixel width and height alongside the
 * inherited resource fields, and packs a list of such files into one int array. readImageFile
 * builds the list through the inherited readChildList, with ImageFileDataFactory creating each
 * entry. readAttribute handles sizeX and sizeY, and readAttributes rejects any entry left with a
 * zero dimension.
 */
package com.example.image.region;

import com.util.array.ObjectList;
import com.app.bits.NamedArrays;
import com.core.util.Supplier;
import com.b.e.xmlobject.ResourceNode;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImageFileData extends ResourceNode
{
	private static final String NO_NAMES[] = new String[0];
	 private static final int NO_INTS[] = new int[0];
	 /**
	  * Flag descriptor with no names or values, which the constructor stores in field 1.
	  */
	 private static final NamedArrays FLAGS_DESCRIPTOR = new NamedArrays( "flags", ImageFileData.NO_NAMES, ImageFileData.NO_INTS );
	 private static final Supplier FACTORY = new ImageFileDataFactory();
	 private int width;
	 private int height;
	 
	public ImageFileData()
	{
		this.setFieldCount( 2 );
		this.setValueAt( 1, ImageFileData.FLAGS_DESCRIPTOR );
	}
	 public static ObjectList readImageFile( final XmlPullParser parser ) throws IOException, XmlPullParserException
	    {
	        // Reads the image children of an images element, each created through FACTORY.
	        return readChildList( parser, ImageFileData.FACTORY, "images", "image", null, 8, 10 );
	    }

	    public static int[] toIntArray( final ImageFileData[] images )
	    {
	        // Layout: count, -1, one start offset per image, then for each image its width,
	        // height, word 1, path length and one int per path char. Example: paths "a" and "bc"
	        // need 4 + 5 + 6 = 15 ints, with records at offsets 4 and 9.
	        final int n = images.length;

	        int n2 = n + 2;

	        for( int i = 0; i < n; ++i )
	        {
	            n2 += images[ i ].getPath().length() + 4;
	        }

	        final int[] data = new int[ n2 ];

	        data[ 0 ] = n;
	        data[ 1 ] = -1;

	        // Reset to the first record position and reused as the write cursor.
	        n2 = n + 2;

	        for( int i = 0; i < n; ++i )
	        {
	            final ImageFileData image = images[ i ];

	            data[ i + 2 ] = n2;
	            data[ n2++ ] = image.getWidth();
	            data[ n2++ ] = image.getHeight();
	            data[ n2++ ] = image.getWord( 1 );

	            final String path = image.getPath();
	            final int len = path.length();

	            data[ n2 ] = len;
	            ++n2;

	            for( int j = 0; j < len; ++j )
	            {
	                data[ n2 ] = path.charAt( j );
	                ++n2;
	            }
	        }

	        return data;
	    }

	    @Override
	    public void readAttributes( final XmlPullParser parser, final Object loader ) throws IOException, XmlPullParserException
	    {
	        super.readAttributes( parser, loader );

	        // Checked after all attributes are read, so sizeX and sizeY may appear in any order;
	        // an absent or zero value is rejected.
	        if( width == 0 || height == 0 )
	        {
	            throw new IllegalArgumentException( "XmlDataImageFile.read(): Image dimensions not fully specified for image " + getLocale() );
	        }
	    }

	    @Override
	    protected boolean readAttribute( String attr, String value )
	    {
	        // Inherited attributes take precedence; a non-numeric size throws
	        // NumberFormatException.
	        boolean parsed = super.readAttribute( attr, value );

	        if( !parsed )
	        {
	            if( attr.compareTo( "sizeX" ) == 0 )
	            {
	                setWidth( Integer.parseInt( value ) );
	            }
	            else if( attr.compareTo( "sizeY" ) == 0 )
	            {
	                setHeight( Integer.parseInt( value ) );
	            }
	            else
	            {
	                return parsed;  // Failure to parse, pass it up to the next parser
	            }

	            return true;    // Attribute was successfully parsed
	        }

	        return parsed;
	    }

	    public int getWidth() { return width; }
	    public void setWidth( int value ) { width = value; }
	
	    public void setHeight( int value ) { height = value; }
	
	    public int getHeight(){ return height; }  
}
