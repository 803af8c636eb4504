package app.consent2;

import app.community.NativeArticleLoader;
import app.loaders2.ResolveDeeplinkLoader;

import java.util.concurrent.Callable;

/**
 * Behaviour depends on kind. The kind project files create is 1 (ResolveDeeplinkLoader): it loads
 * the article named by the input string and returns whether it was found. (Kind 0, WorkManager's
 * work-spec query, is created nowhere and was removed.)
 */
public final class WorkSpecQueryCallable implements Callable<Boolean> {

    public final int kind;

    public final Object owner;

    public final Object input;

    public WorkSpecQueryCallable(int kind, Object owner, Object input) {
        this.kind = kind;
        this.owner = owner;
        this.input = input;
    }

    @Override
    public final Boolean call() {
        // The input must be a String and the owner a ResolveDeeplinkLoader. The result is true when
        // the loaded article is non-null.
        return NativeArticleLoader.getArticle(new NativeArticleLoader((String) input).execute(((ResolveDeeplinkLoader) owner).getContext(), null)) != null;
    }
}
