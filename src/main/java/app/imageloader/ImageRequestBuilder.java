/*
 * Extends com.bumptech.glide.h_2 and overrides its chainable methods so each returns
 * ImageRequestBuilder, mostly by calling the same superclass method and casting the result.
 * ImageRequestManager.a creates one per requested resource class, so requests from that manager
 * can use this type's methods, including g, which is not an override. A few overrides take another
 * route: n sets the inherited flag M and returns this, E calls F with true, g hands a strategy to
 * A under option U2.m_2.g, and W and T both pass their argument to X.
 */
package app.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Request builder that keeps its own type through chained calls.
 */
public final class ImageRequestBuilder
    extends com.bumptech.glide.h_2 {

    /**
     * ImageRequestManager.a passes its own a and b fields, itself and the requested class; all
     * four go unchanged to the superclass constructor.
     */
    public ImageRequestBuilder(com.bumptech.glide.b_2 glide, com.bumptech.glide.k requestManager,
                        Class<?> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @Override
    public ImageRequestBuilder c_4() {
        return (ImageRequestBuilder) super.P_4();
    }

    @Override
    public ImageRequestBuilder clone() {
        return (ImageRequestBuilder) super.P_4();
    }

    @NonNull
    @Override
    public ImageRequestBuilder a(@NonNull d3.a_2<?> other) {
        // Each cast here and in the other overrides throws ClassCastException if the inherited
        // method returns an object that is not an ImageRequestBuilder.
        return (ImageRequestBuilder) super.M_3(other);
    }

    @NonNull
    @Override
    public ImageRequestBuilder f() {
        return (ImageRequestBuilder) super.f();
    }

    @NonNull
    @Override
    public ImageRequestBuilder S(d3.f_2<Object> requestListener) {
        return (ImageRequestBuilder) super.S(requestListener);
    }

    @NonNull
    @Override
    public ImageRequestBuilder M_3(@NonNull d3.a_2<?> requestOptions) {
        return (ImageRequestBuilder) super.M_3(requestOptions);
    }

    @NonNull
    @Override
    public ImageRequestBuilder I(L2.m_2<Bitmap>... transformation) {
        return (ImageRequestBuilder) super.I(transformation);
    }

    @NonNull
    @Override
    public ImageRequestBuilder P_4() {
        return (ImageRequestBuilder) super.P_4();
    }

    @NonNull
    @Override
    public ImageRequestBuilder d(@NonNull Class<?> resourceClass) {
        return (ImageRequestBuilder) super.d(resourceClass);
    }

    @NonNull
    @Override
    public ImageRequestBuilder i(Drawable errorDrawable) {
        return (ImageRequestBuilder) super.i(errorDrawable);
    }

    @NonNull
    @Override
    public ImageRequestBuilder j() {
        return (ImageRequestBuilder) super.j();
    }

    @NonNull
    @Override
    public ImageRequestBuilder k(L2.a_2 decodeFormat) {
        return (ImageRequestBuilder) super.k(decodeFormat);
    }

    @NonNull
    @Override
    public ImageRequestBuilder e(@NonNull N2.k strategy) {
        return (ImageRequestBuilder) super.e(strategy);
    }

    @NonNull
    public ImageRequestBuilder g(@NonNull U2.m_2 strategy) {
        // Calls A on this object rather than on super, so the override of A below runs and the
        // strategy is recorded as the value of option U2.m_2.g.
        return (ImageRequestBuilder) A(U2.m_2.g, strategy);
    }

    @NonNull
    @Override
    public <Y> ImageRequestBuilder A(@NonNull L2.h_2<Y> option, @NonNull Y y) {
        // Y ties the value's type to the option's type at compile time, so a mismatched value does
        // not compile.
        return (ImageRequestBuilder) super.A(option, y);
    }

    @NonNull
    @Override
    public ImageRequestBuilder B(@NonNull L2.e_2 key) {
        return (ImageRequestBuilder) super.B(key);
    }

    @NonNull
    @Override
    public ImageRequestBuilder s(int width, int height) {
        return (ImageRequestBuilder) super.s(width, height);
    }

    @NonNull
    @Override
    public ImageRequestBuilder n() {
        // No inherited n runs; only the inherited field M is set and the same builder comes back,
        // matching ImageRequestOptions.n.
        M = true;
        return this;
    }

    @NonNull
    @Override
    public ImageRequestBuilder q() {
        return (ImageRequestBuilder) super.q();
    }

    @NonNull
    @Override
    public ImageRequestBuilder p() {
        return (ImageRequestBuilder) super.p();
    }

    @NonNull
    @Override
    public ImageRequestBuilder o() {
        return (ImageRequestBuilder) super.o();
    }

    @NonNull
    @Override
    public ImageRequestBuilder C() {
        return (ImageRequestBuilder) super.C();
    }

    @NonNull
    @Override
    public ImageRequestBuilder u(Drawable errorDrawable) {
        return (ImageRequestBuilder) super.u(errorDrawable);
    }

    @NonNull
    @Override
    public ImageRequestBuilder t(int errorId) {
        return (ImageRequestBuilder) super.t(errorId);
    }

    @NonNull
    @Override
    public ImageRequestBuilder D(Resources.Theme theme) {
        return (ImageRequestBuilder) super.D(theme);
    }

    @NonNull
    @Override
    public ImageRequestBuilder E(@NonNull L2.m_2<Bitmap> transformation) {
        // Goes to the inherited F with true as its second argument instead of super.E, and casts
        // F's result.
        return (ImageRequestBuilder) F(transformation, true);
    }

    @NonNull
    @Override
    public ImageRequestBuilder K() {
        return (ImageRequestBuilder) super.K();
    }

    @NonNull
    @Override
    public ImageRequestBuilder h(int defaultId) {
        return (ImageRequestBuilder) super.h(defaultId);
    }

    @NonNull
    @Override
    public ImageRequestBuilder v(@NonNull com.bumptech.glide.e_2 priority) {
        return (ImageRequestBuilder) super.v(priority);
    }

    @NonNull
    @Override
    public ImageRequestBuilder L(d3.f_2<Object> requestListener) {
        return (ImageRequestBuilder) super.L(requestListener);
    }

    @NonNull
    @Override
    public ImageRequestBuilder U(Uri uri) {
        return (ImageRequestBuilder) super.U(uri);
    }

    @NonNull
    @Override
    public ImageRequestBuilder V(Integer resourceId) {
        return (ImageRequestBuilder) super.V(resourceId);
    }

    @NonNull
    @Override
    public ImageRequestBuilder W(String string) {
        // W and T share one path: their argument, a string or a J2.d_2 of Drawable, goes to the
        // inherited X and the result is cast.
        return (ImageRequestBuilder) X(string);
    }

    @NonNull
    @Override
    public ImageRequestBuilder T(J2.d_2<Drawable> toDraw) {
        return (ImageRequestBuilder) X(toDraw);
    }

}
