/*
 * Declares an empty public class with no declared fields or methods.
 */
package io.agora.openlive.helper;

public class EmptyHelper {
}
