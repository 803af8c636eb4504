/*
 * Value pair of a command name and its JavaScript arguments, both fixed at construction.
 */
package app.dispatch7;

import app.license.JsArgument;

public final class Command {
    public final String name;
    public final JsArgument[] args;

    public Command(String name, JsArgument... args) {
        this.name = name;
        this.args = args;
    }
}
