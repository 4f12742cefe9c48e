/*
 * Launches the main activity on the test screen configuration and checks that each panel id is
 * filled by its expected custom view type. The presets list is checked as a platform fragment.
 */
package com.valmero.prometronome.activity;

import static org.junit.Assert.assertTrue;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.Launcher;
import com.valmero.prometronome.blackpixels.BPRelativeLayout;
import com.valmero.prometronome.downpanel.DownPanelLayout;
import com.valmero.prometronome.popuppanel.PopupPanelLayout;
import com.valmero.prometronome.practice.PRLayout;
import com.valmero.prometronome.presets.PSFragment;
import com.valmero.prometronome.settingspanel.SettingsLayout;
import com.valmero.prometronome.stage.StageLayout;
import com.valmero.prometronome.tempo.TPLayout;
import com.valmero.prometronome.timer.TMLayout;
import com.valmero.prometronome.uppanel.UpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Launcher.SCREEN)
public class MainActivityTest {

    @Test
    public void startsWithEveryPanel() {
        // Launcher.startMainActivity returns the activity once it is set up, so the views can be
        // read directly.
        MainActivity activity = Launcher.startMainActivity();

        assertTrue(activity.findViewById(R.id.upPanel) instanceof UpPanelLayout);
        assertTrue(activity.findViewById(R.id.downPanel) instanceof DownPanelLayout);
        assertTrue(activity.findViewById(R.id.popupPanelLayout) instanceof PopupPanelLayout);
        assertTrue(activity.findViewById(R.id.tempoPanel) instanceof TPLayout);
        assertTrue(activity.findViewById(R.id.timerPanel) instanceof TMLayout);
        assertTrue(activity.findViewById(R.id.practicePanel) instanceof PRLayout);
        assertTrue(activity.findViewById(R.id.settingsPanel) instanceof SettingsLayout);
        // The playlists panel is only checked to be a BPRelativeLayout.
        assertTrue(activity.findViewById(R.id.playlists_panel) instanceof BPRelativeLayout);
        // The presets list is looked up through getFragmentManager, the platform fragment manager,
        // by its container id.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.presets_list) instanceof PSFragment);
        assertTrue(activity.findViewById(R.id.stage_placeholder) instanceof StageLayout);
    }
}
