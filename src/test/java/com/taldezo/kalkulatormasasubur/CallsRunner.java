/*
 * Reads the file named by the calls system property one line at a time and sends each line to a
 * single ChannelHost, then prints the reply along with any toast and notifications that call left
 * behind. A boot line does not make a call: it stores reminder times given as offsets from now and
 * broadcasts boot instead. When the file is done, every alarm still scheduled is fired, earliest
 * first, and the notifications each one posts are printed. Last, the text of each home-screen
 * widget is printed.
 */
package com.taldezo.kalkulatormasasubur;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the Flutter side from a calls file, one call a line, and prints what the app
 * answers and shows. Run as mvn test -Dtest=CallsRunner -Dcalls=FILE; README.md gives the format.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsRunner {
    @Test
    public void run() throws Exception {
        ChannelHost host = new ChannelHost();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The limit of 2 keeps a JSON argument with spaces whole: tambahhaid {"a": 1} splits
            // into the method and {"a": 1}.
            String[] parts = line.split("\\s+", 2);
            String arguments = parts.length > 1 ? parts[1] : null;
            if (parts[0].equals("boot")) {
                JSONObject offsets = new JSONObject(arguments);
                long now = System.currentTimeMillis();
                host.boot(now + offsets.getLong("milisalarm"), now + offsets.getLong("milisalarmhyad"));
                System.out.println("boot -> BOOT_COMPLETED sent");
            } else {
                System.out.println(parts[0] + " -> " + host.call(parts[0], arguments));
            }
            String toast = host.takeToast();
            if (toast != null) {
                System.out.println("toast: " + toast);
            }
            printNotifications(host);
        }
        String receiver;
        while ((receiver = host.deliverNextAlarm()) != null) {
            System.out.println("alarm: " + receiver);
            printNotifications(host);
        }
        for (String widget : host.widgets()) {
            System.out.println("widget: " + widget);
        }
    }

    private static void printNotifications(ChannelHost host) {
        for (String notification : host.takeNotifications()) {
            System.out.println("notification: " + notification);
        }
    }
}
