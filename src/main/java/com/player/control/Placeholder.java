/*
 * Declares an empty class with no members; the annotation silences unused warnings.
 */
package com.player.control;

@SuppressWarnings("unused")
public class Placeholder {
}
