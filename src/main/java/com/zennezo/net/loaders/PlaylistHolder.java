/*
 * Carries a list of video entries and a position in that list across a Parcel, so it can travel in
 * a Bundle or Intent. writeToParcel writes the list and then the int, and the Parcel constructor
 * reads them back in that same order. Changing one without the other breaks restoring.
 */
package com.zennezo.net.loaders;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.content.model.PregnancyFeed;

import java.util.List;

public class PlaylistHolder implements Parcelable {

	@NonNull
	public final List<PregnancyFeed.VideoEntry> playlist;

	public final int position;

	/**
	 * The position defaults to 0.
	 */
	public PlaylistHolder(@NonNull List<PregnancyFeed.VideoEntry> playlist) {
		this(playlist, 0);
	}

	public PlaylistHolder(@NonNull List<PregnancyFeed.VideoEntry> playlist, int position) {
		this.playlist = playlist;
		this.position = position;
	}

	public List<PregnancyFeed.VideoEntry> getPlaylist() {
		return playlist;
	}

	public int getPosition() {
		return position;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the reads in the Parcel constructor.
		dest.writeTypedList(playlist);
		dest.writeInt(position);
	}

	public PlaylistHolder(Parcel in) {
		this.playlist = in.createTypedArrayList(PregnancyFeed.VideoEntry.CREATOR);
		this.position = in.readInt();
	}

	/**
	 * Parcelable requires this CREATOR so the framework can rebuild holders and arrays of them.
	 */
	public static final Creator<PlaylistHolder> CREATOR = new Creator<PlaylistHolder>() {
		@Override
		public PlaylistHolder createFromParcel(Parcel source) {
			return new PlaylistHolder(source);
		}

		@Override
		public PlaylistHolder[] newArray(int size) {
			return new PlaylistHolder[size];
		}
	};
}
