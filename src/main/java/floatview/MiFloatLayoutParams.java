/*
 * Plain mutable holder of four pixel sizes, with public fields and no validation; toString prints
 * all four for logging.
 */
package floatview;

/**
 * The usable screen bounds and the float's size, in pixels.
 */
public class MiFloatLayoutParams {
    public int screenWidth;
    public int screenHeight;
    public int floatWidth;
    public int floatHeight;

    @Override
    public String toString() {
        return "MiFloatLayoutParams{screenWidth=" + screenWidth + ", screenHeight=" + screenHeight
                + ", floatWidth=" + floatWidth + ", floatHeight=" + floatHeight + "}";
    }
}
