/*
 * Two mutable ints; the empty constructor leaves both at zero.
 */
package eu.id3.finger;

/**
 * A point of an image, in pixels; native calls fill its fields in place.
 */
public class Point {
	public int x;
	public int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
