/*
 * The HTTP request methods available here: GET and POST.
 */
package net.rentarex;

public enum RequestMethod {
    GET,
    POST
}
