/*
 * Outcome whose result is an Article, carrying an extra DateScheduleModule in postResult.
 */
package app.loaders;

import com.zennezo.utils.Outcome;

import content.articles.Article;
import schedule.DateScheduleModule;

public final class ResultWithPostLoader extends Outcome {
    public final DateScheduleModule postResult;

    public ResultWithPostLoader(Article result, DateScheduleModule postResult) {
        super(result);
        this.postResult = postResult;
    }
}
