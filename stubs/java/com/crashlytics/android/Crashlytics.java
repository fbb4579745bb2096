package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash-reporting kit, which no registry here serves: a kit that
 * Fabric.with starts. It reports nothing anywhere.
 */
public class Crashlytics {
}
