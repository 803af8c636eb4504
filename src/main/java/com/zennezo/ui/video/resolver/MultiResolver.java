package com.zennezo.ui.video.resolver;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;

import com.zennezo.content.model.PregnancyFeed;

import java.util.Arrays;

/**
 * Resolves a batch of entries, each with its own resolver, and reports once to a Callback2 when
 * every one of them has ended: the entries in the batch's order (a resolved entry in place of its
 * original, the original where resolving failed), and the positions and codes of the failures.
 * Its callback (getCallback) is the one that the batch's resolvers report to.
 */
public final class MultiResolver extends VideoResolver {

    @NonNull
    public final Callback2 callback2;
    @NonNull
    public EntryResolver[] resolvers = new EntryResolver[0];

    public MultiResolver(@NonNull Callback2 callback2) {
        // A batch has no single entry or position of its own.
        super(new Collector(callback2), null, -1);
        this.callback2 = callback2;
    }

    public void setResolvers(@NonNull EntryResolver[] resolvers) {
        this.resolvers = resolvers;
    }

    @Override
    public void resolve(@Error int error) {
        ((Collector) callback).begin(resolvers);
        for (EntryResolver resolver : resolvers) {
            resolver.resolve(error);
        }
    }

    public static final class Collector implements Callback {

        @NonNull
        public final Callback2 callback2;
        public int[] positions = new int[0];
        public PregnancyFeed.Entry[] entries = new PregnancyFeed.Entry[0];
        public boolean[] done = new boolean[0];
        public int[] errorPositions = new int[0];
        public int[] errors = new int[0];
        public int remaining;

        public Collector(@NonNull Callback2 callback2) {
            this.callback2 = callback2;
        }

        public void begin(@NonNull EntryResolver[] resolvers) {
            int count = resolvers.length;
            positions = new int[count];
            entries = new PregnancyFeed.Entry[count];
            done = new boolean[count];
            errorPositions = new int[0];
            errors = new int[0];
            remaining = count;
            for (int i = 0; i < count; i++) {
                positions[i] = resolvers[i].getPosition();
                entries[i] = resolvers[i].getEntry();
            }
            callback2.startResolving();
            if (count == 0) {
                finish();
            }
        }

        @Override
        public void startResolving(int position, @NonNull PregnancyFeed.Entry entry) {
        }

        /**
         * A null entry counts as a failure of the kind ERROR_OTHER.
         */
        @Override
        public void onResolved(int position, @Nullable PregnancyFeed.Entry resolvedEntry) {
            if (resolvedEntry == null) {
                onResolveError(position, ERROR_OTHER);
                return;
            }
            int i = indexOf(position);
            if (i != -1 && !done[i]) {
                entries[i] = resolvedEntry;
                end(i);
            }
        }

        @Override
        public void onResolveError(int position, int error) {
            int i = indexOf(position);
            if (i != -1 && !done[i]) {
                int n = errors.length;
                errorPositions = Arrays.copyOf(errorPositions, n + 1);
                errors = Arrays.copyOf(errors, n + 1);
                errorPositions[n] = position;
                errors[n] = error;
                end(i);
            }
        }

        /**
         * Each position ends once; a loader that delivers its result again changes nothing.
         */
        public void end(int i) {
            if (done[i]) {
                return;
            }
            done[i] = true;
            if (--remaining == 0) {
                finish();
            }
        }

        public void finish() {
            callback2.onResolved(positions, entries, errorPositions, errors);
        }

        public int indexOf(int position) {
            for (int i = 0; i < positions.length; i++) {
                if (positions[i] == position) {
                    return i;
                }
            }
            return -1;
        }

        @NonNull
        @Override
        public LoaderManager getLoaderManager() {
            return callback2.getLoaderManager();
        }

        @NonNull
        @Override
        public Context requireContext() {
            return callback2.requireContext();
        }
    }
}
