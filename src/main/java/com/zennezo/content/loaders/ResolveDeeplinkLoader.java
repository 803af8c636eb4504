/*
 * Decides on a background thread whether a deeplink URL can be handled, and returns the URL
 * together with a resolved flag. A URL the deep-linking activity cannot resolve fails at once, and
 * a URI that one of the local deep activities accepts succeeds at once. Any other URL is checked
 * online by one or two lookup tasks on a shared thread pool, and it counts as resolved as soon as
 * any task reports a found entry or article.
 */
package com.zennezo.content.loaders;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zennezo.ZenneZoConfig;
import com.zennezo.commons.utils.AsyncLoader;
import com.zennezo.net.commands.GetArticleCommand;
import com.zennezo.net.commands.GetCommunityEntryByUrlCommand;
import com.zennezo.ui.DeepAuthorDetailsArticleActivity;
import com.zennezo.ui.DeepBabyGuideArticleActivity;
import com.zennezo.ui.DeepCalculatorActivity;
import com.zennezo.ui.DeepHealingFeedActivity;
import com.zennezo.ui.DeepPostalAddressPromptActivity;
import com.zennezo.ui.DeepSurveyResultArticleActivity;
import com.zennezo.ui.DeepTrimesterArticleActivity;
import com.zennezo.ui.DeepTryingToConceiveFeedActivity;
import com.zennezo.ui.DeepWeeklyFeedActivity;
import com.zennezo.ui.SettingsActivity;
import com.zennezo.ui.WTEDeepLinkingActivity;
import com.zennezo.ui.feeding.DeepFeedingActivity;
import com.zennezo.utils.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ResolveDeeplinkLoader extends AsyncLoader<ResolveDeeplinkLoader.Data> {

    public final String url;
    public final Account account;

    /**
     * Names each pool thread with a rising counter and runs it at minimum priority, so the network
     * lookups yield to other threads.
     */
    public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        public final AtomicInteger threadCounter = new AtomicInteger(0);
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread th = new Thread(r,
                    "[ResolveDeeplinkTask #" + threadCounter.getAndIncrement() + "]");
            th.setPriority(Thread.MIN_PRIORITY);
            return th;
        }
    };

    /**
     * Shared by every loader instance. It keeps 4 core threads and adds threads up to 16 only once
     * the 10-slot queue is full; idle extra threads end after 1 second. Under the default handler,
     * a submit beyond 16 running and 10 queued tasks is rejected with RejectedExecutionException.
     */
    public static final ThreadPoolExecutor EXECUTOR =
            new ThreadPoolExecutor(
                    4, 16, 1, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(10),
                    THREAD_FACTORY);

    /**
     * Result handed back to the caller: the URL string exactly as given, and whether some check
     * accepted it.
     */
    public static class Data {
        public String mUrl;
        public boolean mIsResolved;

        public Data(String url, boolean isResolved) {
            this.mUrl = url;
            this.mIsResolved = isResolved;
        }
    }

    public ResolveDeeplinkLoader(Context context, Account account, @NonNull String url) {
        super(context);
        this.url = url;
        this.account = account;
    }

    @Override
    public Data loadInBackground() {
        // First gate: a URL the deep-linking activity cannot handle comes back unresolved before
        // any parsing or network call.
        if (!WTEDeepLinkingActivity.canResolveString(getContext(), url)) {
            return unresolvedData();
        }
        Uri uri = Uri.parse(url);

        // The local checks are tried in this order, and the first match returns resolved; since
        // every match gives the same result, the order only changes how many checks run.
        if (DeepCalculatorActivity.isValidUri(uri)) {
            return resolvedData();
        } else if (DeepWeeklyFeedActivity.isValidUri(uri)) {
            return resolvedData();
        } else if (DeepTrimesterArticleActivity.isValidUri(uri)) {
            return resolvedData();
        } else if (DeepBabyGuideArticleActivity.isValidUri(uri)) {
            return resolvedData();
        } else if (DeepAuthorDetailsArticleActivity.isValidUri(uri)) {
            return resolvedData();
        } else if (SettingsActivity.isValidUri(uri)) {
            return resolvedData();
        } else if (DeepPostalAddressPromptActivity.isValidUri(uri)) {
            return resolvedData();
        } else if (DeepHealingFeedActivity.isValidUri(uri)) {
            return resolvedData();
        } else if (DeepSurveyResultArticleActivity.isValidUri(uri)) {
            return resolvedData();
        } else if (DeepTryingToConceiveFeedActivity.isValidUri(uri)) {
            return resolvedData();
        } else if (DeepFeedingActivity.isValidUri(uri)) {
            return resolvedData();
        } else {
            try {
                // Interruption, or a failure escaping resolveConcurrently, is logged and turned
                // into an unresolved result instead of an error.
                return resolveConcurrently(account, url);
            } catch (InterruptedException | ExecutionException e) {
                Log.e("ResolveDeeplinkLoader", "Cannot resolve deeplink: " + url, e);
                return unresolvedData();
            }
        }
    }

    @NonNull
    public final Data unresolvedData() {
        return new Data(url,false);
    }

    @NonNull
    public final Data resolvedData() {
        return new Data(url,true);
    }

    /**
     * Submits every task, then takes finished results in completion order, waiting up to 15
     * seconds per poll. The first true returns at once, and the other tasks are not cancelled.
     * Example: if the article lookup answers false after 2 s and the entry lookup true after 5 s,
     * the method returns resolved at about 5 s. If both tasks hang, two polls time out and it
     * returns unresolved after about 30 s.
     */
    public final Data resolveConcurrently(
            Account account,
            String url
    ) throws InterruptedException, ExecutionException {

        CompletionService<Boolean> cs =
                new ExecutorCompletionService<Boolean>(EXECUTOR);

        List<Callable<Boolean>> tasks = createResolveTasks(account, url);

        for (Callable<Boolean> task: tasks) {
            cs.submit(task);
        }

        // A timed-out poll also counts as a finished task
        for (int activeTaskCount = tasks.size(); activeTaskCount > 0; activeTaskCount--) {
            Future<Boolean> f = cs.poll(15, TimeUnit.SECONDS);

            if (f != null) {
                // A task that threw surfaces here as an ExecutionException; it counts as
                // unresolved and any other pending task is still awaited.
                try {
                    if (f.get()) {
                        return resolvedData();
                    }
                } catch (ExecutionException e) {
                    Log.e("ResolveDeeplinkLoader", "Resolve task failed: " + url, e);
                }
            }
        }

        // Reached when every polled task answered false, threw, or its poll timed out.
        return unresolvedData();
    }

    /**
     * Always holds the article task; the entry task comes before it only when an in-package
     * activity handles the URL, so the list has one or two tasks.
     */
    public final List<Callable<Boolean>> createResolveTasks(Account account, String url) {
        List<Callable<Boolean>> tasks = new ArrayList<>();
        addEntryResolver(tasks, account, url);
        addArticleResolver(tasks, account, url);
        return tasks;
    }

    public final void addEntryResolver(List<Callable<Boolean>> tasks, Account account, String url) {

        Intent intent = new Intent(ZenneZoConfig.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setPackage(getContext().getPackageName());

        // If there is a valid activity to handle community deeplink, we should check its existence.
        // Otherwise don't waste time on creation of this task
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            // Counts as resolved when the community lookup's result bundle holds a non-null entry
            // under EXTRA_ENTRY. An exception from the command surfaces as an ExecutionException
            // in resolveConcurrently.
            tasks.add(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    GetCommunityEntryByUrlCommand command = new GetCommunityEntryByUrlCommand(account, url);
                    Bundle response = command.call(getContext());
                    return response.getParcelable(GetCommunityEntryByUrlCommand.EXTRA_ENTRY) != null;
                }
            });
        }
    }

    public final void addArticleResolver(List<Callable<Boolean>> tasks, Account account, String url) {

        // Added every time, so each network resolution tries an article lookup; it returns true
        // only when getEntry finds an article in the result bundle.
        tasks.add(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                GetArticleCommand command = new GetArticleCommand(account, url);
                Bundle resultData = command.call(getContext());
                return GetArticleCommand.getEntry(resultData) != null;
            }
        });
    }
}
