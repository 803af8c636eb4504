package com.zennezo.ui.fragment;

/**
 * Resolves the {@link ExpandableState} of the owning fragment.
 */
public final class SourceProvider implements ExpandableStateProvider {
    public final int type;
    public final BaseFragment owner;

    public SourceProvider(BaseFragment f, int type) {
        this.type = type;
        this.owner = f;
    }

    /**
     * Types 0 and 1 cast the owner to CreateAccountFragment and SignupFragment; any other type
     * casts it to LoginFragment. A mismatched owner throws ClassCastException.
     */
    @Override
    public final ExpandableState getExpandableState() {
        switch (type) {
            case 0:
                return ((CreateAccountFragment)owner).expandableState;
            case 1:
                return ((SignupFragment)owner).expandableState;
            default:
                return ((LoginFragment)owner).requestGuard;
        }
    }
}
