/*
 * Four mutable ints for position and size; the empty constructor leaves all four at zero.
 */
package eu.id3.finger;

/**
 * An upright rectangle of an image, in pixels; native calls fill its fields in place.
 */
public class Rectangle {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle() {
	}

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
