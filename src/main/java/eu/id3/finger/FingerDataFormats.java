/*
 * Plain value holder grouping three FingerDataFormat choices, for minutiae, minutiae embeddings
 * and finger embedding. Instances are compared and hashed field by field.
 */
package eu.id3.finger;

import java.util.Objects;

public class FingerDataFormats
{
	public FingerDataFormats()
	{
		// The default for all three choices is NONE, not null.
		minutiaeDataFormat = FingerDataFormat.NONE;
		minutiaeEmbeddingsDataFormat = FingerDataFormat.NONE;
		fingerEmbeddingDataFormat = FingerDataFormat.NONE;
	}
	public FingerDataFormats(FingerDataFormat minutiaeDataFormat, FingerDataFormat minutiaeEmbeddingsDataFormat, FingerDataFormat fingerEmbeddingDataFormat)
	{
		this.minutiaeDataFormat = minutiaeDataFormat;
		this.minutiaeEmbeddingsDataFormat = minutiaeEmbeddingsDataFormat;
		this.fingerEmbeddingDataFormat = fingerEmbeddingDataFormat;
	}
    public FingerDataFormats(FingerDataFormats other)
	{
		// Enum constants are shared singletons, so copying the references gives a holder whose
		// fields can then be reassigned independently.
		this.minutiaeDataFormat = other.minutiaeDataFormat;
		this.minutiaeEmbeddingsDataFormat = other.minutiaeEmbeddingsDataFormat;
		this.fingerEmbeddingDataFormat = other.fingerEmbeddingDataFormat;
	}

	public FingerDataFormat minutiaeDataFormat;
	public FingerDataFormat minutiaeEmbeddingsDataFormat;
	public FingerDataFormat fingerEmbeddingDataFormat;

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof FingerDataFormats))
		{
			return false;
		}
		FingerDataFormats that = (FingerDataFormats)other;
		// Reference comparison is exact for enum constants, and a null field matches only null.
		return (
			(this.minutiaeDataFormat == that.minutiaeDataFormat)
			&& (this.minutiaeEmbeddingsDataFormat == that.minutiaeEmbeddingsDataFormat)
			&& (this.fingerEmbeddingDataFormat == that.fingerEmbeddingDataFormat)
		);
	}

	@Override
	public int hashCode()
	{
		// Hashing the same three fields keeps hashCode consistent with equals. Because the fields
		// are public and mutable, changing one alters the hash of an instance already stored in a
		// hash-based collection.
		return Objects.hash(minutiaeDataFormat, minutiaeEmbeddingsDataFormat, fingerEmbeddingDataFormat);
	}
}
