package com.jalnerix.saleapp;

import static org.junit.Assert.assertEquals;

import com.jalnerix.saleapp.apshare.ShareEntryActivity;
import com.jalnerix.saleapp.entity.EventMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
public class SaleAppTest {

    public static class Recorder {
        final List<String> events = new ArrayList<>();

        @Subscribe
        public void on(EventMessage message) {
            // Screens left open by other tests answer "foreground" with events of their own.
            if ("foreground".equals(message.getMessage())) {
                events.add(message.getMessage());
            }
        }
    }

    /**
     * A screen that covers another without stopping it (a dialog-style screen) must not keep the app counted as in
     * the foreground: after everything stops, the next start reports "foreground".
     */
    @Test
    public void returnAfterACoveringScreenPostsForeground() {
        Recorder recorder = new Recorder();
        EventBus.getDefault().register(recorder);
        try {
            ActivityController<ShareEntryActivity> main = Robolectric.buildActivity(ShareEntryActivity.class).setup();
            main.pause();
            Robolectric.buildActivity(ShareEntryActivity.class).setup().pause().stop().destroy();
            main.resume();

            main.pause().stop();
            main.start();

            assertEquals(1, recorder.events.size());
            assertEquals("foreground", recorder.events.get(0));
        } finally {
            EventBus.getDefault().unregister(recorder);
        }
    }
}
