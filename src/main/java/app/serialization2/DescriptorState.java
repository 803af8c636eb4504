/*
 * Mutable holder for a descriptor reference, its name, a discriminator name and boolean flags,
 * with no logic of its own.
 */
package app.serialization2;

import app.support.LazyConsentCueHolder;

public final class DescriptorState {
    public LazyConsentCueHolder descriptor;
    public String discriminatorName;
    public boolean isAbstract;
    public boolean isInline;
    public boolean isNullable;
    public boolean isObject;
    public boolean isRequired;
    public boolean isTransient;
    public String name;
}
