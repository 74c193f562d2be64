/*
 * Positions one or two scripts around a stack of rows, placed and decorated by the chosen
 * alignment. applyParams must run first, because it takes the stack's first two rows out as the
 * lead and trail scripts. layout lets StackBox lay out the remaining rows, then places the
 * scripts, and for some alignments a bracket line or ':' and '=' operators, relative to the
 * stack's bounds. It then moves the stack right by the computed shift. draw reads stackBounds,
 * leadBounds, bracket and the operator atoms set by layout, so it must follow layout.
 */
package math.layout;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.List;

public class ScriptedBox extends StackBox
{
	/**
	 * The same object StackBox keeps as layoutOptions, held here with its LayoutOptions type so
	 * the alignment can be read.
	 */
	protected LayoutOptions options;
	/**
	 * Taken from the stack's rows in applyParams. For leftTop and rightTop, layout puts
	 * trailScript back into the stack and sets it to null.
	 */
	protected LayoutContainer leadScript, trailScript;
	/**
	 * Built during layout for some alignments; draw uses its paint for arcs and lines even where
	 * the line itself is not drawn.
	 */
	private StrokeLine bracket;
	/**
	 * Recorded in layout; draw reads them in the same coordinates.
	 */
	private RectF stackBounds, leadBounds;
	private OperatorAtom equalBox, colonBox;
	
	
	public ScriptedBox( LayoutOptions layoutOptions )
	{
		super( layoutOptions );		
		options = layoutOptions;
	}


