/*
 * Parcelable holder for a map of boolean statuses. The Parcel constructor and writeToParcel both
 * go through the ParcelWebUriUtils boolean map helpers, so the format in the Parcel is set there.
 * equals and hashCode depend only on the map.
 */
package app.ads2;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.RecapParcelCreator;
import com.zennezo.utils.ParcelWebUriUtils;

import java.util.HashMap;
import java.util.Objects;

public final class EmailSubscriptionStatus implements Parcelable
{
	public static final Parcelable.Creator<EmailSubscriptionStatus> CREATOR = new RecapParcelCreator( 16 );

	public final HashMap statuses;

	public EmailSubscriptionStatus()
	{
		statuses = new HashMap();
	}

	public EmailSubscriptionStatus(Parcel in)
	{
		// The map must exist before reading, since the helper fills the given map.
		statuses = new HashMap();
		ParcelWebUriUtils.readBooleanMap( in, statuses );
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
		EmailSubscriptionStatus that = (EmailSubscriptionStatus) o;
		return Objects.equals( statuses, that.statuses );
	}

	@Override
	public int hashCode()
	{
		return Objects.hash( statuses );
	}

	@Override
	public String toString()
	{
		return "EmailSubscriptionStatus{" +
				"mStatus=" + statuses +
				'}';
	}

	@Override
	public void writeToParcel( Parcel out, int flags )
	{
		ParcelWebUriUtils.writeBooleanMap( out, statuses );
	}
}
