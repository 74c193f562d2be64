/*
 * Wraps a group of rows in a box. The group gets its background and border from the options, and
 * its bounds decide this box's size and vertical placement. layout measures the group, a second
 * time if the height changed, then lays it out and arranges its columns. It records where the
 * group should be drawn, and draw translates by exactly that offset and back. Subclasses use
 * stack, verticalOffset and ascent after calling this layout.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * Lays out a RowGroup, then shifts its bounds vertically according to fontSpec.alignment.
 */
public class StackBox extends BoxNode
{
	protected AtomOptions layoutOptions;
	protected RowGroup stack;
	/**
	 * verticalOffset is measured from unitSpec and used as the column gap; ascent is the paint's
	 * axis offset, used by the axis alignment.
	 */
	protected float verticalOffset, ascent;
	protected List childBoxes;
	/**
	 * Shared by every instance; debugPaint is created lazily in draw only while debugging is
	 * enabled.
	 */
	protected static boolean debugEnabled = false;
	protected static Paint debugPaint;

	
	public StackBox( AtomOptions attribs )
	{
		super( attribs );
		layoutOptions = attribs;

		SpaceNode groupOptions = new SpaceNode();
		groupOptions.background = attribs.background;
		groupOptions.borderColor = attribs.borderColor;
		
		stack = new RowGroup( groupOptions );
	}


	@Override
	public boolean isEmpty()
	{
		return stack.isEmpty();
	}


	@Override
	public AtomOptions getSource()
	{
		return layoutOptions;
	}


	public RowGroup getStack()
	{
		return stack;
	}


	@Override
	public void applyParams( TextParams parms )
	{
		super.applyParams( parms );
		stack.applyParams( parms );
	}


	@Override
	public void layout( LayoutMetrics metrics, BoxNode parent )
	{
		super.layout( metrics, parent );

		paint = new Paint( metrics.getPaint() );
		paint.setTextSize( state.maxSize );

		ascent = metrics.getAxisOffset( paint );
		stack.positionRows( 0 );
		stack.setContext( layoutOptions.columnAlign );

		// The height and ascent are read before measuring, so the ascent passed to both passes is
		// the one from before any re-measure.
		int height = stack.getHeight();
		int baseline = stack.getAscent();
		stack.measure( layoutOptions.columnAlign, height, baseline );

		int h1 = stack.getHeight();

		// measure again if the first pass changed the height
		if( h1 != height )
		{
			stack.measure( layoutOptions.columnAlign, stack.getHeight(), baseline );
			h1 = stack.getHeight();
		}

		stack.setScript( null );
		stack.layout( metrics, this );
		verticalOffset = metrics.measureSpace( layoutOptions.unitSpec, paint );
		childBoxes = stack.getColumnWidths();
		stack.arrange( childBoxes, verticalOffset, layoutOptions.horizontalAlign );
		bounds = new RectF( stack.getBounds() );

		// The centre is taken before any offset. For bounds from 0 to 40, baseline and center both
		// move the box to -20..20, top keeps 0..40, and bottom moves it to -40..0.
		float f = bounds.centerY();

		if( layoutOptions.fontSpec.alignment != null )
		{
			switch( layoutOptions.fontSpec.alignment )
			{
				case baseline:
					bounds.offset( 0, -f );
					break;

				case axis:
					bounds.offset( 0, ( -( f ) + ascent ) );
					break;

				case bottom:
					bounds.offset( 0, -bounds.bottom );
					break;

				case center:
					bounds.offset( 0, -f );
					break;

				case top:
					bounds.offset( 0, -bounds.top );
					break;

				default:
					break;
			}
		}

		// The stack's draw offset puts its left edge at x = 0, and its y offset is the box top
		// after the vertical shift.
		stack.offsetX = -bounds.left;
		stack.offsetY = bounds.top;
		bounds.offset( -bounds.left, 0 );
	}


	@Override
	public void collectNodes( List nodeList )
	{
		stack.collectNodes( nodeList );
	}


	@Override
	public void draw( Canvas canvas )
	{
		super.draw( canvas );

		if( debugEnabled && debugPaint == null )
		{
			debugPaint = new Paint();
			debugPaint.setStyle( Paint.Style.STROKE );
			debugPaint.setStrokeWidth( 0 );
			debugPaint.setColor( 0xffff8080 );
		}

		// The translate back restores the canvas for the caller without a save.
		canvas.translate( stack.offsetX, stack.offsetY );
		stack.draw( canvas );
		canvas.translate( -stack.offsetX, -stack.offsetY );
	}


	@Override
	public String toString()
	{
		return "MStack [group=" + stack + "]";
	}
}
