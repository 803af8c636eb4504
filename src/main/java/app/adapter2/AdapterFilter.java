/*
 * Address suggestion filter bound to the PagedArrayAdapter that created it, passing its
 * ConfigHelpers source to the superclass.
 */
package app.adapter2;

import app.address2.AddressSuggestionFilter;
import app.helpers.ConfigHelpers;

public final class AdapterFilter extends AddressSuggestionFilter {

    public final PagedArrayAdapter owner;

    public AdapterFilter(PagedArrayAdapter owner, ConfigHelpers newTask) {
        super(newTask);
        this.owner = owner;
    }

}
