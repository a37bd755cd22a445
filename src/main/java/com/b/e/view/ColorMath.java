package com.b.e.view;

import com.util.array.PrimitiveArrays;
import com.b.e.numeric.MathUtils;

/**
 * Static helpers for packing, unpacking, converting and blending colours.
 * <p>
 * Pixel formats: 0 = RGB, 1 = ARGB, 2 = RGBA.
 * Channel indices of a packed int colour: 0 = alpha, 1 = red, 2 = green, 3 = blue.
 */
public abstract class ColorMath
{
	/** Channel count per pixel format. */
	static final private byte  [] channelCounts = new byte [] {3,4,4,1,1,2};
	/** Channel bitmasks. */
	static final private int   [] channelMasks  = new int []{0xFF000000,0x00FF0000,0x0000FF00,0x000000FF};
	/** Channel bitshift to shift channel to bottom. */
	static final private int   [] channelShifts = new int []{24,16,8,0};
	
	/** Reusable float buffer */
	static final private float [] scratchFloats = ColorMath.newFloatBuffer(1);
	
	// int color values ---------------------------------------------------------
	
	/**
	 * Blend one color with other.
	 * <p>
	 * Different to typical use of blending method,
	 * this blending will not take alpha value as a blending ratio.
	 * 
	 * @param startColor - first color for blending.
	 * @param endColor - second color for blending.
	 * @param blendRatio - blend ratio
	 * 
	 * @return color whose every channel is interpolated between the input colors.
	 */
	static final public int blendColors(int startColor,int endColor,float blendRatio)
	{
		// Each channel is interpolated on its own. For example, start 0x00 and end 0xFF at ratio
		// 0.5 give 0 + (int)127.5 = 127.
		int result = 0;
		for(int channel=0; channel<4; channel++)
		{
			int start = getChannel(startColor,channel); 
			int end   = getChannel(endColor,channel);
			//
			int interpolated = start + (int)((end - start) * blendRatio);
			// The interpolated value must stay within 0-255, otherwise setChannel lets it spill
			// into the neighbouring channel.
			result = setChannel(result,channel,interpolated);
		}
		return result;
	}
	
	/**
	 * Multiply two colors channel-per-channel.
	 * 
	 * @param colorA
	 * @param colorB
	 * @return computed colour color A * colour B.
	 */
	static final public int multiplyColors(int colorA,int colorB)
	{
		int result = 0;

		for(int channel=0; channel<4; channel++)
		{
			// Divides by 255 so that 255 acts as 1. For example, 255*128/255 = 128 and 128*128/255
			// = 64.
			result = setChannel(result,channel,
			getChannel(colorA, channel) *
			getChannel(colorB, channel)/255
			); 
		}
		
		
		return result;
	}
	
	/**
	 * Multiply every channel of the colour by a factor.
	 * <p>
	 * @param colour
	 * @param factor - 0 - 255
	 * @return color * factor
	 */
	static final public int scaleColor(int colour,int factor)
	{
		// Converts a 0-255 factor to a ratio; 128 becomes about 0.502. Alpha is scaled as well.
		return scaleAlpha(colour,factor/255.0f);
	}
	
	/**
	 * Multiply the colour channels of every pixel by its alpha, in place.
	 */
	static public void premultiplyAlpha(int[] pixels)
	{
		for(int p=0; p<pixels.length; p++)
		{
			int pixel = pixels[p];
			// The mask removes the sign extension that >> carries in from a set top bit.
			int alpha = (pixel >> 24) & 0xff;
			// Example: red 200 with alpha 128 gives 200*128/255 = 100. Alpha itself is kept.
			pixels[p] = packArgb(((pixel >> 16) & 0xff) * alpha / 255, ((pixel >> 8) & 0xff) * alpha / 255, (pixel & 0xff) * alpha / 255, alpha);
		}
	}
	
	// Color format conversions -----------------------------------------------
	
