/*
 * Checks that start() opens the side chooser when no side is stored and goes straight to the play
 * screen once a side is stored.
 */
package io.cyneria.apps.lightsaber;

import static org.junit.Assert.assertTrue;

import io.cyneria.apps.lightsaber.Fragments.FragChooseSide;
import io.cyneria.apps.lightsaber.Play.FragPlay;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void firstStartShowsTheSideChooserAndAStoredSideThePlayScreen() {
        start();
        assertTrue(shown() instanceof FragChooseSide);

        prefs.setUserSide("blue");
        start();
        assertTrue(shown() instanceof FragPlay);
    }
}
