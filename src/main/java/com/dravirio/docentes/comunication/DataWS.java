package com.dravirio.docentes.comunication;

/**
 * A parameter of a GET request. The tasks always pass an empty list: every value travels in the
 * path of the URL.
 */
public class DataWS {
}
