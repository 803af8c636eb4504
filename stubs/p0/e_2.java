// Stand-in for the renamed loader type e_2 of the loader library (its content package, here p0).
// The project's own loader, app.taskloader.Loader, implements it, so the loaders that callbacks
// create under this name are the project's loaders.
package p0;

public interface e_2 {
    /** The id the loader was registered under. */
    int getId();
}
