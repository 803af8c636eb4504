package app.account;

/**
 * Declaration order fixes ordinal() values, so reordering changes anything that relies on them.
 */
public enum UserState {
	NO_ACCOUNT,
	NO_DATA,
	NO_PREGNANCY,
	HEALING_MODE,
	TRYING_TO_CONCEIVE_MODE,
	PREGNANCY,
	CHILD,
	CHILD_HARD_STOP
}
