/*
 * Checks InputUtil's text overlay on top of UnityPlayerActivity. show puts an EditText with id
 * textArea into the current activity, and setText and close change or remove it. Each change
 * reaches an OnInputListener, which the test records as strings in events. The main looper is
 * idled after show and after close, and only then do the assertions see the field.
 */
package com.renravio.androidutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.dordano.dadi.UnityPlayerActivity;
import com.jalnerix.saleapp.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputUtilTest {
    private final List<String> events = new ArrayList<>();

    private InputUtil showOverUnity(String text, boolean multiLine) {
        // Building this activity first makes it UnityPlayer.currentActivity, which the
        // findViewById calls in the tests also rely on.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        InputUtil input = new InputUtil(null); // falls back to Unity's current activity
        input.setOnInputListener(new InputUtil.OnInputListener() {
            @Override
            public void onShowInput(int height) {
                events.add("show " + height);
            }

            @Override
            public void onCloseInput() {
                events.add("close");
            }

            @Override
            public void onInputText(String text) {
                events.add("text " + text);
            }
        });
        input.show(text, multiLine, false);
        // The overlay's work runs on the main looper, so it is idled before the field is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return input;
    }

    @Test
    public void showSetTextAndCloseReportToTheListener() {
        InputUtil input = showOverUnity("abc", false);
        // The field is found in the activity's own view tree, which shows that the overlay was
        // added there.
        EditText edit = UnityPlayer.currentActivity.findViewById(R.id.textArea);
        assertEquals("abc", edit.getText().toString());

        input.setText("hello");
        input.close();
        shadowOf(Looper.getMainLooper()).idle();

        // Setting up the field may report its text more than once.
        assertEquals("text abc", events.get(0));
        // Only the last two events are fixed: the new text must be reported before the close.
        assertEquals(Arrays.asList("text hello", "close"), events.subList(events.size() - 2, events.size()));
        // A null parent means the EditText was detached from its layout.
        assertNull("closing takes the field away", edit.getParent());
    }

    @Test
    public void multiLineModeGivesAMultiLineTextField() {
        showOverUnity("line", true);
        EditText edit = UnityPlayer.currentActivity.findViewById(R.id.textArea);

        // The exact value also proves that no other input flags were set beyond the text class and
        // multi-line.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, edit.getInputType());
    }
}
