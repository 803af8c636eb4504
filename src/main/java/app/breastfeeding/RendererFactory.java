/*
 * Builds a Target from an array of children, an array of memory records and one conception
 * attempt.
 */
package app.breastfeeding;

import app.ads2.Child;
import app.ads2.ConceptionAttempt;
import app.ads2.MemoryRecord;

public interface RendererFactory {
    Target create(Child[] children,
                  MemoryRecord[] records,
                  ConceptionAttempt conception);
}
