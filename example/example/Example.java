package example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts each host's part under Robolectric, which stands in for Android. JUnit only hosts
 * Robolectric here: each part is one run that prints what its host sees.
 */
public class Example {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(SamsungExample.class, PayExample.class, ShareExample.class,
                WidgetExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED " + failure.getTestHeader() + ": " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
