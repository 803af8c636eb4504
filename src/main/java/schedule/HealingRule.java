package schedule;

import java.util.List;

/**
 * A healing section. Kind 0 is the section read from JSON, which only marks that the content is
 * meant for healing mode (NonNullMatcher kind 0 checks its presence). DEFAULT is the matcher for a
 * profile in no stage that content is meant for: it accepts nothing.
 */
public final class HealingRule implements Matcher2 {
    public static final HealingRule DEFAULT = new HealingRule(1);

    public final int kind;

    public HealingRule(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean matches(Object arg) {
        return false;
    }

    @Override
    public Object select(List list) {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HealingRule && ((HealingRule) o).kind == kind;
    }

    @Override
    public int hashCode() {
        return kind;
    }
}
