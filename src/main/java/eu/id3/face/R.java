package eu.id3.face;

public final class R {
	private R() { }
}
