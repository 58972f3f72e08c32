package com.hospital.baitaike;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app under Robolectric (its host here) with the stand-ins up: runs the launcher through AppStartTest. */
public class StartApp {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppStartTest.class);
        for (Failure f : r.getFailures()) {
            System.out.println("FAILURE: " + f.getTestHeader() + " " + f.getTrace());
        }
        System.out.println("StartApp: run=" + r.getRunCount() + " failed=" + r.getFailureCount());
        // Robolectric leaves non-daemon threads behind: the JVM would wait forever
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
