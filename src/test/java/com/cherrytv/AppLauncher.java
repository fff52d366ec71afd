package com.cherrytv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (Robolectric) against the stub server and prints what the screen
 * shows. Not part of the test suite: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        MainActivityTest screen = new MainActivityTest();
        screen.start();
        System.out.println("kinds:    " + MainActivityTest.texts(screen.list(R.id.kind_list)));
        System.out.println("channels: " + MainActivityTest.texts(screen.list(R.id.chal_list)));
        System.out.println("playing:  " + screen.playing());
        screen.stop();
    }
}
