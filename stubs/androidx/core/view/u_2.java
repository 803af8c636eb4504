// Stand-in for core's renamed interface u_2, which the app's container layouts declare.
package androidx.core.view;

public interface u_2 {
}
