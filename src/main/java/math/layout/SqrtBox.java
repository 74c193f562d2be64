/*
 * Draws a radical sign over a base box and maps caret indices and x positions to and from it.
 * setBase must be called before applyParams and layout, since both go straight to the base. layout
 * sizes the stroke from the base's height, offsets the base right to make room for the sign, grows
 * the bounds and prepares a stroking paint. draw then traces the sign as one path relative to the
 * base's bounds. The index methods compare against the span's start, mid and end.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;
import editing.IndexRange;

public class SqrtBox extends BoxNode
{
	protected Attributes style;
	protected BoxNode base;
	/**
	 * Its initial value is replaced on every layout.
	 */
	protected float strokeWidth = 2.25f;
	protected float baseHeight;
	protected float indent;
	protected RectF symbolBounds, lineBounds;

	
	public SqrtBox( Attributes atts )
	{
		super( atts );
		style = atts;
	}
	

	public BoxNode getBase()
	{
		return base;
	}


	public void setBase( BoxNode box )
	{
		base = box;
	}


	@Override
	public void applyParams( TextParams parms )
	{
		super.applyParams( parms );
		base.applyParams( parms );
	}


	@Override
	public void layout( LayoutMetrics metrics, BoxNode parent )
	{
		super.layout( metrics, parent );
		base.layout( metrics, this );

		RectF r = base.getBounds();
		baseHeight = r.height();

		// Example: if 1.5 dp is 3 px and the base is 40 high, the stroke is 3 + 0.5 = 3.5.
		strokeWidth = metrics.dpToPixels( 1.5f ) + 0.0125f * baseHeight;

		indent = strokeWidth;

		// Continuing the example, the base starts at 3.5 + 28 = 31.5.
		float x = strokeWidth + 0.7f * baseHeight;
		base.offsetX = x;
		base.offsetY = 0;

		// The right edge grows by 0.85 of the height plus indent, against a base offset of 0.7 of
		// the height plus stroke, which leaves 0.15 of the height past the base.
		bounds = new RectF( r );
		bounds.top -= 3 * strokeWidth;
		bounds.bottom += 1 * strokeWidth;
		bounds.right += 0.85f * baseHeight + indent;
		
		padBounds( metrics, bounds, state.bold );
		// symbolBounds spans the full width but only the base's height. lineBounds covers the sign
		// area left of the base, and getOuterBounds and getRect return these two.
		symbolBounds = new RectF( bounds.left, r.top, bounds.right, r.bottom );
		lineBounds = new RectF( bounds.left, bounds.top, x, bounds.bottom );

		// The paint is copied, so the stroke settings here do not change the metrics paint.
		paint = new Paint( metrics.getPaint() );
		paint.setTextSize( state.maxSize );
		paint.setStrokeWidth( strokeWidth );
		paint.setStrokeJoin( Paint.Join.MITER );
		paint.setStyle( Paint.Style.STROKE );
	}


	@Override
	public void collectNodes( List nodeList )
	{
		// With a span, the base's nodes are enclosed between two null entries; without one,
		// nothing is added.
		if( span != null )
		{
			nodeList.add( null );
			base.collectNodes( nodeList );
			nodeList.add( null );
		}
	}


	@Override
	public void draw( Canvas canvas )
	{
		super.draw( canvas );
		// The stroke color comes from the style's background color.
		paint.setColor( style.background.getArgb() );

		RectF baseBounds = base.getBounds();
		Path path = new Path();

		// radical sign: short tick, down stroke, up stroke and the bar over the base
		path.moveTo( indent, baseBounds.bottom - baseHeight * 0.56f - strokeWidth * 0.5f );
		path.rLineTo( 0.16f * baseHeight, -0.08f * baseHeight );			
		path.rLineTo( 0.30f * baseHeight, 0.60f * baseHeight );			
		path.rLineTo( 0.16f * baseHeight, -0.96f * baseHeight );
		// The bar runs past the base's right edge by 0.16 of the height and ends in a short drop.
		// The moves that follow return to the bar's start.
		path.rLineTo( baseBounds.right + ( 0.16f ) * baseHeight, 0 );
		path.rLineTo( 0, ( 0.09f ) * baseHeight );
		path.rMoveTo( 0, -( 0.09f ) * baseHeight );
		path.rMoveTo( -baseBounds.right - ( 0.16f ) * baseHeight, 0 );

		// From the bar's start, the path moves near the bottom of the down stroke, then retraces
		// the down stroke and the tick in reverse with slightly different offsets.
		path.rMoveTo( -0.156f * baseHeight, 0.936f * baseHeight );
		path.rLineTo( -0.2912f * baseHeight, -0.5822f * baseHeight );
		path.rLineTo( -0.16f * baseHeight, 0.08f * baseHeight );

		canvas.drawPath( path, paint );

		canvas.translate( base.offsetX, base.offsetY );
		base.draw( canvas );
		canvas.translate( -base.offsetX, -base.offsetY );
	}


	@Override
	public Attributes getSource()
	{
		return style;
	}


	@Override
	public float getOffsetAt( int index )
	{
		// Only the low 12 bits are compared. With start 5, mid 6 and end 9: index 9 gives the
		// right edge, 5 the left edge, 6 the base offset, and 7 or 8 give Float.MIN_VALUE.
		index &= 0xfff;
		IndexRange range = span;
		
		if( index >= range.end )
		{
			return bounds.right;
		}
		else if( index <= range.start )
		{
			return bounds.left;
		}
		else if( index <= range.mid )
		{
			return base.offsetX;
		}
		else
		{
			return Float.MIN_VALUE;
		}
	}
	
	
	@Override
	public RectF getRect()
	{
		return lineBounds;
	}

	
	@Override
	public int getPositionAt( float x )
	{
		// Left of half the base offset gives the span start with a high bit set. Right of the base
		// gives the end, with the start shifted left 12 bits and constant high bits ORed in. Over
		// the base it gives -1.
		if( x < base.offsetX / 2 )
		{
			return span.start | 0x1000000;
		}
		else if( x > base.offsetX + base.bounds.right )
		{
			IndexRange range = span;
			return range.end | 0xa000000 | ( range.start << 12 );
		}
		else
		{
			return -1;
		}
	}
	
	
	@Override
	public int getIndexAt( float x )
	{
		// Left of the base's start gives the span's mid; the other two branches return the same
		// values as getPositionAt.
		if( x < base.offsetX )
		{
			return span.mid;
		}
		else if( x > base.offsetX + base.bounds.right )
		{
			IndexRange range = span;
			return range.end | 0xa000000 | ( range.start << 12 );
		}
		else
		{
			return -1;
		}
	}
	
	
	@Override
	public int getEndIndexAt( float x )
	{
		// Left of the base, the base class decides the result.
		if( x < base.offsetX )
		{
			return super.getEndIndexAt( x );
		}
		else if( x > base.offsetX + base.bounds.right )
		{
			IndexRange range = span;
			return range.end | 0xa000000 | ( range.start << 12 );
		}
		else
		{
			return -1;
		}
	}
	
	
	@Override
	public RectF getOuterBounds()
	{
		return symbolBounds;
	}

	
	@Override
	public String toString()
	{
		return "MSqrt [base=" + base + "]";
	}
}
