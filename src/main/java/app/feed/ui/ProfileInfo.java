/*
 * Value snapshot of the profile fields used to personalise content: due-date state, baby name,
 * stage, size group, category and greeting. The two factories fill it differently. create needs no
 * Context, clears more placeholder names and fixes the size group and greeting. createWithContext
 * asks for pregnancy state and size type and builds a greeting. equals and hashCode cover all six
 * fields, so two snapshots are equal exactly when every field matches.
 */
package app.feed.ui;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.account.AccountProfile;

import com.zennezo.R;
import com.zennezo.ui.fragment.NativeArticleFragment2;
import com.zennezo.utils.PregnancyTimeline;

import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public final class ProfileInfo {

    public boolean hasDueDate;

    public String babyName;
    public String stage;
    public String sizeGroup;
    public String category;
    public String greeting;

    public static ProfileInfo create(@NonNull AccountProfile profile) {
        ProfileInfo info = new ProfileInfo();
        long dueDate = profile.getDueDateOrDefault();
        boolean babyBorn = profile.isBabyBorn();
        // Long.MIN_VALUE is treated as no due date; otherwise the timeline must also report a
        // valid month for the current time and birth state.
        info.hasDueDate = dueDate != Long.MIN_VALUE &&
                new PregnancyTimeline(dueDate, System.currentTimeMillis()).isMonthValid(babyBorn);
        if (info.hasDueDate) {
            info.babyName = profile.getBabyName();
            info.stage = profile.getChildGender();
            // Empty names and the placeholders "Baby-To-Be" and "Baby", in any letter case, become
            // null.
            if (TextUtils.isEmpty(info.babyName) ||
                    info.babyName.equalsIgnoreCase("Baby-To-Be") ||
                    info.babyName.equalsIgnoreCase("Baby")) {
                info.babyName = null;
            }
        } else {
            info.babyName = null;
            // Without a due date, the stage is the literal "unknown" and no name is kept.
            info.stage = "unknown";
        }
        info.sizeGroup = "fruits";
        if (profile.hasAccount()) {
            // Profiles with an account read "m_msys", defaulting to "i"; profiles without an
            // account always get "i".
            info.category = profile.getString("m_msys", "i");
        } else {
            info.category = "i";
        }
        info.greeting = null;
        return info;
    }

    public static ProfileInfo createWithContext(@NonNull AccountProfile profile, @NonNull Context context) {
        ProfileInfo info = new ProfileInfo();

        info.hasDueDate = NativeArticleFragment2.isPregnancy(profile);
        if (info.hasDueDate) {
            info.babyName = profile.getBabyName();
            info.stage = profile.getChildGender();
            // Unlike create, this keeps the name "Baby"; only empty names and "Baby-To-Be" are
            // cleared.
            if (TextUtils.isEmpty(info.babyName) ||
                    info.babyName.equalsIgnoreCase("Baby-To-Be")) {
                info.babyName = null;
            }
        } else {
            info.babyName = null;
            info.stage = "unknown";
        }
        info.sizeGroup = profile.getSizeType();
        if (profile.hasAccount()) {
            info.category = profile.getString("m_msys", "i");
            String firstName = profile.getString("FirstName", null);
            String gender = profile.getUserDataStore().getUserData(profile.account, "Gender");
            // A greeting is built only for a stored gender of "f": with the first name when there
            // is one, and the generic greeting otherwise. Any other or missing gender gives null.
            if (TextUtils.equals(gender, "f")) {
                info.greeting = TextUtils.isEmpty(firstName) ?
                        context.getString(R.string.text_community_info_info_greeting) :
                        context.getString(R.string.text_community_info_info_greeting2, firstName);
            } else {
                info.greeting = null;
            }
        } else {
            info.category = "i";
            info.greeting = null;
        }
        return info;

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ProfileInfo other = (ProfileInfo) obj;
        return hasDueDate == other.hasDueDate &&
                Objects.equals(babyName, other.babyName) &&
                Objects.equals(stage, other.stage) &&
                Objects.equals(sizeGroup, other.sizeGroup) &&
                Objects.equals(category, other.category) &&
                Objects.equals(greeting, other.greeting);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, which keeps the two consistent.
        return Objects.hash(
                hasDueDate,
                babyName,
                stage,
                sizeGroup,
                category,
                greeting
        );
    }
}
