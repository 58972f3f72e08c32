package com.obnovio.sdk.utils;

/**
 * Release switch: true picks the production hosts in Urls, which reads it once when first loaded.
 */
public class Control {
    public static boolean isRelease = false;
}
