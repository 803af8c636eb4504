/*
 * Factory that returns a new data source, built with the stored Context, on every createDataSource
 * call.
 */
package media.datasource;

import android.content.Context;

import y0.e_2;
import y0.f_2;

public final class ContextDataSourceFactory implements e_2 {
    public final Context context;

    public ContextDataSourceFactory(Context context) {
        this.context = context;
    }

    @Override
    public final f_2 createDataSource() {
        return new y0.a_2(context);
    }
}
