// Part of the hellocharts replacement (lecho.lib.hellocharts), written for this project: the value
// range a chart shows (y grows upwards: top > bottom).
package lecho.lib.hellocharts.model;

public class Viewport {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public Viewport() {
    }

    public Viewport(Viewport other) {
        set(other);
    }

    public void set(Viewport other) {
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
    }

    public float width() {
        return right - left;
    }

    public float height() {
        return top - bottom;
    }

    /** Moves the sides in by dx and dy (outwards when negative). */
    public void inset(float dx, float dy) {
        left += dx;
        right -= dx;
        top -= dy;
        bottom += dy;
    }
}
