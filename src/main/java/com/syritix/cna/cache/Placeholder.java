/*
 * Empty class with no fields or methods of its own.
 */
package com.syritix.cna.cache;

public class Placeholder {
}
