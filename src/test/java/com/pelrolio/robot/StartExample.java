package com.pelrolio.robot;

import android.app.Activity;

import org.junit.Test;

import stubserver.PushHub;

/**
 * The start, run alone (see README): the host creates App and the launcher from the manifest, with
 * the stand-in server running, and this prints what the screen shows. -Dsteps takes what a user
 * does next, separated by ';': type:ID=TEXT, click:ID-or-TEXT, back, grant (the runtime
 * permissions), push:JSON (the duty connection pushes a PushModel to every guard), wait, relaunch.
 */
public class StartExample extends AppTestCase {

    @Test
    public void start() throws Exception {
        launch();
        System.out.println(screenText());
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            if (step.startsWith("type:")) {
                type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else if (step.startsWith("click:")) {
                click(arg);
            } else if (step.equals("back")) {
                back();
            } else if (step.equals("grant")) {
                grantPermissions();
            } else if (step.startsWith("push:")) {
                PushHub.shared().send("*", arg);
            } else if (step.equals("wait")) {
                Thread.sleep(1500);
            } else if (step.equals("relaunch")) {
                for (Activity a : screens) {
                    a.finish();
                }
                screens.clear();
                launch();
            }
            Thread.sleep(300);
            settle();
            System.out.println("> " + step + "\n" + screenText());
        }
    }
}
