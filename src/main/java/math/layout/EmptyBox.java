/*
 * A shared placeholder box with empty bounds. It lays out only through the base class, adds no
 * nodes, draws nothing and hands back the attributes it was built with; NONE holds one instance
 * built from fresh attributes.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.List;

public class EmptyBox extends BoxNode
{
	public static final EmptyBox NONE = new EmptyBox( new Attributes() );

	private Attributes style;

	
	private EmptyBox( Attributes atts )
	{
		super( atts );
		style = atts;
		bounds = new RectF();
	}


	@Override
	public void layout( LayoutMetrics metrics, BoxNode parent )
	{
		super.layout( metrics, parent );
	}


	@Override
	public void collectNodes( List nodeList )
	{
	}


	@Override
	public void draw( Canvas canvas )
	{
	}


	@Override
	public Attributes getSource()
	{
		return style;
	}

	
	@Override
	public String toString()
	{
		return "MNone []";
	}
}
