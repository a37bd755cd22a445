/*
 * Turns anchor and transform names from text into integer codes; matching is exact and
 * case-sensitive, and any unknown name throws IllegalArgumentException carrying the rejected text.
 */
package com.example.image.region;

public class G2DUtil
{
    // Parses an anchor of the form "horizontal,vertical"
    public static int parseAnchor( final String value )
    {
        // The value must contain a comma, because without one indexOf gives -1 and substring
        // throws. Example: "left,top" gives 1 | 8 = 9. Spaces are not trimmed, so "left, top"
        // fails on " top".
        final int commaPos = value.indexOf( ',' );

        final String anchorX = value.substring( 0, commaPos );
        final String anchorY = value.substring( commaPos + 1 );

        int anchor = parseAnchorX( anchorX );
        anchor |= parseAnchorY( anchorY );

        return anchor;
    }

    // Parses a horizontal anchor, one of: left, right, hcenter
    public static int parseAnchorX( final String value )
    {
    	// The horizontal codes 1, 2 and 4 use bits separate from the vertical codes 8 to 64, so
    	// parseAnchor can OR the two.
    	int anchor;

        if( value.compareTo( "left" ) == 0 )
        {
            anchor = 1;
        }
        else if( value.compareTo( "right" ) == 0 )
        {
            anchor = 2;
        }
        else if( value.compareTo( "hcenter" ) == 0 )
        {
            anchor = 4;
        }
        else
        {
            throw new IllegalArgumentException( "XmlG2DUtil.getAnchorXFromString(): " + value );
        }

        return anchor;
    }

    // Parses a vertical anchor, one of: top, bottom, vcenter, baseline
    public static int parseAnchorY( final String value )
    {
    	int anchor;

        if( value.compareTo( "top" ) == 0 )
        {
            anchor = 8;
        }
        else if( value.compareTo( "bottom" ) == 0 )
        {
            anchor = 16;
        }
        else if( value.compareTo( "vcenter" ) == 0 )
        {
            anchor = 32;
        }
        else if( value.compareTo( "baseline" ) == 0 )
        {
            anchor = 64;
        }
        else
        {
            throw new IllegalArgumentException( "XmlG2DUtil.getAnchorYFromString(): " + value );
        }

        return anchor;
    }

    
	// Parses a transform name, one of: none, mirror, mirrorRot90, mirrorRot180,
	// mirrorRot270, flipX, flipY, rot90, rot180, rot270
	public static final int parseTransform( final String value )
	 {
	     // The checks run in order and the first exact match wins; every accepted name yields a
	     // code from 0 to 7.
	     int transform;
	 
	     if( value.compareTo( "flipX" ) == 0 )
	     {
	         transform = 4;
	     }
	     else if( value.compareTo( "flipY" ) == 0 )
	     {
	         transform = 6;
	     }
	     else if( value.compareTo( "rot90" ) == 0 )
	     {
	         transform = 3;
	     }
	     else if( value.compareTo( "rot180" ) == 0 )
	     {
	         transform = 2;
	     }
	     else if( value.compareTo( "rot270" ) == 0 )
	     {
	         transform = 1;
	     }
	     else if( value.compareTo( "mirror" ) == 0 )
	     {
	         transform = 4;
	     }
	     else if( value.compareTo( "mirrorRot90" ) == 0 )
	     {
	         transform = 7;
	     }
	     else if( value.compareTo( "mirrorRot180" ) == 0 )
	     {
	         transform = 6;
	     }
	     else if( value.compareTo( "mirrorRot270" ) == 0 )
	     {
	         transform = 5;
	     }
	     else if( value.compareTo( "none" ) == 0 )
	     {
	         transform = 0;
	     }
	     else
	     {
	         throw new IllegalArgumentException( "XmlG2DUtil.getTransformFromString(): " + value );
	     }
	 
	     return transform;
	 }
}
