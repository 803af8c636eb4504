package app.breastfeeding;

import java.util.LinkedList;

/**
 * What a tracker edit screen hands to the loader that saves its entry ({@link ActionLoader}): the
 * records the entry belongs to (0 feeding, 1 journal, as ActivityBatchCommand's kind), the loader's
 * flags ({@link ActionLoader#NO_FLAGS}), and the {@link ExecutableAction}s that run once the save
 * has succeeded. The list is created by the first screen that adds to it.
 */
public final class SessionAdapter {

	public final int kind;
	public final int flags;
	public LinkedList<Object> onSuccessActions;

	public SessionAdapter(int kind, int flags) {
		this.kind = kind;
		this.flags = flags;
	}
}
