/*
 * Declares an empty final class with no fields or methods.
 */
package com.briremex.client;

public final class ClientUtils {
}
