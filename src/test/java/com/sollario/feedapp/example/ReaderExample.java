/*
 * Runs under Robolectric as a JUnit test with no assertions and prints the outcome of setApiKey
 * and downloads, so a refusal never makes it fail. Each call idles the main looper and turns the
 * replies into one line of text.
 */
package com.sollario.feedapp.example;

import android.content.Context;

import com.sollario.feedapp.ReaderPluginLauncher;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Does the Flutter host's part and no more: registers the plugin with a messenger and the
 * application context, then, as Dart, calls setApiKey with the key it is given and downloads.
 * Robolectric is the Android host. Not part of the test run; the README says how to start it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {
    @Test
    public void run() {
        // Dart's channel is built on otherEnd() of this same messenger.
        BinaryMessenger platform = new BinaryMessenger();
        Context context = RuntimeEnvironment.getApplication();
        ReaderPluginLauncher.registerWith(new PluginRegistry.Registrar() {
            @Override
            public BinaryMessenger messenger() {
                return platform;
            }

            @Override
            public Context context() {
                return context;
            }
        });
        MethodChannel dart = new MethodChannel(platform.otherEnd(), "Reader");
        // Read from the key system property; empty when it is unset.
        String key = System.getProperty("key", "");
        System.out.println("setApiKey(" + key + ") -> " + call(dart, "setApiKey", Map.of("api", key))
                + " (false means refused: the reader SDK's licence stand-in refuses every key)");
        // Called whatever setApiKey returned, so the printout shows what the plugin does without a
        // granted key.
        System.out.println("downloads -> " + call(dart, "downloads", null));
    }

    private static String call(MethodChannel dart, String method, Object arguments) {
        List<String> replies = new ArrayList<>();
        dart.invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add("reply " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // An error shows its code, message and details, unlike ReaderTestBase.call, which
                // keeps only the details.
                replies.add("error " + errorCode + " (" + errorMessage + "): " + errorDetails);
            }
        });
        ShadowLooper.idleMainLooper();
        // Several replies are joined with commas; none gives "no reply".
        return replies.isEmpty() ? "no reply" : String.join(", ", replies);
    }
}
