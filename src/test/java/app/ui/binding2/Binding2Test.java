/*
 * Checks under Robolectric that six generated view bindings inflate their layouts and expose
 * non-null child views. It checks that two of them return their root view as contentLayout. It
 * also checks that binding a view without a required child fails with a NullPointerException whose
 * message ends in the missing id. Each test builds its own activity to inflate from.
 */
package app.ui.binding2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Each binding inflates its layout and finds the views it binds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Binding2Test {

    /**
     * Builds and sets up a throwaway activity so the inflater works with an activity context
     * rather than the bare application.
     */
    private static LayoutInflater inflater() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return LayoutInflater.from(activity);
    }

    @Test
    public void bindingsFindTheirViews() {
        LayoutInflater inflater = inflater();

        ConstraintIconBinding constraintIcon = ConstraintIconBinding.inflate(inflater);
        assertNotNull(constraintIcon.iconImage);
        assertNotNull(constraintIcon.captionText);

        DualInputBinding dualInput = DualInputBinding.inflate(inflater);
        assertNotNull(dualInput.firstInput);
        assertNotNull(dualInput.secondInput);

        IconRowBinding iconRow = IconRowBinding.inflate(inflater);
        assertNotNull(iconRow.iconImage);
        assertNotNull(iconRow.titleText);

        ImageRelativeBinding imageRelative = ImageRelativeBinding.inflate(inflater);
        assertNotNull(imageRelative.iconImage);
        // assertSame, not assertNotNull: contentLayout has to be the very root view the binding
        // inflated.
        assertSame(imageRelative.getRoot(), imageRelative.contentLayout);

        MessageRowBinding messageRow = MessageRowBinding.inflate(inflater);
        assertNotNull(messageRow.messageText);

        RelativeRootBinding relativeRoot = RelativeRootBinding.inflate(inflater);
        assertSame(relativeRoot.getRoot(), relativeRoot.contentLayout);
    }

    @Test
    public void missingViewIsNamed() {
        LayoutInflater inflater = inflater();
        try {
            // A bare LinearLayout has no children, so the lookup for first_input fails; fail()
            // catches bind returning normally.
            DualInputBinding.bind(new LinearLayout(inflater.getContext()));
            fail();
        } catch (NullPointerException e) {
            // The message doubles as the assertion text, so a mismatch shows what the binding
            // reported.
            assertTrue(e.getMessage(), e.getMessage().endsWith("first_input"));
        }
    }
}
