// Stand-in for customview's renamed interface d_2, which the app's web-bridge helper declares.
package androidx.customview.widget;

public interface d_2 {
}
