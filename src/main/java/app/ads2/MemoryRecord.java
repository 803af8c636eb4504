/*
 * A mutable record of local and server ids, a name, timestamps and four flags. It can be copied,
 * compared and written to a Parcel. The no-argument constructor marks unset ids with -1 and unset
 * times with Long.MIN_VALUE. The int constructor leaves every field at zero, null or false. copy
 * starts from the marked defaults and then sets every field, so a copy equals its source. The
 * order of writes in writeToParcel is the Parcel format, and anything reading it must use the same
 * order.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.RecapParcelCreator;

import java.util.Objects;

public final class MemoryRecord implements Parcelable
{
	public static final Parcelable.Creator<MemoryRecord> CREATOR = new RecapParcelCreator( 17 );

	public long localId;
	public String serverUid;
	public String serverPregnancyUid;
	public String serverChildUid;
	public long localChildId;
	public long timeOfLoss;
	public String name;
	public long dateToRemember;
	public long dateCreated;
	public long dateModified;
	public boolean healingActive;
	public boolean memoryEnabled;
	public boolean userHealingReported;
	public boolean userMemoryReported;

	public MemoryRecord()
	{
		// -1 and Long.MIN_VALUE stand for "not set", since 0 could be a real id or time.
		localId = -1;
		localChildId = -1;
		timeOfLoss = Long.MIN_VALUE;
		dateToRemember = Long.MIN_VALUE;
		dateCreated = Long.MIN_VALUE;
		dateModified = Long.MIN_VALUE;
	}

	// Leaves every field at its default value
	public MemoryRecord( int unused )
	{
	}

	/**
	 * Strings are shared, not duplicated, which is harmless as they are immutable.
	 */
	public MemoryRecord copy()
	{
		MemoryRecord record = new MemoryRecord();
		record.localId = localId;
		record.serverUid = serverUid;
		record.serverPregnancyUid = serverPregnancyUid;
		record.serverChildUid = serverChildUid;
		record.localChildId = localChildId;
		record.timeOfLoss = timeOfLoss;
		record.name = name;
		record.dateToRemember = dateToRemember;
		record.dateCreated = dateCreated;
		record.dateModified = dateModified;
		record.healingActive = healingActive;
		record.memoryEnabled = memoryEnabled;
		record.userHealingReported = userHealingReported;
		record.userMemoryReported = userMemoryReported;
		return record;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public boolean equals( Object o )
	{
		if (this == o)
			return true;
		if ((o == null) || (getClass() != o.getClass()))
			return false;
		MemoryRecord that = (MemoryRecord) o;
		// Compares all fourteen fields; strings go through Objects.equals, so two nulls match.
		return ((localId == that.localId)
				&& (localChildId == that.localChildId)
				&& (timeOfLoss == that.timeOfLoss)
				&& (dateToRemember == that.dateToRemember)
				&& (dateCreated == that.dateCreated)
				&& (dateModified == that.dateModified)
				&& (healingActive == that.healingActive)
				&& (memoryEnabled == that.memoryEnabled)
				&& (userHealingReported == that.userHealingReported)
				&& (userMemoryReported == that.userMemoryReported)
				&& Objects.equals( serverUid, that.serverUid )
				&& Objects.equals( serverPregnancyUid, that.serverPregnancyUid )
				&& Objects.equals( serverChildUid, that.serverChildUid )
				&& Objects.equals( name, that.name ));
	}

	@Override
	public int hashCode()
	{
		// userMemoryReported is not hashed. Records that are equal still hash the same, since the
		// hash uses only fields that equals compares.
		return Objects.hash( localId, serverUid, serverPregnancyUid, serverChildUid, localChildId, timeOfLoss, name,
				dateToRemember, dateCreated, dateModified, healingActive, memoryEnabled, userHealingReported );
	}

	@Override
	public String toString()
	{
		return "MemoryRecord{" +
				"mLocalId=" + localId +
				", mServerUid='" + serverUid + '\'' +
				", mServerPregnancyUid='" + serverPregnancyUid + '\'' +
				", mServerChildUid='" + serverChildUid + '\'' +
				", mLocalChildId=" + localChildId +
				", mTimeOfLoss=" + timeOfLoss +
				", mName='" + name + '\'' +
				", mDateToRemember=" + dateToRemember +
				", mDateCreated=" + dateCreated +
				", mDateModified=" + dateModified +
				", mIsHealingActive=" + healingActive +
				", mIsMemoryEnabled=" + memoryEnabled +
				", mIsUserHealingReported=" + userHealingReported +
				", mIsUserMemoryReported=" + userMemoryReported +
				'}';
	}

	@Override
	public void writeToParcel( Parcel out, int flags )
	{
		// Longs, then strings, then booleans in this exact order; changing it changes the format.
		out.writeLong( localId );
		out.writeString( serverUid );
		out.writeString( serverPregnancyUid );
		out.writeString( serverChildUid );
		out.writeLong( localChildId );
		out.writeLong( timeOfLoss );
		out.writeString( name );
		out.writeLong( dateToRemember );
		out.writeLong( dateCreated );
		out.writeLong( dateModified );
		out.writeBoolean( healingActive );
		out.writeBoolean( memoryEnabled );
		out.writeBoolean( userHealingReported );
		out.writeBoolean( userMemoryReported );
	}
}
