/*
 * A JUnit rule that sends System.out to an in-memory buffer for one test and restores the previous
 * stream afterwards. assertSent builds the exact expected line and fails showing everything
 * captured.
 */
package com.jallenor;

import static org.junit.Assert.assertTrue;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Captures what the Unity stand-in prints for each UnitySendMessage. */
public class UnityOut extends ExternalResource {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream original;

    @Override
    protected void before() {
        original = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @Override
    protected void after() {
        System.setOut(original);
    }

    public String text() {
        return out.toString();
    }

    public void assertSent(String method, String message) {
        // Matching is by substring over the whole capture, so order is not checked and any earlier
        // identical line also passes.
        String line = "UnityKingskySDKPlugin." + method + "(" + message + ")";
        assertTrue("expected " + line + " in:\n" + text(), text().contains(line));
    }
}
