/*
 * Layout options that add a script alignment, which defaults to leftTop. The nested enum maps
 * lowercase text keys, some of them punctuation patterns, to alignment constants.
 */
package math.layout;

import java.util.HashMap;
import java.util.Map;

public class LayoutOptions extends AtomOptions
{
	public Alignment alignment = Alignment.leftTop;

	
	public enum Alignment
	{
		leftTop, stackedRightRight, mediumStackedRightRight, shortStackedRightRight, rightTop, leftRight, leftRight2, rightRight,
		stackedLeftLeft, stackedLeftLineTop, 
		;

		private static Map LOOKUP = new HashMap();
			
		static
		{
			LOOKUP.put( "lefttop", leftTop );
			LOOKUP.put( "stackedrightright", stackedRightRight );
			LOOKUP.put( "mediumstackedrightright", mediumStackedRightRight );
			LOOKUP.put( "shortstackedrightright", shortStackedRightRight );
			LOOKUP.put( "righttop", rightTop );
			LOOKUP.put( "left/\\right", leftRight );
			LOOKUP.put( "left)(right", leftRight2 );
			LOOKUP.put( ":right=right", rightRight );
			LOOKUP.put( "stackedleftleft", stackedLeftLeft );
			LOOKUP.put( "stackedleftlinetop", stackedLeftLineTop );
		}
		
		
		/**
		 * The lookup uses the exact key, so a name must match the lowercase strings above,
		 * punctuation included; any other name, null included, gives null rather than leftTop.
		 */
		public static Alignment fromName( String name )
		{
			return (Alignment) LOOKUP.get( name );
		}
	};
}
