package ads2;

import app.ads2.Pregnancy;

/**
 * The signed-in user's stored profile with the account's age group (up_age_group), as
 * UserProfileLoader builds it.
 */
public final class AgeGroupInfo {
    public Pregnancy pregnancy;
    public String ageGroup;
}
