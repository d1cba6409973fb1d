/*
 * Names three request methods: POST, GET and POSTJSON.
 */
package app.net;

public enum RequestMethod {
    POST,
    GET,
    POSTJSON
}
