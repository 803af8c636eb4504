package app.ads2;

/**
 * Which daily feed a screen shows. Callers branch on the ordinal (tracking, feed index), so the
 * order of the constants is fixed: pregnancy, child, healing, native article, trying to conceive,
 * twins.
 */
public enum AdPlacement
{
	PREGNANCY,
	CHILD,
	HEALING,
	NATIVE_ARTICLE,
	TRYING_TO_CONCEIVE,
	TWINS
}
