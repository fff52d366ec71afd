package com.cherrytv;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The stub server, started once for all tests, and a handler that keeps the messages it gets. */
final class Stub {
    static final StubServer SERVER = start();

    private static StubServer start() {
        try {
            StubServer server = new StubServer(new File("stubs/data"));
            server.setAppSettings();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets the saved settings, host choice and shared-file folders that an earlier test's app left in singletons. */
    static void resetSettings() throws Exception {
        SERVER.setAppSettings();
        for (String[] field : new String[][]{{"com.linklib.utils.AppAdapter", "instance"}, {"com.linklib.utils.HostUtil", "ins"}}) {
            java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
    }

    static long count(String requestPrefix) {
        return SERVER.requests.stream().filter(r -> r.startsWith(requestPrefix)).count();
    }

    /** Runs the main looper until a message of that kind arrives (20 s at most). */
    static Message await(List<Message> messages, int what) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message msg : messages) {
                if (msg.what == what) {
                    messages.remove(msg);
                    return msg;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message " + what);
    }

    static Handler recorder(List<Message> messages) {
        return new Handler(Looper.getMainLooper(), msg -> {
            messages.add(Message.obtain(msg));
            return true;
        });
    }

    static List<Message> messages() {
        return new CopyOnWriteArrayList<>();
    }
}
