package eu.id3.image;

public final class R {

	private R() { }
}
