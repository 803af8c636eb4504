package loaders;

/**
 * What a messages screen keeps for loading the user's reactions to the shown messages (the
 * reactions view model, app.loaders.CommunityReactionsViewModel, which the screen requests and
 * listens through).
 */
public interface ReactionsProvider {
}
