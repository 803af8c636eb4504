/*
 * Lists the group size tiers, and each one carries its member count in size.
 */
package app.group;

public enum GroupSize {
    Single(1),
    SmallGroup(10),
    LargeGroup(25);
    
    public final int size;

    GroupSize(int size) {
        this.size = size;
    }
}