	/**
	 * Create new float buffer for packing colour components of a color format.
	 */
	static final public float[] newFloatBuffer(int channels) 
	{ return new float[channelCountOf(channels)]; }
	
	/** Query channel count for format. */
	static final public int channelCountOf(int channels)
	{  return channelCounts[channels]; }
	
	/**
	 * Create new byte buffer for packing colour components of a color format.
	 */
	static final public byte[] newByteBuffer(int channels) 
	{ return new byte[channelCountOf(channels)]; }
	
	// Color components -------------------------------------------------------
	
	/**
	 * Set channel value
	 * <pre>
	 * e.g. setChannel(0x-- 00 -- --,0xFF) -> 0x-- FF -- --
	 * </pre>
	 */
	static final public int setChannel(final int value,final int channel,final int shift)
	{
		// The shift value is not masked, so callers must pass 0-255. Bits above 8 would overwrite
		// higher channels.
		return (value & ~channelMasks[channel]) | (shift << channelShifts[channel]);
	}
	
	/**
	 * Modify single channel of the color by multiplying it with a value.
	 * <p>
	 * @param pixel to modify
	 * @param channel to modify
	 * @param scale - amount of modifier.
	 * @return pixel with channel multiplied, clamped to 0 - 255.
	 */
	static final public int scaleChannel(int pixel,int channel,float scale)
	{
		// The clamp keeps the channel within 0-255 whatever scale is used. For example, 200 * 2.0
		// gives 255.
		return setChannel(pixel, channel, MathUtils.clampInt((int)(getChannel(pixel,channel)*scale),0,255));
	}
	
	/**
	 * Modify single channel of the color by multiplying it with a value.
	 * <p>
	 * @param pixel to modify
	 * @param channel to modify
	 * @param scale - amount of modifier, 0 - 255.
	 * @return pixel with channel multiplied.
	 */
	static final public int scaleChannelInt(int pixel,int channel,int scale)
	{
		// Not clamped; scale must be 0-255 to keep the result within one byte.
		return setChannel(pixel, channel, getChannel(pixel,channel) * scale/255);
	}
	
	/**
	 * Multiply every channel of the color, alpha included, with a value.
	 * 
	 * @param pixel to modify
	 * @param scale to multiply with
	 * @return color with all channels multiplied
	 */
	static final public int scaleAlpha (int pixel,float scale)
	{
		int result = pixel;
		// multiply each channel.
		for(int channel=0; channel<4; channel++)
		{ result = ColorMath.scaleChannel(result,channel,scale); }
		
		return result;
	}
	
	/**
	 * Pack channel values to single integer with alpha set to maximum value.
	 */
	static final public int packRgb(int red, int green, int blue)
	{
		// Alpha 0xFF means fully opaque.
		return packArgb(red,green,blue,0xFF);
	}

	/**
	 * Pack channel values to single integer.
	 */
	static final public int packArgb(int red, int green, int blue, int alpha)
	{
		// Each component is masked, so values above 255 lose their high bits instead of bleeding
		// into other channels.
		return ((alpha << 24) & 0xFF000000) | ((red << 16) & 0x00FF0000) | ((green << 8) & 0x0000FF00) | (blue & 0x000000FF);
	}
	
	/**
	 * Convert RGBA values in range 0 - 1 to int packed color.
	 */
	static final public int toArgb(float r,float g,float b, float a)
	{
		// Truncates rather than rounds. For example, 0.999 * 255 = 254.7 becomes 254.
		return packArgb((int)(r*255),(int)(g*255),(int)(b*255),(int)(a*255));
	}
	
	/** 
	 * Get one color component of a packed pixel.
	 * @param pixel 	  - combined a,r,g,b into one int.
	 * @param channelIndex - A = 0, R = 1, G = 2, B = 3
	 * @return	 - specified pixel color component.
	 */
	static final public int getChannel(int pixel,int channelIndex)
	{
		int rgba = pixel;
		   // The arithmetic shift sign-extends the alpha channel; the next mask removes those
		   // bits.
		   rgba = rgba >> channelShifts[channelIndex]; // shift channel to bottom
		   rgba = rgba & 0xff                 ;
		
		return rgba;
	}
	
