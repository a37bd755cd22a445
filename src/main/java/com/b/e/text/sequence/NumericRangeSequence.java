/*
 * Spreads count indices evenly over the integers from first to last and writes each value into the
 * format's %0 marker. valueAt maps an index to a value. toIndex maps a value back through
 * MathUtils.bucketIndex. appendTo does the same formatting in pooled buffers.
 */
package com.b.e.text.sequence;

import com.b.e.numeric.MathUtils;
import com.b.e.text.StringSink;
import com.b.e.text.StringUtils;

public class NumericRangeSequence extends CompositeSequence
{
	private int first;
	private int last;
	private int count;

	public NumericRangeSequence(Sequence base, int min, int max, int count)
	{
		super(base);
		this.first = min;
		this.last = max;
		this.count = count;
	}

	public NumericRangeSequence(String format)
	{
		this(format, 0, 2147483646, Integer.MAX_VALUE);
	}

	public NumericRangeSequence(String format, int min, int max)
	{
		// One element per integer: min 1 and max 10 give a count of 10.
		this(format, min, max, (max - min) + 1);
	}

	public NumericRangeSequence(String format, int min, int max, int count)
	{
		this(new TextSequence(format), min, max, count);
	}

	@Override
	public int size()
	{
		return count;
	}

	@Override
	public String elementAt(int index)
	{
		int value = valueAt(index);
		return formatValue(value);
	}

	@Override
	public void forEach(StringSink sink)
	{
		sink.accept(super.elementAt(0));
		sink.accept("0123456789");
	}

	@Override
	public void appendTo(StringBuffer str, int index)
	{
		StringBuffer format = StringUtils.borrowBuffer();
		StringBuffer item = StringUtils.borrowBuffer();
		try
		{
			format.append(super.elementAt(0));
			item.append(toText(valueAt(index)));
			StringUtils.formatInto(format, item);
			StringUtils.appendBuffer(str, format);
		}
		finally
		{
			// Both borrowed buffers go back together in the finally, so the pool depth stays
			// balanced even if formatting throws.
			StringUtils.releaseBuffers(2);
		}
	}

	public String formatValue(int value)
	{
		return StringUtils.format(super.elementAt(0), toText(value));
	}

	protected String toText(int value)
	{
		return Integer.toString(value);
	}

	public int valueAt(int index)
	{
		// A single element always yields first, which avoids dividing by zero below.
		if (count == 1)
		{
			return first;
		}
		if (count < 65535)
		{
			// With first 0, last 100 and count 5, index 3 gives 0 + 3 * 100 / 4 = 75.
			return (first + index * (last - first) / (count - 1));
		}
		else // we have to be careful with overflow in this case
		{
			// For 65535 or more elements the product is computed as a long, so index times span
			// cannot overflow an int.
			return (int)(first + (index * (long)(last - first)) / (count - 1));
		}
	}

	public int toIndex(int value)
	{
		return MathUtils.bucketIndex(value, first, last, count);
	}
}
