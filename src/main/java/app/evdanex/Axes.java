package app.evdanex;

/**
 * Stores the 4x4 rotation matrices of the view.
 */

public class Axes
{
    /**
     * totalRotation accumulates the drag rotation, frameRotation holds one frame's increment, and
     * viewRotation is the matrix the spheres read.
     */
    public Matrix viewRotation;

    public Matrix totalRotation;

    public Matrix frameRotation;

    public Axes()
    {
        viewRotation = new Matrix();

        totalRotation = new Matrix();

        frameRotation = new Matrix();

        viewRotation.setIdentity();

        totalRotation.setIdentity();

        frameRotation.setIdentity();
    }
}
