/*
 * Holds a three-part version number as public mutable ints, with equality and hashing over all
 * three.
 */
package eu.id3.bioseal;

import java.util.Objects;

public class LibVersion
{
    public int major;
    public int minor;
    public int build;

    public LibVersion()
    {
    }

    public LibVersion(int major, int minor, int build)
    {
        this.major = major;
        this.minor = minor;
        this.build = build;
    }

    /**
     * Copies the three ints, so later edits to either object leave the other unchanged.
     */
    public LibVersion(LibVersion libVersion)
    {
        this.major = libVersion.major;
        this.minor = libVersion.minor;
        this.build = libVersion.build;
    }

    @Override
    public boolean equals(Object o)
    {
        // Null also fails instanceof, so it returns false.
        if (!(o instanceof LibVersion)) {
            return false;
        }
        LibVersion l = (LibVersion) o;
        return this.major == l.major && this.minor == l.minor && this.build == l.build;
    }

    @Override
    public int hashCode()
    {
        // Mutating a field after storing the object in a hash set changes its hash.
        return Objects.hash(major, minor, build);
    }
}
