/*
 * Runs several service commands as one batch through a single BatchExecutorCommand that the loader
 * owns. Callers chain add and the two setters to fill and configure that command. onSubmitCommand
 * then hands the same command to the loader base, so all configuration must happen before the load
 * starts. Both success and failure return a Response that carries the per-command result bundles
 * alongside the boolean outcome.
 */
package com.zennezo.net.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.net.commands.BatchExecutorCommand;
import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.LoaderResponseWrapper;

import java.util.List;

public class BatchExecutorLoader extends AbstractExecutorAsyncLoader<Boolean> {

	/**
	 * Created once per loader and returned as-is on every submit, so every command added here goes
	 * into the same batch.
	 */
	public final BatchExecutorCommand command;

	public BatchExecutorLoader(@NonNull Context context) {
		super(context);
		command = new BatchExecutorCommand();
	}

	/**
	 * Returns this so that calls to add and the setters can be chained while the loader is built.
	 */
	public BatchExecutorLoader add(@NonNull ServiceCommand command, @Nullable String clientTag) {
		this.command.add(command, clientTag);
		return this;
	}

	public BatchExecutorLoader setAbortOnErrorEnabled(boolean value) {
		command.setAbortOnErrorEnabled(value);
		return this;
	}

	public BatchExecutorLoader setDeliverResults(boolean deliverResults) {
		command.setDeliverResults(deliverResults);
		return this;
	}

	@NonNull
	@Override
	public LoaderResponse<Boolean> onSuccess(@NonNull Bundle data) {
		List<Bundle> list = BatchExecutorCommand.getResults(data);
		// Success always reports TRUE, and the individual outcomes are only in the attached
		// bundles.
		return new Response(Boolean.TRUE, list);
	}

	@NonNull
	@Override
	public LoaderResponse<Boolean> onFailure(@NonNull Bundle data) {
		LoaderResponse<Boolean> response = super.onFailure(data);
		List<Bundle> list = BatchExecutorCommand.getResults(data);
		// Keeps the base failure response and adds whatever result bundles the failed batch data
		// holds.
		return new Response(response, list);
	}

	@NonNull
	@Override
	public ServiceCommand onSubmitCommand(@NonNull Context context) {
		return command;
	}

	/**
	 * Delegates the boolean response to the wrapped LoaderResponse and adds the result list, which
	 * may be null.
	 */
	public static class Response extends LoaderResponseWrapper<Boolean> {

		public final List<Bundle> results;

		public Response(@NonNull LoaderResponse<Boolean> response,
		         @Nullable List<Bundle> results) {
			super(response);
			this.results = results;
		}

		public Response(@NonNull Boolean result, @Nullable List<Bundle> results) {
			super(new LoaderResponse<>(result));
			this.results = results;
		}

		@Nullable
		public List<Bundle> getResults() {
			return results;
		}

	}
}
