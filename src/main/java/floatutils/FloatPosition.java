/*
 * Mutable pair of pixel coordinates for the float, read from and written to FloatPrefs; the
 * no-argument constructor leaves both coordinates at zero.
 */
package floatutils;

/**
 * 浮窗位置（相对内容区左上角，像素）
 */
public class FloatPosition {
    private int x;
    private int y;

    public FloatPosition() {
    }

    public FloatPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "FloatPosition{x=" + x + ", y=" + y + "}";
    }
}