	/**
	 * Compare the alpha channels of two colors.
	 * @param colorA
	 * @param colorB
	 * @return score which can be used determining winner 0,1,2 for a,b,a&b
	 */
	static final public int compareAlphaOf(int colorA, int colorB)
	{
		// The unsigned shift yields alpha as 0-255 without masking.
		int alphaA = colorA>>>24;
		int alphaB = colorB>>>24;
		//
		return compareAlpha(alphaA,alphaB);
	}
	
	/**
	 * We don't need to blend color when other is fully transparent
	 * or when other is fully opaque.
	 * <p>
	 * This method won't compute blended color,
	 * only mark of result.
	 * @param alphaA
	 * @param alphaB
	 * @return 1 if only A is opaque, 0 if only B is opaque, otherwise 2.
	 */
	static final public int compareAlpha(int alphaA, int alphaB)
	{
		// Returns 2 when alphas are equal, including both at 255, or when neither is 255. For
		// example, (255, 100) gives 1 and (100, 255) gives 0.
		int scoreA = 0;
		int scoreB = 0;
		
	    if(alphaA == alphaB) 	{
			scoreA++; scoreB++;
		}
		//
		if(alphaA == 255) { scoreA++; }
		if(alphaB == 255) { scoreB++; }
		
		
		if(scoreA<scoreB)	{ return 0; }// B is opaque
		if(scoreB<scoreA)	{ return 1; }// A is opaque
		//
		return 2;
	}

	/**
	 * Convert int color to floats.
	 * 
	 * @param pixel - packed color
	 * @param mode - pixel format
	 * @param buffer - array for storing results.
	 * @param pointer - start index into buffer.
	 */
	static final public void writeFloatPixel(int pixel, int mode, float[] buffer,int pointer) 
	{
		float norm     = 255; //
		
        // Format 1 (ARGB) writes alpha first and format 2 (RGBA) writes it last. Format 0 writes 3
        // floats with no alpha.
        if(mode == 1)
		{
			buffer[pointer] = getChannel(pixel,0) / norm; pointer = pointer +1;
		}
        //
 		buffer[pointer] = getChannel(pixel,1) / norm; pointer = pointer +1;

		buffer[pointer] = getChannel(pixel,2) / norm; pointer = pointer +1;

		buffer[pointer] = getChannel(pixel,3) / norm; pointer = pointer +1;
 
        if(mode == 2)
		{
			buffer[pointer] = getChannel(pixel,0) / norm; pointer = pointer +1;
		}

	}

    /**
     * Same layout as the packed-int version, taking components already normalised.
     */
    static final public void writeFloatPixel(float a, float r, float g, float b, int mode, float[] buffer,int pointer) 
	{
        if(mode == 1)
		{
			buffer[pointer] = a; pointer = pointer +1;
		}
        //
 		buffer[pointer] = r; pointer = pointer +1;

		buffer[pointer] = g; pointer = pointer +1;

		buffer[pointer] = b; pointer = pointer +1;
        //
        if(mode == 2)
		{
			buffer[pointer] = a; pointer = pointer +1;
		}
	}

    /**
     * Bytes are written in format order; buffer needs channelCountOf(mode) bytes from pointer on.
     */
    static final public void writeBytePixel(int pixel, int mode, byte[] buffer,int pointer) 
	{
        int red    = (pixel >> 16) & 0xff;
	    int green  = (pixel >>  8) & 0xff;
	    int blue   = (pixel      ) & 0xff;
	    int alpha  = (pixel >> 24) & 0xff;
        //
        if(mode == 1)
		{
			buffer[pointer] = (byte)alpha; pointer = pointer +1;
		}
        //
 		buffer[pointer] = (byte)red;   pointer = pointer +1;
		buffer[pointer] = (byte)green; pointer = pointer +1;
		buffer[pointer] = (byte)blue;  pointer = pointer +1;
        //
        if(mode == 2)
		{
			buffer[pointer] = (byte)alpha; pointer = pointer +1;
		}
	}
	
