package app.evdanex;

/**
 * Stores the 4x4 rotation matrices of the view.
 */

public class Axes
{
    /**
     * rotationY accumulates the drag rotation, rotationZ holds one frame's increment, and
     * rotationX is the matrix the spheres read.
     */
    public Matrix rotationX;

    public Matrix rotationY;

    public Matrix rotationZ;

    public Axes()
    {
        rotationX = new Matrix();

        rotationY = new Matrix();

        rotationZ = new Matrix();

        rotationX.setIdentity();

        rotationY.setIdentity();

        rotationZ.setIdentity();
    }
}
