/*
 * Builds a DetuVrConfig from XML text by walking it with an Android pull parser, one method per
 * element type. parseConfig puts a fresh config in the data field. parseStream moves to the root
 * element and parseRoot sends settings and scenes to their own methods. parseScene then sends each
 * scene's preview, image, view, hotspot and backgroundmusic children to methods that copy
 * attributes into model objects. The element methods read attributes while the shared parser sits
 * on their start tag, then advance to an end tag so the caller's loop can go on. setBasePath
 * should be called before parseConfig, because its value becomes data.name and is prefixed onto
 * root-relative urls.
 */
package com.player.config;

import android.util.Log;
import android.util.Xml;

import com.player.config.scene.BackgroundMusic;
import com.player.config.scene.Hotspot;
import com.player.config.scene.Image2;
import com.player.config.scene.Preview;
import com.player.config.scene.Scene;
import com.player.config.scene.Scenes;
import com.player.config.scene.ViewSettings;
import com.player.config2.DetuVrConfig;
import com.player.config2.Settings2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigParser
{
    /**
     * Stays null. Passing null to require matches any namespace, and namespace processing is
     * turned off in parseStream, so tags are matched by their literal names.
     */
    private String namespace = null;
    
    /**
     * Copied into data.name at the start of each parseConfig call; a later setBasePath does not
     * change a config that has already been parsed.
     */
    private String basePath;
    
    /**
     * The config being built by the current parseConfig call. Every parse method writes into it,
     * so none of them can run before parseConfig has assigned it.
     */
    private DetuVrConfig data;
    
    /**
     * Reads the type and url attributes of a preview element into a new Preview, which replaces
     * the scene's default one; a second preview element in the same scene overwrites the first.
     */
    private void parsePreview(Scene currentScene, XmlPullParser parser)
        throws IOException, XmlPullParserException
    {
        Preview preview = new Preview();
        preview.type = parser.getAttributeValue(null, "type");
        String previewPath = parser.getAttributeValue(null, "url");
        // A url starting with a slash or backslash is treated as relative to the base path, e.g.
        // base "pano" and url "/p.jpg" give "pano/p.jpg". If url is missing, startsWith throws a
        // NullPointerException, which only parseConfig catches, so parsing stops and the partly
        // filled config is returned.
        if (previewPath.startsWith("\\") || previewPath.startsWith("/"))
        {
            preview.url = data.name + previewPath;
        }
        else
        {
            preview.url = previewPath;
        }
        currentScene.preview = preview;
        // Runs after the attributes are read and the preview is attached, so a tag-name mismatch
        // throws only after the scene has been changed.
        parser.require(XmlPullParser.START_TAG, namespace, "preview");
        // Advance until the next end tag
        int tag;
        // Stops at the first end tag. For an element with no children this is the preview's own
        // end tag, which leaves the parser where parseScene's loop expects it.
        while ((tag = parser.next()) != XmlPullParser.END_TAG)
        {
            if (tag == XmlPullParser.START_TAG)
            {
            }
        }
    }
    
    /**
     * Sets up the parser on the stream and hands it to parseRoot. Parse and I/O errors are printed
     * rather than thrown, and the stream is closed in every case.
     */
    private void parseStream(InputStream icStream)
        throws IOException
    {
        XmlPullParser parser = Xml.newPullParser();
        try
        {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the input itself.
            parser.setInput(icStream, null);
            // Moves to the first start tag, skipping whitespace, so parseRoot starts on the root
            // element.
            parser.nextTag();
            parseRoot(parser);
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            icStream.close();
        }
    }
    
    /**
     * Requires a DetuVr root and loops over its direct children until the root's end tag. Errors
     * are printed and end the loop, leaving whatever was parsed so far in data.
     */
    private void parseRoot(XmlPullParser parser)
    {
        try
        {
            parser.require(XmlPullParser.START_TAG, namespace, "DetuVr");
            while (parser.next() != XmlPullParser.END_TAG)
            {
                // Text, whitespace and end tags of children that have already been handled are
                // stepped over here; only start tags are dispatched.
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("settings"))
                {
                    parseSettings(parser);
                }
                else if (name.equals("scenes"))
                {
                    parseScenes(parser);
                }
                else
                {
                    // Unknown children are skipped along with everything nested inside them, so
                    // their inner tags are not mistaken for root-level elements.
                    skipElement(parser);
                }
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Copies the image element's attributes into a new Image2 that replaces the scene's default
     * image. Each numeric attribute is read only if it is present, so absent ones keep whatever
     * default Image2 gives them.
     */
    private void parseImage(final Scene currentScene, XmlPullParser parser)
        throws IOException, XmlPullParserException
    {
        Image2 image = new Image2();
        image.type = parser.getAttributeValue(null, "type");
        String path = parser.getAttributeValue(null, "url");
        // Uses the same base-path rule as preview urls. A missing url likewise raises a
        // NullPointerException that ends the whole parse.
        if (path.startsWith("/") || path.startsWith("\\"))
        {
            image.url = data.name + path;
        }
        else
        {
            image.url = path;
        }
        image.thetas = parser.getAttributeValue(null, "devicename");
        image.layoutArg = parser.getAttributeValue(null, "rectdata");
        if (parser.getAttributeValue(null, "degree") != null)
        {
            image.hFov = Float.parseFloat(parser.getAttributeValue(null, "degree"));
        }
        if (parser.getAttributeValue(null, "maskdre") != null)
        {
            image.maskDre = Float.parseFloat(parser.getAttributeValue(null, "maskdre"));
        }
        if (parser.getAttributeValue(null, "rx") != null)
        {
            image.rx = Float.parseFloat(parser.getAttributeValue(null, "rx"));
        }
        if (parser.getAttributeValue(null, "ry") != null)
        {
            image.ry = Float.parseFloat(parser.getAttributeValue(null, "ry"));
        }
        if (parser.getAttributeValue(null, "rz") != null)
        {
            image.rz = Float.parseFloat(parser.getAttributeValue(null, "rz"));
        }
        if (parser.getAttributeValue(null, "dr") != null)
        {
            // Integer fields are parsed as floats first and then cast, so fractional text is
            // accepted and truncated toward zero: "12.9" gives 12 and "-3.7" gives -3. A
            // non-numeric value throws a NumberFormatException that only parseConfig catches.
            image.radius = (int)Float.parseFloat(parser.getAttributeValue(null, "dr"));
        }
        if (parser.getAttributeValue(null, "centerx") != null)
        {
            image.centerX = (int)Float.parseFloat(parser.getAttributeValue(null, "centerx"));
        }
        if (parser.getAttributeValue(null, "centery") != null)
        {
            image.centerY = (int)Float.parseFloat(parser.getAttributeValue(null, "centery"));
        }
        if (parser.getAttributeValue(null, "yaw") != null)
        {
            image.yaw = Float.parseFloat(parser.getAttributeValue(null, "yaw"));
        }
        if (parser.getAttributeValue(null, "pitch") != null)
        {
            image.pitch = Float.parseFloat(parser.getAttributeValue(null, "pitch"));
        }
        if (parser.getAttributeValue(null, "roll") != null)
        {
            image.roll = Float.parseFloat(parser.getAttributeValue(null, "roll"));
        }
        if (parser.getAttributeValue(null, "dr2") != null)
        {
            image.dr2 = (int)Float.parseFloat(parser.getAttributeValue(null, "dr2"));
        }
        if (parser.getAttributeValue(null, "centerx2") != null)
        {
            image.centerX2 = (int)Float.parseFloat(parser.getAttributeValue(null, "centerx2"));
        }
        if (parser.getAttributeValue(null, "centery2") != null)
        {
            image.centerY2 = (int)Float.parseFloat(parser.getAttributeValue(null, "centery2"));
        }
        if (parser.getAttributeValue(null, "yaw2") != null)
        {
            image.yaw2 = Float.parseFloat(parser.getAttributeValue(null, "yaw2"));
        }
        if (parser.getAttributeValue(null, "pitch2") != null)
        {
            image.pitch2 = Float.parseFloat(parser.getAttributeValue(null, "pitch2"));
        }
        if (parser.getAttributeValue(null, "roll2") != null)
        {
            image.roll2 = Float.parseFloat(parser.getAttributeValue(null, "roll2"));
        }
        if (parser.getAttributeValue(null, "dr3") != null)
        {
            image.dr3 = (int)Float.parseFloat(parser.getAttributeValue(null, "dr3"));
        }
        if (parser.getAttributeValue(null, "centerx3") != null)
        {
            image.centerX3 = (int)Float.parseFloat(parser.getAttributeValue(null, "centerx3"));
        }
        if (parser.getAttributeValue(null, "centery3") != null)
        {
            image.centerY3 = (int)Float.parseFloat(parser.getAttributeValue(null, "centery3"));
        }
        if (parser.getAttributeValue(null, "yaw3") != null)
        {
            image.yaw3 = Float.parseFloat(parser.getAttributeValue(null, "yaw3"));
        }
        if (parser.getAttributeValue(null, "pitch3") != null)
        {
            image.pitch3 = Float.parseFloat(parser.getAttributeValue(null, "pitch3"));
        }
        if (parser.getAttributeValue(null, "roll3") != null)
        {
            image.roll3 = Float.parseFloat(parser.getAttributeValue(null, "roll3"));
        }
        if (parser.getAttributeValue(null, "dr4") != null)
        {
            image.dr4 = (int)Float.parseFloat(parser.getAttributeValue(null, "dr4"));
        }
        if (parser.getAttributeValue(null, "centerx4") != null)
        {
            image.centerX4 = (int)Float.parseFloat(parser.getAttributeValue(null, "centerx4"));
        }
        if (parser.getAttributeValue(null, "centery4") != null)
        {
            image.centerY4 = (int)Float.parseFloat(parser.getAttributeValue(null, "centery4"));
        }
        if (parser.getAttributeValue(null, "yaw4") != null)
        {
            image.yaw4 = Float.parseFloat(parser.getAttributeValue(null, "yaw4"));
        }
        if (parser.getAttributeValue(null, "pitch4") != null)
        {
            image.pitch4 = Float.parseFloat(parser.getAttributeValue(null, "pitch4"));
        }
        if (parser.getAttributeValue(null, "roll4") != null)
        {
            image.roll4 = Float.parseFloat(parser.getAttributeValue(null, "roll4"));
        }
        // The single-letter attributes a through e are stored unchanged in valueA through valueE.
        if (parser.getAttributeValue(null, "a") != null)
        {
            image.valueA = Float.parseFloat(parser.getAttributeValue(null, "a"));
        }
        if (parser.getAttributeValue(null, "b") != null)
        {
            image.valueB = Float.parseFloat(parser.getAttributeValue(null, "b"));
        }
        if (parser.getAttributeValue(null, "c") != null)
        {
            image.valueC = Float.parseFloat(parser.getAttributeValue(null, "c"));
        }
        if (parser.getAttributeValue(null, "d") != null)
        {
            image.valueD = Float.parseFloat(parser.getAttributeValue(null, "d"));
        }
        if (parser.getAttributeValue(null, "e") != null)
        {
            image.valueE = Float.parseFloat(parser.getAttributeValue(null, "e"));
        }
        if (parser.getAttributeValue(null, "width") != null)
        {
            image.width = (int)Float.parseFloat(parser.getAttributeValue(null, "width"));
        }
        if (parser.getAttributeValue(null, "height") != null)
        {
            image.height = (int)Float.parseFloat(parser.getAttributeValue(null, "height"));
        }
        if (parser.getAttributeValue(null, "owidth") != null)
        {
            image.sourceWidth = (int)Float.parseFloat(parser.getAttributeValue(null, "owidth"));
        }
        if (parser.getAttributeValue(null, "oheight") != null)
        {
            image.sourceHeight = (int)Float.parseFloat(parser.getAttributeValue(null, "oheight"));
        }
        if (parser.getAttributeValue(null, "device") != null)
        {
            image.imageType = (int)Float.parseFloat(parser.getAttributeValue(null, "device"));
        }
        currentScene.image = image;
        // As in parsePreview, the tag check comes after the image has already been attached to the
        // scene.
        parser.require(XmlPullParser.START_TAG, namespace, "image");
        int tag;
        // Same end-tag loop as parsePreview; any child start tags are passed over without being
        // parsed.
        while ((tag = parser.next()) != XmlPullParser.END_TAG)
        {
            if (tag == XmlPullParser.START_TAG)
            {
            }
        }
    }
    
    /**
     * Builds Settings2 from the settings element's attributes and stores it on data, replacing any
     * earlier settings element. The string attributes are stored as given and are null when
     * missing.
     */
    private void parseSettings(XmlPullParser parser)
        throws IOException, XmlPullParserException
    {
        Settings2 settings = new Settings2();
        settings.initScene = parser.getAttributeValue(null, "init");
        settings.title = parser.getAttributeValue(null, "title");
        settings.initMode = parser.getAttributeValue(null, "initmode");
        // Only the exact value "true" enables VR, and any other value or a missing attribute
        // disables it.
        if ("true".equals(parser.getAttributeValue(null, "enablevr")))
        {
            settings.enableVr = true;
        }
        else
        {
            settings.enableVr = false;
        }
        this.data.settings = settings;
        parser.require(XmlPullParser.START_TAG, namespace, "settings");
        int tag;
        while ((tag = parser.next()) != XmlPullParser.END_TAG)
        {
            if (tag == XmlPullParser.START_TAG)
            {
            }
        }
    }
    
    /**
     * Fills a new ViewSettings from the view element, parsing each angle or FOV attribute only if
     * it is present. The result replaces the scene's default view.
     */
    private void parseView(final Scene currentScene, XmlPullParser parser)
        throws IOException, XmlPullParserException
    {
        ViewSettings viewSettings = new ViewSettings();
        if (parser.getAttributeValue(null, "hlookat") != null)
        {
            viewSettings.hLookAt = Float.parseFloat(parser.getAttributeValue(null, "hlookat"));
        }
        if (parser.getAttributeValue(null, "vlookat") != null)
        {
            viewSettings.vLookAt = Float.parseFloat(parser.getAttributeValue(null, "vlookat"));
        }
        if (parser.getAttributeValue(null, "fov") != null)
        {
            viewSettings.fov = Float.parseFloat(parser.getAttributeValue(null, "fov"));
        }
        if (parser.getAttributeValue(null, "fovmin") != null)
        {
            viewSettings.minFov = Float.parseFloat(parser.getAttributeValue(null, "fovmin"));
        }
        if (parser.getAttributeValue(null, "fovmax") != null)
        {
            viewSettings.maxFov = Float.parseFloat(parser.getAttributeValue(null, "fovmax"));
        }
        if (parser.getAttributeValue(null, "defovmax") != null)
        {
            viewSettings.fovLimit = Float.parseFloat(parser.getAttributeValue(null, "defovmax"));
        }
        if (parser.getAttributeValue(null, "hlookatmin") != null)
        {
            viewSettings.minHLookAt = Float.parseFloat(parser.getAttributeValue(null, "hlookatmin"));
        }
        if (parser.getAttributeValue(null, "hlookatmax") != null)
        {
            viewSettings.maxHLookAt = Float.parseFloat(parser.getAttributeValue(null, "hlookatmax"));
        }
        if (parser.getAttributeValue(null, "vlookatmin") != null)
        {
            viewSettings.minVLookAt = Float.parseFloat(parser.getAttributeValue(null, "vlookatmin"));
        }
        if (parser.getAttributeValue(null, "vlookatmax") != null)
        {
            viewSettings.maxVLookAt = Float.parseFloat(parser.getAttributeValue(null, "vlookatmax"));
        }
        if (parser.getAttributeValue(null, "vrfov") != null)
        {
            viewSettings.vrFov = Float.parseFloat(parser.getAttributeValue(null, "vrfov"));
        }
        if (parser.getAttributeValue(null, "righteye") != null)
        {
            viewSettings.rightEye = Float.parseFloat(parser.getAttributeValue(null, "righteye"));
        }
        if (parser.getAttributeValue(null, "viewmode") != null)
        {
            viewSettings.viewModel = parser.getAttributeValue(null, "viewmode");
        }
        // Unlike the hotspot and music flags, Boolean.parseBoolean ignores case, so "TRUE" enables
        // the gyro. When the attribute is missing, the ViewSettings default is kept.
        if (parser.getAttributeValue(null, "gyroEnable") != null)
        {
            viewSettings.gyroEnable = Boolean.parseBoolean(parser.getAttributeValue(null, "gyroEnable"));
        }
        currentScene.view = viewSettings;
        parser.require(XmlPullParser.START_TAG, namespace, "view");
        int tag;
        while ((tag = parser.next()) != XmlPullParser.END_TAG)
        {
            if (tag == XmlPullParser.START_TAG)
            {
            }
        }
    }
    
    /**
     * Creates a new Scenes container and adds one Scene for each scene child. A second scenes
     * element discards the scenes gathered from the first.
     */
    private void parseScenes(XmlPullParser parser)
    {
        this.data.scenes = new Scenes();
        try
        {
            parser.require(XmlPullParser.START_TAG, namespace, "scenes");
            // Errors inside the loop are caught below and end this scenes element early; control
            // then returns to parseRoot with the parser wherever the error left it.
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("scene"))
                {
                    parseScene(parser);
                }
                else
                {
                    skipElement(parser);
                }
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Converts a hotspot element into a Hotspot and appends it to the scene. Unlike the other
     * children, repeated hotspot elements add up instead of replacing each other.
     */
    private void parseHotspot(final Scene currentScene, XmlPullParser parser)
        throws IOException, XmlPullParserException
    {
        Hotspot hotspot = new Hotspot();
        hotspot.name = parser.getAttributeValue(null, "name");
        if (parser.getAttributeValue(null, "ath") != null)
        {
            hotspot.horizontalAngle = Float.parseFloat(parser.getAttributeValue(null, "ath"));
        }
        if (parser.getAttributeValue(null, "atv") != null)
        {
            hotspot.verticalAngle = Float.parseFloat(parser.getAttributeValue(null, "atv"));
            // Only the current vertical angle is negated, e.g. atv="15" becomes -15. The nextatv
            // value below is kept with its sign as given.
            hotspot.verticalAngle = -hotspot.verticalAngle;
        }
        if (parser.getAttributeValue(null, "nextath") != null)
        {
            hotspot.nextHorizontalAngle = Float.parseFloat(parser.getAttributeValue(null, "nextath"));
        }
        if (parser.getAttributeValue(null, "nextatv") != null)
        {
            hotspot.nextVerticalAngle = Float.parseFloat(parser.getAttributeValue(null, "nextatv"));
        }
        if (parser.getAttributeValue(null, "nextfov") != null)
        {
            hotspot.nextFov = Float.parseFloat(parser.getAttributeValue(null, "nextfov"));
        }
        if (parser.getAttributeValue(null, "alpha") != null)
        {
            hotspot.alpha = Float.parseFloat(parser.getAttributeValue(null, "alpha"));
        }
        if (parser.getAttributeValue(null, "scale") != null)
        {
            hotspot.scale = Float.parseFloat(parser.getAttributeValue(null, "scale"));
        }
        if (parser.getAttributeValue(null, "yoffset") != null)
        {
            hotspot.yOffset = Float.parseFloat(parser.getAttributeValue(null, "yoffset"));
        }
        hotspot.locData = parser.getAttributeValue(null, "locdata");
        hotspot.eventType = parser.getAttributeValue(null, "eventtype");
        hotspot.eventArg = parser.getAttributeValue(null, "eventarg");
        hotspot.style = parser.getAttributeValue(null, "style");
        hotspot.styleArg = parser.getAttributeValue(null, "stylearg");
        String hidden = parser.getAttributeValue(null, "hidden");
        // Only the exact lowercase string "true" sets these flags; "TRUE", "1" or a missing
        // attribute all give false.
        if (hidden != null && hidden.equals("true"))
        {
            hotspot.hidden = true;
        }
        else
        {
            hotspot.hidden = false;
        }
        String checkRange = parser.getAttributeValue(null, "checkrange");
        if (checkRange != null && checkRange.equals("true"))
        {
            hotspot.checkRange = true;
        }
        else
        {
            hotspot.checkRange = false;
        }
        String isVrTiles = parser.getAttributeValue(null, "isvrtiles");
        if (isVrTiles != null && isVrTiles.equals("true"))
        {
            hotspot.isVrTiles = true;
        }
        else
        {
            hotspot.isVrTiles = false;
        }
        currentScene.hotspots.add(hotspot);
        parser.require(XmlPullParser.START_TAG, namespace, "hotspot");
        int tag;
        while ((tag = parser.next()) != XmlPullParser.END_TAG)
        {
            if (tag == XmlPullParser.START_TAG)
            {
            }
        }
    }
    
    /**
     * Builds one Scene from a scene element and its children, and adds it to data.scenes only if
     * no parse or I/O error happened while reading it.
     */
    private void parseScene(XmlPullParser parser)
    {
        final Scene currentScene = new Scene();
        
        currentScene.name = parser.getAttributeValue(null, "name");
        currentScene.title = parser.getAttributeValue(null, "title");
        currentScene.thumbUrl = parser.getAttributeValue(null, "thumburl");
        // The null check means a scene without a thumbnail keeps a null thumbUrl instead of
        // failing; a leading slash or backslash gets the base path prefixed, as for image urls.
        if (currentScene.thumbUrl != null
            && (currentScene.thumbUrl.startsWith("\\") || currentScene.thumbUrl.startsWith("/")))
        {
            currentScene.thumbUrl = data.name + currentScene.thumbUrl;
        }
        // Default view, preview and image objects ensure these fields are non-null even when the
        // scene has no matching child element; a child element later replaces the default.
        currentScene.view = new ViewSettings();
        
        currentScene.preview = new Preview();
        
        currentScene.image = new Image2();
        try
        {
            parser.require(XmlPullParser.START_TAG, namespace, "scene");
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("preview"))
                {
                    parsePreview(currentScene, parser);
                }
                else if (name.equals("image"))
                {
                    parseImage(currentScene, parser);
                }
                else if (name.equals("view"))
                {
                    parseView(currentScene, parser);
                }
                else if (name.equals("hotspot"))
                {
                    parseHotspot(currentScene, parser);
                }
                else if (name.equals("backgroundmusic"))
                {
                    parseBackgroundMusic(currentScene, parser);
                }
                else
                {
                    skipElement(parser);
                }
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            // Returning here drops the incomplete scene, so only fully read scenes are added. A
            // NullPointerException or NumberFormatException is not caught here and passes up to
            // parseConfig.
            return;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return;
        }
        // Reached only when the loop ends normally on the scene's end tag, so scenes are added in
        // document order.
        this.data.scenes.scenes.add(currentScene);
    }
    
    /**
     * Copies url, volume and the autoplay flag into a new BackgroundMusic for the scene; the last
     * backgroundmusic element in a scene wins. Nothing presets this field, so a scene without the
     * element keeps Scene's default value.
     */
    private void parseBackgroundMusic(final Scene currentScene, XmlPullParser parser)
        throws IOException, XmlPullParserException
    {
        BackgroundMusic backgroundMusic = new BackgroundMusic();
        backgroundMusic.url = parser.getAttributeValue(null, "url");
        if (parser.getAttributeValue(null, "volume") != null)
        {
            backgroundMusic.volume =
                Float.parseFloat(parser.getAttributeValue(null, "volume"));
        }
        String autoPlay = parser.getAttributeValue(null, "isautoplay");
        if (autoPlay != null && autoPlay.equals("true"))
        {
            backgroundMusic.autoPlay = true;
        }
        else
        {
            backgroundMusic.autoPlay = false;
        }
        currentScene.backgroundMusic = backgroundMusic;
        parser.require(XmlPullParser.START_TAG, namespace, "backgroundmusic");
        int tag;
        while ((tag = parser.next()) != XmlPullParser.END_TAG)
        {
            if (tag == XmlPullParser.START_TAG)
            {
            }
        }
    }
    
    // Skips the current element together with all of its nested elements
    private void skipElement(XmlPullParser parser)
    {
        try
        {
            if (parser.getEventType() != XmlPullParser.START_TAG)
            {
                throw new IllegalStateException();
            }
            int depth = 1;
            // Counts nesting so only the matching end tag finishes the skip. For <a><b/></a>
            // started on a, depth goes 1, 2 on b's start, 1 on b's end and 0 on a's end. A parse
            // or I/O error is printed and leaves the parser partway through the element.
            while (depth != 0)
            {
                switch (parser.next())
                {
                    case XmlPullParser.END_TAG:
                        depth--;
                        break;
                    case XmlPullParser.START_TAG:
                        depth++;
                        break;
                }
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    public void setBasePath(String basePath)
    {
        this.basePath = basePath;
    }
    
    /**
     * The argument is the XML text itself, not a path: its UTF-8 bytes are parsed directly. A new
     * DetuVrConfig is created on every call and is always returned, even if parsing fails partway,
     * so the fields that were never reached, such as settings or scenes, stay at their defaults.
     */
    public DetuVrConfig parseConfig(String path)
    {
        this.data = new DetuVrConfig();
        // Set before parsing starts because every url prefixing reads data.name; if setBasePath
        // was never called, this is null.
        this.data.name = this.basePath;
        InputStream is = null;
        try
        {
            is = new ByteArrayInputStream(path.getBytes("utf-8"));
            // parseStream handles parse and I/O errors itself. The catch below gets other
            // exceptions such as a NullPointerException from a missing url or a
            // NumberFormatException from a bad number, and also a null argument.
            parseStream(is);
        }
        catch (Exception e)
        {
            Log.e("PanoPlayer", "configureManagerData is null");
            e.printStackTrace();
        }
        return this.data;
    }
}