	/**
	 * Convert floats to int color.
	 * 
	 * @param mode - pixel format; RGB gives zero alpha.
	 * @param buffer - array to read from.
	 * @param pointer - next number in buffer.
	 * @return - new int color with information of pixel.
	 */
	static final public int readFloatPixel(int mode, float[] buffer,int pointer) 
	{
		// Reads 4 floats for modes 1 and 2 and 3 for mode 0. Mode 0 yields alpha 0, not opaque.
		int r, g, b, a;
		//
		if (mode == 1) 
		{
			a = (int) (buffer[pointer + 0] * 255);
			r = (int) (buffer[pointer + 1] * 255);
			g = (int) (buffer[pointer + 2] * 255);
			b = (int) (buffer[pointer + 3] * 255);
		} 
		else 
		{
			r = (int) (buffer[pointer + 0] * 255);
			g = (int) (buffer[pointer + 1] * 255);
			b = (int) (buffer[pointer + 2] * 255);
			if(mode == 2) 
			{
				a = (int) (buffer[pointer + 3] * 255);
			}
			else
			{
				a = 0;
			}
		}
		return (ColorMath.packArgb(r,g,b,a));
	}

	/**
	 * Extract pixel byte array in RGBA order.
	 */
	static public byte [] toBytes(int[] colors)
	{
		// Always 4 bytes per pixel in R, G, B, A order, regardless of format.
		int length = colors.length;
		//
		int bias = 0;
		//
		byte [] bytes = new byte[length*4];
		//
		for(int p=0; p<length; p++)
		{
			int color = colors[p];
			//
			bytes[bias+0] = (byte)(color >> 16 & 0xff);
			bytes[bias+1] = (byte)(color >> 8  & 0xff);
			bytes[bias+2] = (byte)(color >> 0  & 0xff);
			bytes[bias+3] = (byte)(color >> 24 & 0xff);
			//
			bias+=4;
		}
		//
		return bytes;
	}

	/**
	 * Output length follows the channel count of the mode; alpha goes first for 1 and last for 2.
	 */
	static public byte[] toBytesFormat(int[] colors, int mode)
	{
		int length = colors.length;
		//
		int bias = 0;
		//
		byte [] bytes = new byte[length*channelCountOf(mode)];
		//
		for(int p=0; p<length; p++)
		{
			int color = colors[p];
			//
			if  (mode==1)
			{ bytes[bias++] = (byte)(color >> 24 & 0xff); }
			//
			bytes[bias++] = (byte)(color >> 16 & 0xff);
			bytes[bias++] = (byte)(color >> 8  & 0xff);
			bytes[bias++] = (byte)(color >> 0 & 0xff);
			//
			if  (mode==2)
			{ bytes[bias++] = (byte)(color >> 24 & 0xff);}
		}
		//
		return bytes;
	}

	static public int[] toInts(byte[] pixels,int mode)
	{
		int channelCount = channelCountOf(mode);
		int pixelCount   = pixels.length / channelCount;
		// Format 0 has no alpha byte, so pixels are made opaque. Format 2 starts at 0 and ORs
		// alpha in below.
		int alpha        = (mode==0? 0xFF000000 : 0);
		int activeByte   = 0;
		int [] result = new int[pixelCount];
		//
		for(int loop=0; loop<pixelCount; loop++)
		{
			if(mode==1)
			{
				// The sign extension of the byte falls off the top after <<24, so no mask is
				// needed.
				alpha = (pixels[activeByte])<<24; activeByte++;
					
			}
			// Byte masks keep signed bytes from setting the high bits.
			result[loop]=alpha
			| (pixels[activeByte] & 0xff) <<16
			| (pixels[activeByte + 1] & 0xff) << 8
			| (pixels[activeByte + 2] & 0xff);
			activeByte += 3;
			//
            if(mode==2)
			{
				result[loop]|= (pixels[activeByte] & 0xFF)<<24; activeByte++;
			}
		}
		//
		return result;
	}
	
