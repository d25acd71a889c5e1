package eu.id3.finger;

import java.util.Objects;

/**
 * Element structure containing a major, minor and build version number.
 */
public class LibVersion {
	/**
	* Major version number.
	*/
	public int major;

	/**
	* Minor version number.
	*/
	public int minor;

	/**
	* Build version number.
	*/
	public int build;

	/**
	* Creates a version with all numbers set to zero.
	*/
	public LibVersion() {
	}

	/**
	* Creates a version from its numbers.
	* @param major Major version number.
	* @param minor Minor version number.
	* @param build Build version number.
	*/
	public LibVersion(int major, int minor, int build) {
		this.major = major;
		this.minor = minor;
		this.build = build;
	}

	/**
	 * Copy constructor. The fields are ints, so the copy is independent of obj.
	 */
	public LibVersion(LibVersion obj) {
		this.major = obj.major;
		this.minor = obj.minor;
		this.build = obj.build;
	}

	/**
	 * Equal only when major, minor and build all match: 1.2.3 equals 1.2.3 but not 1.2.4.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof LibVersion)) {
			return false;
		}
		LibVersion obj = (LibVersion) o;
		return this.major == obj.major && this.minor == obj.minor && this.build == obj.build;
	}

	@Override
	public int hashCode() {
		return Objects.hash(major, minor, build);
	}
}
