package app.evdanex;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * One of the 27 spheres: its place in the cube, where update() last projected it, and its owner.
 */
public class Sphere
{
    public int id;

    /**
     * 0 free, 1 player one or the phone (red), 2 player two or the human (green), 3 a completed
     * line.
     */
    public int owner;

    public boolean hidden;

    public float screenX;

    public float screenY;

    public float radius;

    public float baseRadius;

    public float originX;

    public float originY;

    public float depth;

    /**
     * The position, as the first row of a matrix: x, y, z, 1.
     */
    public Matrix transform = new Matrix();

    public Matrix rotated = new Matrix();

    public Axes axes;

    public Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The radial gradient's colours and stops, one entry for each owner.
     */
    public int[][] gradientColors =
        {
            {Color.WHITE, Color.GRAY},
            {Color.rgb(255, 160, 160), Color.rgb(200, 0, 0)},
            {Color.rgb(160, 255, 160), Color.rgb(0, 160, 0)},
            {Color.WHITE, Color.rgb(255, 200, 0)}
        };

    public float[][] gradientStops = {{0f, 1f}, {0f, 1f}, {0f, 1f}, {0f, 1f}};

    /**
     * Column runs along x, row along y with row 2 at the top, layer along z, all centred on the
     * middle sphere. Spacing width / 4 keeps neighbours apart at half scale and the cube inside
     * the view at any turn.
     */
    public Sphere(int id, int column, int row, int layer, float baseRadius, float width,
                  float height, Axes axes)
    {
        this.id = id;

        this.baseRadius = baseRadius;

        this.originX = width;

        this.originY = height;

        this.axes = axes;

        float spacing = width / 4f;

        transform.values[0] = (column - 1) * spacing;

        transform.values[1] = (1 - row) * spacing;

        transform.values[2] = (layer - 1) * spacing;

        transform.values[3] = 1f;

        strokePaint.setStyle(Paint.Style.STROKE);

        strokePaint.setColor(Color.DKGRAY);
    }

    public float getDepth()
    {
        return depth;
    }
}
