/*
 * Lays out an empty, invisible space whose width, negative top and bottom come from three optional
 * lengths on its attributes. The lengths are converted with the shared metrics at the node's
 * maximum text size. Caret support maps a position to the left or right edge and an offset back to
 * a position, tagging positions with flag bits over the span index.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class MSpaceBox extends BoxNode
{
    protected static boolean debugEnabled = false;
    protected static Paint debugPaint;

    protected MathAttributes node;

    public MSpaceBox(MathAttributes node) {
        super(node);
        this.node = node;
    }

    @Override
    public boolean isEmpty() {return true;}

    @Override
    public MathAttributes getSource() {return node;}

    @Override
    public void layout(LayoutMetrics metrics, BoxNode parent) {
        super.layout(metrics, parent);
        // Copies the shared paint so that setting the text size does not change it for other
        // nodes; em and ex lengths depend on this size.
        paint = new Paint(metrics.getPaint());
        paint.setTextSize(state.maxSize);
        bounds = new RectF();

        if(node.baseStyle != null)
            bounds.right = metrics.toPixels(node.baseStyle, paint);
        // The value is negated because space above the baseline lies at negative y.
        if(node.subscriptStyle != null)
            bounds.top = -metrics.toPixels(node.subscriptStyle, paint);
        if(node.superscriptStyle != null)
            bounds.bottom = metrics.toPixels(node.superscriptStyle, paint);

        // A positive width with zero height gets a 1 px height above the baseline, so width 10
        // with no other lengths yields top -1 and bottom 0.
        if(bounds.right > 0 && bounds.height() == 0)
            bounds.top = -1;
        padBounds(metrics, bounds, state.bold);
    }

    @Override
    public void collectNodes(List nodeList) {
        if(span != null) {
            nodeList.add(null);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(debugEnabled) {
            if(debugPaint == null) {
                debugPaint = new Paint();
                debugPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                debugPaint.setStrokeWidth(1);
                debugPaint.setColor(0xffffff80);
            }
        }
    }

    @Override
    public float getOffsetAt(int position) {
        if(span != null) {
            if(span.start == span.end) {
                if(span.end == 0)
                    return bounds.right;
                return bounds.left;
            }
            if((position & 0xfff) <= span.start)
                return bounds.left;
            return bounds.right;
        }
        return Float.MIN_VALUE;
    }

    @Override
    public int getPositionAt(float offset) {
        if(span != null) {
            if(span.start == span.end) {
                if(span.end == 0)
                    return 0x2000000 | span.end;
                return 0x1000000 | span.end;
            }
            if(offset < bounds.centerX())
                return 0x1000000 | span.start;
            return 0x2000000 | span.end;
        }
        return -1;
    }

    @Override
    public String toString() {
        return "MSpace []";
    }
}
