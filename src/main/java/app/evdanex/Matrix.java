package app.evdanex;

/**
 * A 4x4 matrix stored row by row. Points are row vectors: a point p turned by this matrix is
 * p x M, so a translation sits in values[12..14].
 */
public class Matrix
{
    public float[] values = new float[16];

    public void setIdentity()
    {
        for (int i = 0; i < 16; i++)
            values[i] = i % 5 == 0 ? 1f : 0f;
    }

    /**
     * values becomes a x b. Either may be this matrix's own values.
     */
    public void multiply(float[] a, float[] b)
    {
        float[] product = new float[16];

        for (int row = 0; row < 4; row++)
            for (int col = 0; col < 4; col++)
                for (int k = 0; k < 4; k++)
                    product[row * 4 + col] += a[row * 4 + k] * b[k * 4 + col];

        System.arraycopy(product, 0, values, 0, 16);
    }

    /**
     * Turns about the x axis: a positive angle moves the near side (negative z) down the screen.
     */
    public void rotateX(float radians)
    {
        float c = (float)Math.cos(radians);

        float s = (float)Math.sin(radians);

        multiply(values, new float[]{1, 0, 0, 0, 0, c, s, 0, 0, -s, c, 0, 0, 0, 0, 1});
    }

    /**
     * Turns about the y axis: a negative angle moves the near side (negative z) to the right.
     */
    public void rotateY(float radians)
    {
        float c = (float)Math.cos(radians);

        float s = (float)Math.sin(radians);

        multiply(values, new float[]{c, 0, -s, 0, 0, 1, 0, 0, s, 0, c, 0, 0, 0, 0, 1});
    }

    public float getZ()
    {
        return values[2];
    }
}
