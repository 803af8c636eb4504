package ads2;

import app.ads2.Pregnancy;

/**
 * The signed-in user's synced pregnancy and the age group of the account's profile, as
 * UserProfileLoader builds them.
 */
public final class AgeGroupInfo {
    public Pregnancy pregnancy;
    /** The profile's "up_age_group", or null. */
    public String ageGroup;
}
