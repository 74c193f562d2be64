/*
 * Wraps one operand with a trailing "//" comment and a source annotation; the text output prints
 * the operand first, then the marker, then the comment.
 */
package calc;

import base.SingleArgFunction;
import meta.Annotation;

/** a node followed by a trailing "//" comment */
public class CommentNode extends SingleArgFunction
{
    private String comment;
    private Annotation location;

	public CommentNode(String comment, Node node, Annotation loc)
	{
		super(node);
		this.comment = comment;
        this.location = loc;
	}



    @Override
    public boolean isSameAs(Node a)
    {
        // Two comment nodes match only when they are the same object, even if their text is equal.
        return this == a;
    }

    @Override
    public String toText(boolean html)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(operand.toText(html));
        // The space goes in only when the operand printed something, e.g. operand "x+1" with
        // comment "note" gives "x+1 //note", and an empty operand gives "//note".
        if(sb.length()>0)
            sb.append(" ");
        sb.append("//");
        if( comment!=null && comment.length() > 0 )
            sb.append(comment);
        return sb.toString();
    }

	@Override
    public int precedence()
    {
        return 10; 
    }

    @Override
    public Annotation getAnnotation()
    {
        return location;
    }

    public String getComment()
    {
        return comment;
    }
    
    @Override
	public void appendTo(StringBuilder buf, int context) 
    {
		operand.appendTo(buf, context);
        // Unlike toText, no space is put before the marker here.
        buf.append("//");
        if( comment!=null && comment.length() > 0 )
            buf.append(comment);
	}
}
