package app.purchase;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class SessionRecord
{
	public abstract byte[] getBytes();

	public abstract long getTimestampMillis();

	/**
	 * Boxed Integer, but AutoValue rejects null at build() because the property is not marked
	 * nullable.
	 */
	public abstract Integer getCode();

	public abstract SessionSource getSource();

	public abstract long getDurationMillis();

	public abstract String getName();

	public abstract long getSize();

	/**
	 * @return A builder preset with the given raw bytes.
	 */
	public static Builder fromBytes(byte[] bytes)
	{
		// Starts a fresh builder seeded from the bytes; callers still apply the remaining setters
		// and call build().
		final SessionRecordImpl.MutableSession metadata = new SessionRecordImpl.MutableSession();
		metadata.initFromBytes(bytes);
		return metadata;
	}

	/**
	 * @return A builder preset with the given text.
	 */
	public static Builder fromString(String text)
	{
		final SessionRecordImpl.MutableSession metadata = new SessionRecordImpl.MutableSession();
		metadata.initFromString(text);
		return metadata;
	}

	@AutoValue.Builder
	public abstract static class Builder
	{
		public abstract Builder setTimestampMillis(long millis);

		public abstract Builder setCode(Integer resourceId);

		public abstract Builder setSource(SessionSource source);

		public abstract Builder setDurationMillis(long duration);

		public abstract Builder setSize(long value);

		public abstract SessionRecord build();
	}
}
