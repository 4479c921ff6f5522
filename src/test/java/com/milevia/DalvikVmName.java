/*
 * Runs once as a JUnit run starts, before any test, setting a system property that lasts the whole
 * JVM.
 */
package com.milevia;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Makes Retrofit deliver its callbacks on the main looper, as it does on a device. */
public class DalvikVmName extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        System.setProperty("java.vm.name", "Dalvik");
    }
}
