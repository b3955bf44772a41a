/*
 * A compile-time constant, so javac copies its value into every class using it.
 */
package com.cyralin.novel.config;

/**
 * The key that SignUtils appends to the text it signs, shared with the backend; empty here.
 */
public class SignConfig {

    public static final String signKey = "";
}