	@Override
	public void applyParams( TextParams parms )
	{
		// Each call removes up to two rows from the front of the stack, so the scripts are no
		// longer stack rows. With one row there is a lead but no trail; with none, neither exists.
		List scripts = stack.getRows();
		
		if( scripts.size() > 0 )
		{
			leadScript = (LayoutContainer) scripts.remove( 0 );
		}
		
		if( scripts.size() > 0 )
		{
			trailScript = (LayoutContainer) scripts.remove( 0 );
		}
		
		// The stack's params are applied after the removal, so they reach only the remaining rows;
		// the scripts get theirs separately below.
		super.applyParams( parms );
		
		if( leadScript != null )
		{
			leadScript.applyParams( parms );
		}
		
		if( trailScript != null )
		{
			trailScript.applyParams( parms );
		}
	}
	
	
	@Override
	public void layout( LayoutMetrics metrics, BoxNode parent )
	{
		// top-aligned layouts hand the trailing script and a bracket line over to the stack's rows
		LayoutOptions.Alignment alignment = options.alignment;

		// Inserting at index 0 twice leaves the rows as [trail, bracket, original rows...], so the
		// first original row sits at index 2, which the leftTop and rightTop cases read later.
		// Clearing trailScript keeps it from being placed a second time.
		if( ( alignment == LayoutOptions.Alignment.leftTop || alignment == LayoutOptions.Alignment.rightTop ) && trailScript != null )
		{
			StrokeOptions strokeOptions = new StrokeOptions();
			bracket = new StrokeLine( strokeOptions );
			bracket.applyParams( state );						
			stack.rows.add( 0, bracket );
			stack.rows.add( 0, trailScript );
			trailScript = null;
		}

		// This lays out the stack, inserted rows included, and sets verticalOffset, bounds and the
		// stack offsets that the cases below build on.
		super.layout( metrics, parent );
		
		stackBounds = stack.getBounds();
				
		if( leadScript != null )
		{
			// Both scripts are arranged with the stack's column gap, verticalOffset, so their
			// columns are spaced like the main rows.
			leadScript.layout( metrics, this );
			leadScript.arrange( leadScript.getColumnWidths(), verticalOffset, layoutOptions.horizontalAlign );
		}

		if( trailScript != null )
		{
			trailScript.layout( metrics, this );
			trailScript.arrange( trailScript.getColumnWidths(), verticalOffset, layoutOptions.horizontalAlign );
		}
		
		// Horizontal offset for the stack. It stays 0 when there is no lead script or the
		// alignment has no case.
		float shift = 0;
		
		if( leadScript != null )
		{
			leadBounds = leadScript.getBounds();

			switch( options.alignment )
			{
				// Lead on the left, then the stack, then the trail. With lead width 20 and
				// verticalOffset 8, width is 20 + 12 = 32; with stackBounds.left 0, x is 32 and
				// the stack moves right by 32.
				case leftRight2:
				{
					bracket = new StrokeLine( new StrokeOptions() );
					bracket.applyParams( state );
					bracket.layout( metrics, this );
					
					float width = leadBounds.width() + verticalOffset * 3 / 2;
					float x = width - stackBounds.left;
					bounds.right += width;							
					// Aligns the scripts with the first stack row, converted to box coordinates by
					// adding the stack's own offset.
					float y = ( (LayoutContainer) stack.rows.get( 0 ) ).offsetY + stack.offsetY;
					
					// Negating the left edge puts the lead's left side at x = 0.
					leadScript.offsetX = -leadBounds.left;							
					leadScript.offsetY = y;
					
					trailScript.arrange( trailScript.getColumnWidths(), verticalOffset, layoutOptions.horizontalAlign );
					RectF trailBounds = trailScript.getBounds();
					
					// The trail starts past the first row's width, the stack shift and a 1.5
					// verticalOffset gap; the box's right edge then becomes the trail's right
					// edge.
					trailScript.offsetX = ( (LayoutContainer) stack.rows.get( 0 ) ).getBounds().width() + x + verticalOffset * 3 / 2 + stackBounds.left;
					trailScript.offsetY = y;					
					bounds.right = trailScript.offsetX + trailBounds.width();
					shift = x;
					break;
				}
				
				case leftTop:
				{
					// The bracket row is stretched left by 1.25 verticalOffset and right to the
					// stack's right edge.
					RectF r = bracket.getBounds();
					r.left -= ( verticalOffset * 5 / 4 );
					r.right = stackBounds.right;

					float width = leadBounds.width() + verticalOffset * 3 / 2;
					// Example: lead width 20, verticalOffset 8 and stackBounds.left 0 give a shift
					// of 32, leaving the lead in the first 32 units.
					shift = width - stackBounds.left;
					bounds.right += width;

					// Index 2 is the first original row, since the trail and bracket were inserted
					// ahead of it.
					float y = ( (LayoutContainer) stack.rows.get( 2 ) ).offsetY + stack.offsetY;
					leadScript.offsetX = -leadBounds.left;
					leadScript.offsetY = y;
					break;
				}

				case mediumStackedRightRight:
				{
					// The shift brings the stack's left edge to 0. Both scripts start one
					// verticalOffset after it: with stack width 50 and verticalOffset 8, start is
					// 58.
					shift = 0 - stackBounds.left;
					float start = stackBounds.width() + verticalOffset + shift + 0;

					float y = ( (LayoutContainer) stack.rows.get( 0 ) ).offsetY + stack.offsetY;

					leadScript.offsetX = start;
					leadScript.offsetY = y;

					bracket = new StrokeLine( new StrokeOptions() );
					bracket.applyParams( state );
					// The bracket is measured to the lead script's height before it is laid out.
					bracket.measure( options.columnAlign, leadScript.getHeight(), 0 );
					bracket.layout( metrics, this );

					trailScript.arrange( trailScript.getColumnWidths(), verticalOffset, layoutOptions.horizontalAlign );
					RectF trailBounds = trailScript.getBounds();
					trailScript.offsetX = start;

					// With a second stack row the trail matches it. Otherwise it goes one rowSpacing
					// below the lead.
					if( stack.rows.size() > 1 )
					{
						trailScript.offsetY = ( (LayoutContainer) stack.rows.get( 1 ) ).offsetY + stack.offsetY;
					}
					else
					{
						trailScript.offsetY = leadBounds.bottom + y + stack.rowSpacing - trailBounds.top;
					}

					// The line spans from the lead's left edge to one verticalOffset past the
					// wider of the two scripts.
					RectF lineBounds = bracket.getBounds();
					lineBounds.left = leadBounds.left;
					lineBounds.right = Math.max( leadBounds.right, trailBounds.right ) + verticalOffset;

					// The bracket sits half a verticalOffset left of the scripts and one
					// rowSpacing below the lead.
					bracket.offsetX = start - verticalOffset / 2;
					bracket.offsetY = y + leadBounds.bottom + stack.rowSpacing;

					// The width grows by the wider script plus 1.5 verticalOffset, and the bottom
					// grows to take in the trail wherever it landed.
					bounds.right += Math.max( leadBounds.width(), trailBounds.width() - leadBounds.left ) + verticalOffset * 3 / 2;
					bounds.bottom = Math.max( bounds.bottom, trailBounds.bottom + trailScript.offsetY );
					break;
				}

				case rightRight:
				{
					// lead script between ':' and '=', followed by the trailing script
					shift = 0 - stackBounds.left;
					// Trace with shift 0, stack width 50, verticalOffset 8, colon width 6 and lead
					// width 20: the colon goes at 52, the lead at 60, and '=' at 82. The trail
					// then follows '=' after another 2 units. Adding shift for the lead and
					// subtracting it for '=' cancels it in later positions.
					float start = stackBounds.width() + verticalOffset / 4 + 0;

					float y = ( (LayoutContainer) stack.rows.get( 0 ) ).offsetY + stack.offsetY;

					colonBox = new OperatorAtom( new LayoutAttributes(), ":", OperatorAtom.OperatorForm.Infix );
					colonBox.applyParams( state );
					colonBox.layout( metrics, this );
					RectF colonBounds = colonBox.getBounds();
					colonBox.offsetX = start;
					colonBox.offsetY = y;
					start += colonBounds.width() + shift + verticalOffset / 4;
					leadScript.offsetX = start;
					leadScript.offsetY = y;

					equalBox = new OperatorAtom( new LayoutAttributes(), "=", OperatorAtom.OperatorForm.Infix );
					equalBox.applyParams( state );
					equalBox.layout( metrics, this );
					RectF equalBounds = equalBox.getBounds();
					start += leadBounds.width() - shift + verticalOffset / 4;
					equalBox.offsetX = start;
					equalBox.offsetY = y;
					start += equalBounds.width() + verticalOffset / 4;

					trailScript.arrange( trailScript.getColumnWidths(), verticalOffset, layoutOptions.horizontalAlign );
					RectF trailBounds = trailScript.getBounds();
					trailScript.offsetX = start;
					trailScript.offsetY = y;

					// The right edge is set outright from the trail's end, not grown from the
					// stack's width.
					bounds.right = start + trailBounds.width();
					break;
				}
					
				case rightTop:
				{
					// The bracket row is stretched from the stack's left edge to one
					// verticalOffset past the lead, which sits to the right of the stack.
					RectF r = bracket.getBounds();
					r.left = stackBounds.left;
					r.right = stackBounds.right + leadBounds.width() + verticalOffset;
					shift = 0 - stackBounds.left;
					bounds.right += leadBounds.width() + verticalOffset;
					// Index 2 is the first original row, as in leftTop.
					float y = ( (LayoutContainer) stack.rows.get( 2 ) ).offsetY + stack.offsetY;
					leadScript.offsetX = stackBounds.right + verticalOffset - leadBounds.left + shift;
					leadScript.offsetY = y;
					break;
				}

				case stackedLeftLeft:
				{
					// Lead and trail are stacked at the left, with the lead's left edge half a
					// verticalOffset in from 0; the stack is shifted past them below.
					float x = verticalOffset / 2 - leadBounds.left;
					float y = ( (LayoutContainer) stack.rows.get( 0 ) ).offsetY + stack.offsetY;
					leadScript.offsetX = x;
					leadScript.offsetY = y;

					bracket = new StrokeLine( new StrokeOptions() );
					bracket.applyParams( state );
					bracket.measure( options.columnAlign, leadScript.getHeight(), 0 );
					bracket.layout( metrics, this );

					trailScript.arrange( trailScript.getColumnWidths(), verticalOffset, layoutOptions.horizontalAlign );
					RectF trailBounds = trailScript.getBounds();
					trailScript.offsetX = x;

					if( stack.rows.size() > 1 )
					{
						trailScript.offsetY = ( (LayoutContainer) stack.rows.get( 1 ) ).offsetY + stack.offsetY;
					}
					else
					{
						trailScript.offsetY = leadBounds.bottom + y + stack.rowSpacing - trailBounds.top;
					}

					RectF lineBounds = bracket.getBounds();
					lineBounds.left = leadBounds.left;
					lineBounds.right = leadBounds.right + verticalOffset;

					bracket.offsetX = x - verticalOffset / 2;
					bracket.offsetY = y + leadBounds.bottom + stack.rowSpacing;

					float width = leadBounds.width();
					// The height difference is an int. Example: a difference of 2, a first column
					// width of 10 and verticalOffset 8 move the trail right by 2 × 18 = 36. A
					// negative difference moves the lead instead, and widens the box and the line.
					int rowDiff = leadScript.getHeight() - trailScript.getHeight();

					// align the shorter script to the right by whole columns
					if( rowDiff > 0 )
					{
						trailScript.offsetX += rowDiff * ( (Float) leadScript.getColumnWidths().get( 0 ) + verticalOffset );
					}
					else if( rowDiff < 0 )
					{
						float extra = -rowDiff * ( (Float) leadScript.getColumnWidths().get( 0 ) + verticalOffset );
						leadScript.offsetX += extra;
						width += extra;
						lineBounds.right += extra;
					}

					// The stack starts after the lead's width plus 1.5 verticalOffset, matching
					// the growth of bounds.right on the next line.
					shift = verticalOffset * 3 / 2 + width - stackBounds.left + 0;
					bounds.right += width + verticalOffset * 3 / 2;
					bounds.bottom = Math.max( bounds.bottom, trailBounds.bottom + trailScript.offsetY );
					break;
				}

				default:
					break;
			}
		}
		
		// This replaces the stack offset StackBox.layout set from bounds.left, so with no lead the
		// stack is drawn at x = 0.
		stack.offsetX = shift;
		// The box's left edge is brought back to 0 after the case changes.
		bounds.offset( -bounds.left, 0 );
	}
	
	
	@Override
	public void draw( Canvas canvas ) 
	{
		// The stack is drawn first, at the offsets set in layout.
		super.draw( canvas );

		if( leadScript == null )
		{
			return;
		}

		// The restore below undoes every translate. The inverse translates inside each case only
		// reposition within that case. Without a lead script only the stack is drawn.
		canvas.save();

		// From here the canvas origin is the lead's position, which is the frame the leadBounds
		// values are in.
		canvas.translate( leadScript.offsetX, leadScript.offsetY );
		leadScript.draw( canvas );
		
		switch( options.alignment )
		{
			case leftRight2:
			{
				// The canvas returns to the box origin, then drops to the lead's y, so x values
				// are box coordinates while leadBounds y values still apply.
				canvas.translate( -leadScript.offsetX, -leadScript.offsetY );
				canvas.translate( 0, leadScript.offsetY );
				float x = stack.offsetX + stackBounds.left;
				// Start 270 with sweep 180 runs from top through right to bottom, a ')' shape just
				// left of the shifted stack.
				canvas.drawArc( new RectF( x - 8 * verticalOffset / 4, leadBounds.top, x - verticalOffset * 2 / 4, leadBounds.bottom ), 270, 180, false, bracket.paint );
				// The y move subtracts the lead's offset, since the canvas is already at that
				// height.
				canvas.translate( trailScript.offsetX, trailScript.offsetY - leadScript.offsetY );
				trailScript.draw( canvas );
				// Start 90 with sweep 180 runs from bottom through left to top, a '(' shape around
				// the trail's origin.
				canvas.drawArc( new RectF( 0 - verticalOffset * 4 / 4, leadBounds.top, verticalOffset * 2 / 4 + 0, leadBounds.bottom ), 90, 180, false, bracket.paint );
				break;
			}

			case leftTop:
			{
				canvas.translate( -leadScript.offsetX, -leadScript.offsetY );
				canvas.translate( 0, leadScript.offsetY );
				float x = stack.offsetX + stackBounds.left;
				float gap = stack.rowSpacing;
				// The arc reaches one rowSpacing past the lead at top and bottom.
				canvas.drawArc( new RectF( x - 8 * verticalOffset / 4, leadBounds.top - gap, x - verticalOffset * 2 / 4, leadBounds.bottom + gap ), 270, 180, false, bracket.paint );
				break;
			}

			case mediumStackedRightRight:
			{
				// The vertical bar starts half a verticalOffset left of the lead. Its end turns
				// the trail's bottom into lead coordinates by subtracting the lead's offset.
				float x = leadBounds.left - verticalOffset / 2;
				float y = leadBounds.top;
				canvas.drawLine( x, y, x, trailScript.offsetY - leadScript.offsetY + trailScript.getBounds().bottom, bracket.paint );
				// Each later part is drawn by moving from the box origin to its offset and
				// straight back, so the next part starts from the origin again.
				canvas.translate( -leadScript.offsetX, -leadScript.offsetY );
				canvas.translate( bracket.offsetX, bracket.offsetY );
				bracket.draw( canvas );
				canvas.translate( -bracket.offsetX, -bracket.offsetY );
				canvas.translate( trailScript.offsetX, trailScript.offsetY );
				trailScript.draw( canvas );
				canvas.translate( -trailScript.offsetX, -trailScript.offsetY );
				break;
			}

			case rightRight:
				// The operators and the trail are placed from the box origin, so the lead
				// translation is undone first.
				canvas.translate( -leadScript.offsetX, -leadScript.offsetY );
				canvas.translate( colonBox.offsetX, colonBox.offsetY );
				colonBox.draw( canvas );
				canvas.translate( -colonBox.offsetX, -colonBox.offsetY );
				canvas.translate( equalBox.offsetX, equalBox.offsetY );
				equalBox.draw( canvas );
				canvas.translate( -equalBox.offsetX, -equalBox.offsetY );
				canvas.translate( trailScript.offsetX, trailScript.offsetY );
				trailScript.draw( canvas );
				canvas.translate( -trailScript.offsetX, -trailScript.offsetY );
				break;
				
			case rightTop:
			{
				float x = leadBounds.left - verticalOffset / 2;
				float y = leadBounds.bottom + stack.rowSpacing;
				// This draws an L shape: up the lead's left side, then along one rowSpacing below it.
				canvas.drawLine( x, leadBounds.top - stack.rowSpacing, x, y, bracket.paint );
				canvas.drawLine( x, y, leadBounds.right, y, bracket.paint );
				break;
			}

			case stackedLeftLeft:
			{
				// The vertical bar runs down the lead's right side to the box's bottom edge, given
				// in lead coordinates.
				float x = leadBounds.right + verticalOffset / 2;
				canvas.drawLine( x, leadBounds.top, x, bounds.bottom - leadScript.offsetY, bracket.paint );
				canvas.translate( -leadScript.offsetX, -leadScript.offsetY );
				canvas.translate( bracket.offsetX, bracket.offsetY );
				bracket.draw( canvas );
				canvas.translate( -bracket.offsetX, -bracket.offsetY );
				canvas.translate( trailScript.offsetX, trailScript.offsetY );
				trailScript.draw( canvas );
				canvas.translate( -trailScript.offsetX, -trailScript.offsetY );
				break;
			}

			default:
				break;
		}

		canvas.restore();
	}
}
