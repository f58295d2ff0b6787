/*
 * Checks that the launcher screen is ImagePickerActivity with its picker, more-apps and privacy
 * views shown. It also checks that clicking the picker button, once storage write permission is
 * granted, starts PickerImageActivity.
 */
package com.selrolin.auto.background.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartsAndItsPickerButtonOpensThePicker() throws Exception {
        Activity activity = AppLauncher.startLauncherActivity();
        assertEquals("com.selrolin.chooser.editor.ImagePickerActivity", activity.getClass().getName());
        assertTrue(activity.findViewById(R.id.image_picker_button).isShown());
        assertTrue(activity.findViewById(R.id.moreapps).isShown());
        assertTrue(activity.findViewById(R.id.privacy).isShown());

        // The permission is granted before the click, so the click should go straight on to start
        // the picker.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.image_picker_button).performClick();

        // getNextStartedActivity returns the oldest recorded start not yet taken, which is the one
        // the click caused.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickerImageActivity.class.getName(), started.getComponent().getClassName());
    }
}
