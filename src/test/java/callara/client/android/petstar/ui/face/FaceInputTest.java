/*
 * Checks, under the zh-rCN resources, that picking the first pet face puts its bracketed name at
 * the cursor with a single image span over it, and that one backspace then removes that whole
 * name.
 */
package callara.client.android.petstar.ui.face;

import android.app.Activity;
import android.text.Editable;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.petstar.ui.face.pet.IconFaceHandler;
import callara.client.android.petstar.ui.face.pet.IconFacePageView;
import callara.client.android.uilibrary.publicview.PetstarEditText;

import static org.junit.Assert.assertEquals;

/**
 * A pet face picked in the face panel while typing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class FaceInputTest {

    @Test
    public void aPetFaceIsTypedAsItsNameAndDeletedWhole() {
        PetstarEditText edit = new PetstarEditText(Robolectric.buildActivity(Activity.class).setup().get(), null);
        edit.setText("Hi ");
        // The cursor sits after the three typed characters, so the face name must begin at offset
        // 3.
        edit.setSelection(3);
        IconFacePageView.input(edit, IconFaceHandler.DATA[0]);
        Editable text = edit.getText();
        assertEquals("Hi [smile]", text.toString());
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(3, text.getSpanStart(spans[0]));
        // One backspace must take out all seven characters of "[smile]", not only the closing
        // bracket.
        IconFacePageView.backspace(edit);
        assertEquals("Hi ", edit.getText().toString());
    }
}
