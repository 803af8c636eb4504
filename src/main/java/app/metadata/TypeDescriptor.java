/*
 * Describes a type by its serial name, kind, nullability and inline flag, plus per-element names,
 * descriptors, annotations and optionality addressed by index.
 */
package app.metadata;

import app.consent.util.SharedHelper;

import java.util.List;

@SuppressWarnings("unused")
public interface TypeDescriptor {
    List getAnnotations();

    String getSerialName();

    boolean isInline();

    boolean isNullable();

    SharedHelper getKind();

    int getElementsCount();

    String getElementName(int index);

    TypeDescriptor getElementDescriptor(int index);

    /**
     * Maps an element name back to the index that the other element methods take.
     */
    int getElementIndex(String name);

    List getElementAnnotations(int index);

    boolean isElementOptional(int index);
}
