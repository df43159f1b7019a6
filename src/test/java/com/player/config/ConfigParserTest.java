/*
 * Parses a DetuVr XML string with ConfigParser after setting a base path, and checks the fields
 * the config objects come out with. These are the initial scene from settings, the two scenes in
 * document order, and the hall scene's image, view limits and hotspot. Urls starting with "/" are
 * expected with the base path in front, so "/hall.jpg" becomes "/sdcard/pano/hall.jpg".
 */
package com.player.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.player.config.scene.Hotspot;
import com.player.config.scene.Image2;
import com.player.config.scene.Scene;
import com.player.config2.DetuVrConfig;
import com.player.render.SingleTextureRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {

    /**
     * The lobby scene has only a preview and a plain sphere image. Hall carries every attribute
     * the test reads, including the second lens's suffixed attributes dr2 to roll2.
     */
    private static final String XML = "<DetuVr>"
            + "<settings init=\"hall\" title=\"Tour\" initmode=\"default\" enablevr=\"false\"/>"
            + "<scenes>"
            + "<scene name=\"lobby\" title=\"Lobby\"><preview url=\"/lobby_p.jpg\"/>"
            + "<image type=\"sphere\" url=\"/lobby.jpg\"/></scene>"
            + "<scene name=\"hall\" title=\"Hall\" thumburl=\"/hall_t.jpg\">"
            + "<preview url=\"/hall_p.jpg\"/>"
            + "<image type=\"sphere\" url=\"/hall.jpg\" device=\"2002\" owidth=\"1920\" oheight=\"960\""
            + " dr=\"445\" centerx=\"471\" centery=\"480\" yaw=\"-180\" pitch=\"89.3\" roll=\"90.9\""
            + " dr2=\"440\" centerx2=\"1449\" centery2=\"477\" yaw2=\"0.2\" pitch2=\"-85.2\" roll2=\"-90.7\""
            + " a=\"1\" b=\"2\" c=\"3\" d=\"4\" e=\"5\"/>"
            + "<view hlookat=\"10\" fov=\"80\" hlookatmin=\"-90\" hlookatmax=\"90\" vlookatmin=\"-45\" vlookatmax=\"45\"/>"
            + "<hotspot name=\"door\" ath=\"30\" atv=\"10\" yoffset=\"12\" locdata=\"1,2|3,4\" hidden=\"true\""
            + " isvrtiles=\"true\" eventtype=\"link\" eventarg=\"lobby\"/>"
            + "</scene>"
            + "</scenes></DetuVr>";

    @Test
    public void sceneDescriptionFillsTheFieldsTheRenderersRead() {
        ConfigParser parser = new ConfigParser();
        parser.setBasePath("/sdcard/pano");
        DetuVrConfig config = parser.parseConfig(XML);

        assertEquals("hall", config.settings.initScene);
        assertEquals(2, config.scenes.scenes.size());
        Scene hall = config.scenes.scenes.get(1);
        assertEquals("/sdcard/pano/hall_t.jpg", hall.thumbUrl);
        assertEquals("/sdcard/pano/hall_p.jpg", hall.preview.url);

        Image2 image = hall.image;
        assertEquals("/sdcard/pano/hall.jpg", image.url);
        // The device attribute 2002 becomes imageType, owidth becomes sourceWidth and dr becomes
        // radius.
        assertEquals(2002, image.imageType);
        assertEquals(1920, image.sourceWidth);
        // first lens
        assertEquals(445, image.radius);
        assertEquals(471, image.centerX);
        // Floats are compared with a delta of 0 where the XML holds a whole number, and with 1e-4
        // for -85.2, which a float cannot hold exactly.
        assertEquals(-180f, image.yaw, 0f);
        // second lens
        assertEquals(440, image.dr2);
        assertEquals(1449, image.centerX2);
        assertEquals(-85.2f, image.pitch2, 1e-4f);
        // distortion coefficients a..e
        assertEquals(1f, image.valueA, 0f);
        assertEquals(5f, image.valueE, 0f);
        // two lenses: the two-lens renderer
        assertTrue(image.createRenderer() instanceof SingleTextureRenderer);

        // hlookatmin and vlookatmax come out as minHLookAt and maxVLookAt.
        assertEquals(-90f, hall.view.minHLookAt, 0f);
        assertEquals(45f, hall.view.maxVLookAt, 0f);

        Hotspot door = hall.hotspots.get(0);
        // locdata is kept as the raw text, not split on "|" or commas.
        assertEquals("1,2|3,4", door.locData);
        assertEquals(12f, door.yOffset, 0f);
        // The "true" values of hidden and isvrtiles become boolean fields.
        assertTrue(door.hidden);
        assertTrue(door.isVrTiles);
    }
}
