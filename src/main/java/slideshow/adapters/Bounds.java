/*
 * Mutable holder for four int edge coordinates of a rectangle.
 */
package slideshow.adapters;

public class Bounds {
    public int left;
    public int right;
    public int top;
    public int bottom;
}
