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
     * The owner fragment's state is the one its host provides. Types 0 and 1 cast the owner to
     * CreateAccountFragment and SignupFragment; any other type casts it to LoginFragment. A
     * mismatched owner throws ClassCastException; a fragment without a host gives null.
     */
    @Override
    public final ExpandableState getExpandableState() {
        switch (type) {
            case 0:
                return stateOf(((CreateAccountFragment) owner).sessionController);
            case 1:
                return stateOf(((SignupFragment) owner).consentHost);
            default:
                return stateOf(((LoginFragment) owner).getLoadingController());
        }
    }

    private static ExpandableState stateOf(ExpandableStateProvider host) {
        return host != null ? host.getExpandableState() : null;
    }
}
