/*
 * Checks multiply on a point times a translation and on a matrix squared with itself. In the
 * square, one array is both operands and the result, which holds because the product is built
 * apart before it is copied back.
 */
package app.evdanex;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class MatrixTest
{
    @Test
    public void multiplyGivesTheRowByColumnProductEvenInPlace()
    {
        Matrix point = new Matrix();
        point.values[0] = 1;
        point.values[1] = 2;
        point.values[2] = 3;
        point.values[3] = 1;
        Matrix shift = new Matrix();
        shift.setIdentity();
        shift.values[12] = 5;
        shift.values[13] = 6;
        shift.values[14] = 7;

        // A row vector times the matrix: the translation in the last row is added.
        point.multiply(point.values, shift.values);
        assertArrayEquals(new float[]{6, 8, 10, 1}, java.util.Arrays.copyOf(point.values, 4), 0f);

        Matrix square = new Matrix();
        for (int i = 0; i < 16; i++)
            square.values[i] = i + 1;
        // For example, the first entry is 1·1 + 2·5 + 3·9 + 4·13 = 90.
        square.multiply(square.values, square.values);
        assertArrayEquals(new float[]{90, 100, 110, 120, 202, 228, 254, 280,
            314, 356, 398, 440, 426, 484, 542, 600}, square.values, 0f);
    }
}