	/**
	 * index0 and index1 are pixel indices and are turned into byte offsets by each format's
	 * channel count.
	 */
	static final public void convertPixels(byte[] input, int index0, int src, byte [] output, int index1, int dst, int count)
	{
		// byte positions of the first pixel in input and output.
		int srcPointer = channelCountOf(src) * index0;
		int dstPointer = channelCountOf(dst) * index1;
		//
		int pointer = 0;
		
		// Default alpha is 255 for sources without alpha; format 0 also resets it on every pixel.
		int alpha = (1<<8)-1;
		int red   = 0;
		int green = 0;
		int blue  = 0;
		//
		for(pointer=0; pointer<count; pointer++)
		{
			if(src==1)
			{
				// Bytes are kept signed; the later (byte) casts restore the same bit pattern.
				alpha = input[srcPointer];
				srcPointer++;
			}
				red   = input[srcPointer];
				srcPointer++;
				green = input[srcPointer];
				srcPointer++;
				blue  = input[srcPointer];
				srcPointer++;
			if (src==2)	
			{
				alpha = input[srcPointer];
				srcPointer++;
			}
			else if(src==0)
			{
				alpha = 0xFF;
			}
			
			if(dst==1)
			{
				output[dstPointer] = (byte)alpha;
				dstPointer++;
			}
				output[dstPointer] = (byte)red;
				dstPointer++;
				output[dstPointer] = (byte)green;dstPointer++;
				output[dstPointer] = (byte)blue; dstPointer++;
			if (dst==2)	
			{
				output[dstPointer] = (byte)alpha;
				dstPointer++;
			}	
		}
	}
	
	static final public int compositeColors(int pixelA, int pixelB)
	{
		// Opaque white is the identity for multiplyColors, so the other pixel is returned as it
		// is.
		if(pixelA==0xFFFFFFFF) return pixelB;
		if(pixelB==0xFFFFFFFF) return pixelA;
		return multiplyColors(pixelA, pixelB);
	}
	
	/**
	 * Each target byte is a palette index read as 0-255. mapping holds channelCount bytes per
	 * entry in format order, so entry k starts at k * channelCount.
	 */
	final static public byte[] remapBytes(final byte target[], byte mapping[],int mode)		{
		final int pixelCount   = target.length;
		//
		final int channelCount    = channelCountOf(mode);
		//
		final byte result[] = new byte[pixelCount * channelCountOf(mode)];
		//
		int r=0;
		for (int j = 0; j < pixelCount; j++) 
		{
			int index = (((target[j]) & 0xff) * channelCount);
			if (mode==1) 
			{
				result[r] = mapping[index];
				r++;
				index++;
			}
			result[r] = mapping[index];
			r++;
			index++;
			//
			result[r] = mapping[index];
			r++;
			index++;
			//
			result[r] = mapping[index];
			r++;
			//
			if (mode==2) 
			{
				index++;
				result[r] = mapping[index];
				r++;
			}
		}
		
		return result;
	}   
   
	static public Object convertFormat(Object input,int from,int to)
	{
		// Returns the same array, not a copy, when the formats match.
		if(from==to) return input;
		//
		int dstChannels = channelCountOf(to);
		int srcChannels = channelCountOf(from);
		int pixels      = PrimitiveArrays.lengthOf(input) / srcChannels;
		byte [] buffer = null;
		        // input must be a byte array or this cast throws ClassCastException.
		        buffer = (byte[])input;
		//
		if(srcChannels != dstChannels)
		{// also number of channels changes
			// A new array is needed only when the pixel size changes; otherwise input is converted
			// in place.
			buffer = new byte [pixels*dstChannels];
		}	
		convertPixels((byte[])input,0,from,buffer, 0, to, pixels);
			
		return buffer;
	}
}
