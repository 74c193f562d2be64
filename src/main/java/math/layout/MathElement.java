/*
 * An abstract type with no members and no behavior.
 */
package math.layout;

public abstract class MathElement
{
}
