package math.layout;

import java.util.ArrayList;
import java.util.List;

import app.color.ArgbColor;
import editing.IndexRange;

/**
 * A row of terms enclosed by a first and a last operator, with separators between the terms.
 * 
 */
public class SeparatedRow extends RowBox2
{
	private OperatorAtom first;

	private OperatorAtom last;

	private RowBox2 separators;

	/**
	 * Create a new row of boxes with first and last nodes.
	 * 
	 * @param source
	 *            The expression this node came from.
	 * @param terms
	 *            The list of other elements. This may have multiple comma-separated expressions, or a single element.
	 * @param first
	 *            The first element.
	 * @param last
	 *            The last element.
	 * @param separators
	 *            An optional string of separators.
	 * @param dictionary
	 *            The operator dictionary used to look up the separators.
	 */
	public SeparatedRow(RowAtom source, List terms, OperatorAtom first, OperatorAtom last, String separators, OperatorDictionary dictionary)
	{
		super(source);
		this.first = first;
		this.last = last;

		// Children are always first, then the terms (alone or as a separator row), then last.
		children = new ArrayList();
		children.add(first);

		// A single term is added without separators.
		if (terms.size() > 1)
		{
			this.separators = new RowBox2(new RowAtom());
			this.separators.children = new ArrayList();

			// Set some text to use if none was provided.
			String text = separators;
			if (text == null || text.replace(" ", "").isEmpty())
			{
				text = ",";
			}
			else
			{
				// Spaces are removed so that each remaining character is one separator.
				text = text.replace(" ", "");
			}

			for (int i = 0; i < terms.size(); i++)
			{
				// Splice in operator, if one is defined to be at i
				if (i > 0)
				{
					// Get the defined operator, or use the last one.
					String punctText;
					// Separator i-1 comes from character i-1, and past the end the last character
					// repeats. Example: ",;" with four terms gives ",", ";", ";".
					if (i <= text.length())
					{
						punctText = text.substring(i - 1, i);
					}
					else
					{
						punctText = text.substring(text.length() - 1);
					}

					LayoutAttributes attrs = dictionary.lookup(punctText, OperatorAtom.OperatorForm.Infix);
					attrs.largeOp = true;
					OperatorAtom op = new OperatorAtom(attrs, punctText, OperatorAtom.OperatorForm.Infix);

					// The separator row alternates term, operator, term, so operators sit at odd
					// indices and the loop below relies on that.
					this.separators.children.add(op);
				}
				// Now add the term
				this.separators.children.add((BoxNode) terms.get(i));
			}
			this.separators.updateSimple();
			children.add(this.separators);
		}
		else if (terms.size() == 1)
		{
			children.add((BoxNode) terms.get(0));
		}
		children.add(last);

		if (span != null && span.active)
		{
			// If there is a span here, propagate it to the ends of this row, where the parens live.
			if (span.leading)
			{
				OperatorAtom op = first;
				if (op.styleContext.background == null)
					op.styleContext.background = TextParams.defaultColor;
				int position = span.start;
				if (position != -1)
				{
					op.span = new IndexRange(position, position);
					// The far end of the span is packed into bits 12 and up, below the flag bits.
					// A trailing span moves it from end-1 to end. Example: span 3..7 gives
					// 0x6000000 | 6 << 12.
					op.span.code = 0x6000000 | (span.end - 1) << 12;
					if (span.trailing)
					{
						op.span.code = 0x6000000 | span.end << 12;
					}
				}
			}
			else if (first.span == null)
			{
				first.span = new IndexRange(span.start, span.start + 1);
				if (span.emphasizeFirst)
				{
					first.styleContext.background = TextParams.defaultColor;
				}
				first.span.bracket = span.bracket;
			}

			if (span.trailing)
			{
				OperatorAtom op = last;
				if (op.styleContext.background == null)
					op.styleContext.background = TextParams.defaultColor;
				int position = span.end;
				if (position != -1)
				{
					op.span = new IndexRange(position, position);
					op.span.marked = true;
					// Each bracket selects the position on the inside of the range.
					op.span.code = op.span.mirror = 0x9000000 | (span.start + 1) << 12;
					if (span.leading)
					{
						op.span.code = op.span.mirror = 0x9000000 | span.start << 12;
					}
				}
				}
			else if (last.span == null)
			{
				last.span = new IndexRange(span.end - 1, span.end);
				if (span.emphasizeLast)
				{
					last.styleContext.background = TextParams.defaultColor;
				}
				last.span.bracket = span.bracket;
			}

			if (this.span.stretch)
			{
				// If we were stretched, copy that attribute to the brackets.
				first.span.stretch = true;
				last.span.stretch = true;
				// This runs after the colors above, so a stretched row always ends with black
				// brackets.
				first.styleContext.background = last.styleContext.background = ArgbColor.BLACK;
			}

			// If there are separators, they need to get spans...
			if (this.separators != null)
			{
				// We only care about the separators, and they are every odd element of the separators row.
				for (int i = 1; i < this.separators.children.size(); i += 2)
				{
					// We need to get the distance between the two adjacent elements.
					BoxNode a = (BoxNode) this.separators.children.get(i - 1);
					// The row always ends with a term, so its size is odd and i + 1 is in range.
					BoxNode b = (BoxNode) this.separators.children.get(i + 1);
					IndexRange aSpan = a.getSpan();
					IndexRange bSpan = b.getSpan();
					if (aSpan != null && bSpan != null)
					{
						OperatorAtom separator = (OperatorAtom) this.separators.children.get(i);
						// The separator covers the gap between its neighbours. It stays without a
						// span if either neighbour has none.
						separator.span = new IndexRange(aSpan.end, bSpan.start);
					}
				}
			}
		}
	}

	@Override
	public boolean isEmpty()
	{
		return false;
	}

	public OperatorAtom getLast()
	{
		return last;
	}

	public OperatorAtom getFirst()
	{
		return first;
	}

	public RowBox2 getSeparators()
	{
		return separators;
	}
}
