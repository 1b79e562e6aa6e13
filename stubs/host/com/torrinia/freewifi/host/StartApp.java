/*
 * The start command's host (Robolectric stands in for Android here): runs AppRun, which starts
 * the app, then exits, since Robolectric leaves threads running.
 *
 *     mvn -q test-compile exec:exec@start-app
 */
package com.torrinia.freewifi.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
