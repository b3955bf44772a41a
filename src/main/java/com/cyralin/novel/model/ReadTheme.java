/*
 * A single public int; values outside 0 to 4 are not rejected here.
 */
package com.cyralin.novel.model;

/**
 * A reading theme offered in the settings: 0 white, 1 yellow, 2 red, 3 green, 4 black.
 */
public class ReadTheme {
    public int theme;
}
