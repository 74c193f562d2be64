package math.layout;

import xa.Length;

/**
 * The attributes of text elements: font style and size.
 * 
*/
public class StyledNode extends Attributes
{

	/** The FontStyle indicates the shape and weight, but not the size, of the font. */
	public static enum FontStyle
	{

		Normal,

		Bold,

		Italic,

		BoldItalic,

		DoubleStruck,

		BoldFractur,

		Script,

		BoldScript,

		Fractur,

		SansSerif,

		BoldSansSerif,

		SansSerifItalic,

		SansSerifBoldItalic,

		Monospace,

		Initial,

		Tailed,

		Looped,

		Stretched

	}

	/**
	 * How this expression is displayed. This is one of a few predefined sizes, or it is a fixed size.
	 */
	public static class SizeSpec
	{

		/** Small size. */
		public static final SizeSpec SMALL = new SizeSpec(SizePreset.Small);

		/** The normal size. */
		public static final SizeSpec NORMAL = new SizeSpec(SizePreset.Normal);

		/** Big size. */
		public static final SizeSpec BIG = new SizeSpec(SizePreset.Big);

		/**
		 * SMALL, NORMAL and BIG are single shared instances, so their public fields must not be
		 * changed for one node.
		 */
		public enum SizePreset{

			/** Small size. */
			Small,

			/** The normal size. */
			Normal,

			/** Big size. */
			Big

		}

		/** The preset size, or null if a dimension is given. */
		public SizePreset preset;
		
		/** A fixed size dimension. */
		public Length dimension;
		
		/** Create a size spec from a preset. */
		public SizeSpec(SizePreset preset){
			// Each constructor sets exactly one of preset and dimension. The other stays null,
			// which is how a reader tells them apart.
			this.preset = preset;
		}

		/** Create a size spec from a fixed dimension*/
		public SizeSpec(Length dimension){
			this.dimension = dimension;
		}
	}
	
	/** The size of this node. */
	public SizeSpec sizing;
	
	/**
	 * The font style of this node.
	 */
	public FontStyle style = FontStyle.Normal;

}
