/*
 * Plain mutable holder for a major, minor and build number triple, compared and hashed field by
 * field.
 */
package eu.id3.face;

import java.util.Objects;

public class LibVersion
{

	// Main library version
	public int major;
	// Minor library version
	public int minor;
	// Build number
	public int build;

	public LibVersion()
	{
	}

	public LibVersion(final int major,
					  final int minor,
					  final int build)
	{
		this.major = major;
		this.minor = minor;
		this.build = build;
	}

	public LibVersion(final LibVersion other)
	{
		major = other.major;
		minor = other.minor;
		build = other.build;
	}

	/**
	 * Any object that is not a LibVersion, null included, is unequal, since instanceof is false
	 * for null; hashCode uses the same three fields, so equal versions hash alike.
	 */
	public boolean equals(final Object other)
	{
		if (!(other instanceof LibVersion)) {
			return false;
		}
		LibVersion lhs = (LibVersion)other;
		return (major == lhs.major) &&
			   (minor == lhs.minor) &&
			   (build == lhs.build);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(major, minor, build);
	}

}
