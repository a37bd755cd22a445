/*
 * Describes rectangular regions of image files read from XML and packs them into an int array.
 * readRegions walks a regions element whose children are single region elements or region_block
 * elements, each block cutting one image into an equal grid. Every region gets its list position
 * as its index. Attributes refer to image files by label, and toIntArray stores each region as its
 * image's index plus position and size.
 */
package com.example.image.region;

import com.util.array.ObjectList;
import com.b.e.tag.LocaleLookup;
import com.b.e.xmlobject.XmlDataObject;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImageRegionData extends XmlDataObject
{
	private ImageFileData imageFile;
	private int posX;
	private int posY;
	private int sizeX;
	private int sizeY;
	
	 public ImageRegionData()
	    {
	    }

	    /**
	     * Each attribute first goes to the inherited readAttribute. The rest must be imgLabel,
	     * posX, posY, sizeX or sizeY; anything else throws IllegalArgumentException, and an
	     * imgLabel matching no entry in imageFiles throws IOException.
	     */
	    public ImageRegionData( final XmlPullParser parser, final ImageFileData[] imageFiles ) throws IOException
	    {
	        final int n = parser.getAttributeCount();

	        for( int i = 0; i < n; ++i )
	        {
	            final String attr = parser.getAttributeName( i );
	            final String value = parser.getAttributeValue( i );

	            if( !readAttribute( attr, value ) )
	            {
	                if( attr.compareTo( "imgLabel" ) == 0 )
	                {
	                    final int idx = LocaleLookup.indexOfLocale( imageFiles, value, 0 );

	                    if( idx == -1 )
	                    {
	                        throw new IOException( "createImageRegionData(): Invalid image file label - " + value );
	                    }

	                    setImageFile( imageFiles[ idx ] );
	                }
	                else if( attr.compareTo( "posX" ) == 0 )
	                {
	                    setPosX( Integer.parseInt( value ) );
	                }
	                else if( attr.compareTo( "posY" ) == 0 )
	                {
	                    setPosY( Integer.parseInt( value ) );
	                }
	                else if( attr.compareTo( "sizeX" ) == 0 )
	                {
	                    setSizeX( Integer.parseInt( value ) );
	                }
	                else if( attr.compareTo( "sizeY" ) == 0 )
	                {
	                    setSizeY( Integer.parseInt( value ) );
	                }
	                else
	                {
	                    throw new IllegalArgumentException( "XmlDataImageRegion(): Invalid attribute in XML: " + attr );
	                }
	            }
	        }
	    }

	    public static int[] toIntArray( final ImageRegionData[] regions )
	    {
	        final int n = regions.length;

	        // Two header ints, count and -1, then five ints per region, so three regions need 17
	        // ints. Each region must have an image file.
	        final int[] data = new int[ n * 5 + 2 ];

	        data[ 1 ] = -1;
	        data[ 0 ] = n;

	        int n2 = 2;

	        for( int i = 0; i < n; ++i )
	        {
	            final ImageRegionData region = regions[ i ];

	            data[ n2++ ] = region.getImageFile().getIndex();
	            data[ n2++ ] = region.getPosX();
	            data[ n2++ ] = region.getPosY();
	            data[ n2++ ] = region.getSizeX();
	            data[ n2++ ] = region.getSizeY();
	        }

	        return data;
	    }

	    public static ImageRegionData[] readRegions( final XmlPullParser parser, final ImageFileData[] imageFiles ) throws IOException, XmlPullParserException
	    {
	        final String tAllPages = "regions", tPage = "region_block", tPoly = "region";

	        ObjectList regionList = new ObjectList( 32, 32 );
	        ImageRegionData[] results = null;

	        int type;

	        // Skips to the first start tag, which must be regions.
	        do
	        {
	            type = parser.nextTag();
	        }
	        while( type != XmlPullParser.START_TAG );

	        parser.require( XmlPullParser.START_TAG, null, tAllPages );

	        // Each child is handled from its start tag, and the next tag must then be that child's
	        // end tag, so region and region_block elements must have no child elements.
	        while( parser.nextTag() != XmlPullParser.END_TAG )
	        {
	            final String curTag = parser.getName();

	            if( curTag.compareTo( tPage ) == 0 )
	            {
	                final ImageRegionData[] region = readRegionBlock( parser, imageFiles );

	                for( int i = 0; i < region.length; ++i )
	                {
	                    final ImageRegionData r = region[ i ];
	                    final String label = r.getLocale();

	                    // A label from a block must not repeat one already in the list; the check
	                    // runs before the region is added.
	                    if( LocaleLookup.indexOfLocale( regionList, label, 0 ) != -1 )
	                    {
	                        throw new IllegalArgumentException( "XmlDataImageRegion.createFromXml(): Duplicate label error: " + label );
	                    }

	                    // The index is the region's position in the final array.
	                    r.setIndex( regionList.size() );
	                    regionList.add( r );
	                }
	            }
	            else if( curTag.compareTo( tPoly ) == 0 )
	            {
	                final ImageRegionData newRegion = new ImageRegionData( parser, imageFiles );

	                newRegion.attachTo( regionList );
	                newRegion.setIndex( regionList.size() );
	                regionList.add( newRegion );
	            }
	            else
	            {
	                throw new IllegalArgumentException( "XmlDataImageRegion.loadImageRegionData(): Unknown tag: " + curTag );
	            }

	            parser.nextTag();
	            parser.require( XmlPullParser.END_TAG, null, curTag );
	        }

	        // No regions gives null rather than an empty array.
	        final int n = regionList.size();

	        if( n > 0 )
	        {
	            results = new ImageRegionData[ n ];
	            regionList.copyInto( results );
	        }

	        return results;
	    }

	    private static ImageRegionData[] readRegionBlock( final XmlPullParser parser, final ImageFileData[] imageFiles ) throws IOException
	    {
	        ImageFileData file = null;
	        int nRegsX = 0, nRegsY = 0;
	        String startLabel = null;

	        // Unlike a single region, a block accepts only these four attributes and never calls
	        // readAttribute.
	        final int n = parser.getAttributeCount();

	        for( int i = 0; i < n; ++i )
	        {
	            final String attr = parser.getAttributeName( i );
	            final String value = parser.getAttributeValue( i );

	            if( attr.compareTo( "labelStart" ) == 0 )
	            {
	                startLabel = value;
	            }
	            else if( attr.compareTo( "imgLabel" ) == 0 )
	            {
	                final int imageIdx = LocaleLookup.indexOfLocale( imageFiles, value, 0 );

	                if( imageIdx == -1 )
	                {
	                    throw new IOException( "createImageRegionDataBlock: Invalid image file label - " + value );
	                }

	                file = imageFiles[ imageIdx ];
	            }
	            else if( attr.compareTo( "nRegsX" ) == 0 )
	            {
	                nRegsX = Integer.parseInt( value );
	            }
	            else if( attr.compareTo( "nRegsY" ) == 0 )
	            {
	                nRegsY = Integer.parseInt( value );
	            }
	            else
	            {
	                throw new IllegalArgumentException( "XmlDataImageRegion.createBlockFromXml(): Invalid attribute in XML: " + attr );
	            }
	        }

	        // Cells are cut row by row with integer division, so any remainder stays uncovered.
	        // Example: a 64 by 32 image with nRegsX 4 and nRegsY 2 gives 16 by 16 cells; the cell
	        // at x 1, y 1 is idx 5 at position 16,16, labelled labelBase followed by startIdx + 5.
	        final ImageRegionData[] regionList = new ImageRegionData[ nRegsX * nRegsY ];
	        final String labelBase = XmlDataObject.stripTrailingDigits( startLabel );
	        final int startIdx = parseIndexSuffix( startLabel, labelBase );
	        final int regionWidth = file.getWidth() / nRegsX;
	        final int regionHeight = file.getHeight() / nRegsY;

	        int idx = 0;

	        for( int y = 0; y < nRegsY; ++y )
	        {
	            for( int x = 0; x < nRegsX; ++x, ++idx )
	            {
	                final ImageRegionData newRegion = new ImageRegionData();

	                newRegion.setLanguage( labelBase + (startIdx + idx ) );
	                newRegion.setImageFile( file );
	                newRegion.setPosX( regionWidth * x );
	                newRegion.setPosY( regionHeight * y );
	                newRegion.setSizeX( regionWidth );
	                newRegion.setSizeY( regionHeight );

	                regionList[ idx] = newRegion;
	            }
	        }

	        return regionList;
	    }

	    public void setImageFile( final ImageFileData value )
	    {
	        imageFile = value;
	    }

	    public ImageFileData getImageFile() { return imageFile; }

	    public void setPosX( final int value )
	    {
	        posX = value;
	    }

	    public void setPosY( final int value )
	    {
	        posY = value;
	    }

	    public void setSizeX( final int value )
	    {
	        sizeX = value;
	    }

	    public void setSizeY( final int value )
	    {
	        sizeY = value;
	    }

	    public int getPosX() { return posX; }

	    public int getPosY() { return posY; }

	    public int getSizeX() { return sizeX; }

	    public int getSizeY() { return sizeY; }
}
