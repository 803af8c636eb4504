/*
 * A symptoms journal entry: the base fields plus an int array of symptom ids and a profile mode.
 * Parcel.writeIntArray writes the array with its length first, and profileMode goes after it. The
 * array is cloned on copy and compared by content, so two entries with the same ids in the same
 * order are equal.
 */
package app.activity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.ui.ParcelableCreator;

import java.util.Arrays;
import java.util.Objects;

/**
 * A journal entry of symptoms (type 9): the symptom ids and the profile mode the user was in when
 * logging them (1 to 4; 0 unset). The creator reads both after the base fields.
 */
public final class JournalSymptomsEntry extends Activity2 {
    public static final Parcelable.Creator<JournalSymptomsEntry> CREATOR = new ParcelableCreator(9);

    /**
     * It starts as an empty array, not null, so a fresh entry can be parcelled, cloned and hashed
     * before any symptom is set.
     */
    @NonNull
    public int[] symptoms = new int[0];
    public int profileMode;

    public JournalSymptomsEntry(int activityType) {
        super(activityType);
    }

    public JournalSymptomsEntry(long userLocalId, long childId) {
        super(9, userLocalId, childId);
    }

    public JournalSymptomsEntry(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeIntArray(symptoms);
        dest.writeInt(profileMode);
    }

    @NonNull
    @Override
    public JournalSymptomsEntry copy() {
        JournalSymptomsEntry copy = copyBaseTo(new JournalSymptomsEntry(userLocalId, childId));
        // The clone keeps the copy's array apart from the original's, in the same order: {3, 1}
        // stays {3, 1}.
        copy.symptoms = symptoms.clone();
        copy.profileMode = profileMode;
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        if (!super.equals(other) || getClass() != other.getClass()) {
            return false;
        }
        JournalSymptomsEntry that = (JournalSymptomsEntry) other;
        return profileMode == that.profileMode && Arrays.equals(symptoms, that.symptoms);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the array by content, which matches the Arrays.equals in equals.
        // Passing the array itself would hash it by identity.
        return Objects.hash(super.hashCode(), profileMode, Arrays.hashCode(symptoms));
    }
}
