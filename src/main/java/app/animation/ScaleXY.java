/*
 * Mutable pair of horizontal and vertical scale factors, defaulting to 1 each and printed as
 * "1.0x1.0".
 */
package app.animation;

public final class ScaleXY
{

	public float scaleX;
	public float scaleY;

    public ScaleXY()
    {
        this(1.0F, 1.0F);
    }

    public ScaleXY(float scaleX, float scaleY)
    {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
    }

    public final String toString()
    {
        return scaleX + "x" + scaleY;
    }
}
