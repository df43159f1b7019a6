/*
 * Renders panoramas by choosing a texture plugin for each scene's image type, and manages
 * hotspots, background music and view settings around it. openPano asks a PanoXmlConfig to load.
 * The result comes back through MainThreadDataCallback and DataPostTask to applyConfig on the
 * handler's thread, which picks the initial scene, and selectEntry later switches scenes by name.
 * Both paths end in startPlayback, which stops the old plugin and overlay, starts the plugin
 * mapped to the scene's type and loads hotspots. drawScene wraps the base render with the video
 * plugins' frame update and texture release.
 */
package com.player.panoplayer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.player.config2.DetuVrConfig;
import com.player.config.scene.Scene;
import com.player.control.PanoRenderer;
import com.player.control.Placeholder;
import com.player.control.VideoPlayer2;
import com.player.panoplayer.hotspot.HotspotManager;
import com.player.panoplayer.plugin.CubeTexturePlugin;
import com.player.panoplayer.plugin.ExifTexturePlugin;
import com.player.panoplayer.plugin.ImagePlugin;
import com.player.panoplayer.plugin.SphereTexturePlugin;
import com.player.panoplayer.plugin.VideoPlugin;
import com.player.panoplayer.plugin.VideoTexturePlugin;
import com.player.panoplayer.hotspotview.HotspotLayer;
import com.player.renderer.PanoPlayerSurfaceView;
import com.player.util.ViewMode;

import java.util.HashMap;

public class PanoPlayer extends PanoRenderer {

	public enum PanoPlayerErrorStatus {
		ERRORSTATUS_NERWORK,
		ERRORSTATUS_FORMAT
	}

	public enum PanoVideoPluginStatus {
		VIDEO_STATUS_PLAYING,
		VIDEO_STATUS_PAUSE,
		VIDEO_STATUS_STOP,
		VIDEO_STATUS_FINISH,
		VIDEO_STATUS_BUFFER_EMPTY,
		VIDEO_STATUS_PREPARED,
		VIDEO_STATUS_UNPREPARED
	}

	public enum PanoPlayerErrorCode {
		PANO_PLAY_SUCCESS,
		PANO_PLAY_MANAGER_DATA_IS_EMPTY,
		PANO_SETTING_DATA_IS_EMPTY,
		PANO_PANORAMALIST_IS_EMPTY,
		PANO_PLAY_URL_IS_EMPTY
	}

	private PanoPlayListener panoListener;
	public PanoPlayListener getPanoListener() {
		return panoListener;
	}

	public PluginVideoListener getPluginListener() {
		return pluginListener;
	}

	public PanoDataListener getDataListener() {
		return dataListener;
	}

	private PluginVideoListener pluginListener;
	private PanoDataListener dataListener;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the player.
	 */
	Handler handler = new Handler();
	/**
	 * It is only ever false, so startPlayback gives each plugin an active flag of false.
	 */
	private boolean autoplay = false;

	/**
	 * Keys are the image type strings startPlayback matches; "sphere" maps to ExifTexturePlugin
	 * and "sphere4" to SphereTexturePlugin.
	 */
	private HashMap<String, PanoPlugin> plugins = new HashMap<String, PanoPlugin>();

	private HotspotManager tweener;
	private HotspotLayer touchController;

	private com.player.panoplayer.PanoPlugin currentPlugin;

	private Scene currentEntry;

	private VideoPlayer2 overlay;

	private String currentUrl;

	private RelativeLayout container;

	private DetuVrConfig panoData;

	public RelativeLayout updateScene() {
		return container;
	}

	private Context context4;

	private Placeholder settings;

	public PanoPlayer(PanoPlayerSurfaceView view, Context ct) {
		this(view, ct, null);
	}

	/**
	 * The container may be null; it is only stored here and returned by updateScene.
	 */
	public PanoPlayer(PanoPlayerSurfaceView view, Context ct, RelativeLayout container) {
		super(view, ct);
		plugins.put("video", new VideoTexturePlugin(this));
		plugins.put("cube", new CubeTexturePlugin(this));
		plugins.put("sphere", new ExifTexturePlugin(this));
		plugins.put("sphere4", new SphereTexturePlugin(this));
		plugins.put("wangle", new ImagePlugin(this));
		plugins.put("wvideo", new VideoPlugin(this));
		
		context4 = ct;
		tweener = new HotspotManager(this);
		touchController = new HotspotLayer(context4, this);
		this.container = container;
		settings = new Placeholder();
	}
	
	@Override
	public PanoPlayerSurfaceView getSurfaceView(){
		return this.surfaceView;
	}
	
	@Override
	public void onEyeTypeChanged(EyeType eye) {
		// Hotspot views follow the eye only once settings are loaded and the scene is not in
		// plane, line-flat or wide-angle view mode.
		if(panoData != null && panoData.settings != null && touchController != null && this.scene != null
				&& (this.scene.viewMode != ViewMode.VIEWMODE_PLANE && scene.viewMode != ViewMode.VIEWMODEL_LINEFLAT
				&& scene.viewMode != ViewMode.VIEWMODEL_WIDE_ANGLE))
			touchController.switchEye(eye);
		// The hotspot manager is updated per eye only when VR is enabled in the settings.
		if(panoData != null && panoData.settings != null && panoData.settings.enableVr)
			tweener.update(eye);
	}


	public void setPanoListener(PanoPlayListener listener) {
		panoListener = listener;
	}

	public void setConfig(PluginVideoListener listener) {
		pluginListener = listener;
	}

	/**
	 * A null config is ignored; a running scene is stopped first, and the base URL is kept so that
	 * applyConfig can name the data and the hotspot scene after it.
	 */
	public void openPano(PanoXmlConfig xmlConfig) {
		if (xmlConfig == null)
			return;
		if (scene != null) {
			stopVideo();
		}
		currentUrl = xmlConfig.baseUrl;
        // Even a local XML load reaches applyConfig only through a handler post, so it runs after
        // openPano returns.
        xmlConfig.load(new MainThreadDataCallback(this));
	}

	// Runs on the main thread once the configuration has been parsed.
	void applyConfig(DetuVrConfig config) {
		this.panoData = config;
		if (this.panoData != null)
			this.panoData.name = currentUrl;
		// setSceneId runs before the null checks, so the hotspot layer is updated even when the
		// config is then rejected.
		touchController.setSceneId(currentUrl);
		// Each failure reports one error code and leaves currentEntry and the running plugin as
		// they were.
		if (this.panoData == null) {
			if (panoListener != null) {
				panoListener.PanoPlayOnError(PanoPlayerErrorCode.PANO_PLAY_MANAGER_DATA_IS_EMPTY);
			}
		} else if (this.panoData.settings == null) {
			if (panoListener != null) {
				panoListener.PanoPlayOnError(PanoPlayerErrorCode.PANO_SETTING_DATA_IS_EMPTY);
			}
		} else {
			// The scene whose name equals settings.initScene wins; settings.initScene must not be null.
			if (panoData.scenes.scenes.size() != 0) {
				Scene initial = null;
				for (int i = 0; i < panoData.scenes.scenes.size(); i++) {
					Scene entry = panoData.scenes.scenes.get(i);
					if (panoData.settings.initScene.equals(entry.name)) {
						initial = entry;
						break;
					}
				}
				// fall back to the first scene when the init scene is not found
				currentEntry = initial == null ? panoData.scenes.scenes.get(0) : initial;
				String imageUrl = currentEntry.image.url;
				startPlayback();
				return;
			}
			if (panoListener != null) {
				panoListener.PanoPlayOnError(PanoPlayerErrorCode.PANO_PANORAMALIST_IS_EMPTY);
			}
		}
	}

	/**
	 * panoData is read without a null check, so a config must already be applied; an unknown name
	 * still stops the current video but keeps the old entry and plugin.
	 */
	public void selectEntry(String name) {
		if (scene != null) {
			stopVideo();
		}
		Scene next = null;
		for (int i = 0; i < panoData.scenes.scenes.size(); i++) {
			Scene entry = panoData.scenes.scenes.get(i);
			if (entry.name.equals(name)) {
				next = entry;
				break;
			}
		}
		if (next != null) {
			currentEntry = next;
			startPlayback();
		}
	}
	
	@Override
	protected void drawScene() {
		// Video plugins update their frame before the base draw and release their texture after
		// it; any other plugin uses the base draw alone.
		if (this.currentPlugin != null && this.currentPlugin instanceof VideoTexturePlugin) {
			VideoTexturePlugin plugin = (VideoTexturePlugin) this.currentPlugin;
			plugin.drawFrame();
			super.drawScene();
			plugin.disableTexture();
		}else if(this.currentPlugin != null && this.currentPlugin instanceof VideoPlugin) {
			VideoPlugin plugin = (VideoPlugin) this.currentPlugin;
			plugin.drawFrame();
			super.drawScene();
			plugin.disableTexture();
		} else {
			super.drawScene();
		}
	}

	public HotspotManager getTweener() {
		return tweener;
	}

	public Scene getCurrentEntry() {
		return currentEntry;
	}

	public VideoPlayer2 getOverlay() {
		return overlay;
	}

	/**
	 * Clears the scene and config inherited from the base renderer, and releases the "video"
	 * plugin only, whichever plugin is current.
	 */
	public void stopVideo() {
		scene = null;
		config = null;
		((VideoTexturePlugin)plugins.get("video")).release();
	}

	public com.player.panoplayer.PanoPlugin getCurrentPlugin() {
		return currentPlugin;
	}

	/**
	 * Expects currentEntry to be set, with a non-null image and image type.
	 */
	private void startPlayback() {
		if (panoListener != null) {
			panoListener.PanoPlayOnLoading();
			panoListener.PanoPlayOnEnter(currentEntry);
		}
		// Hotspots from the previous scene are cleared before the new plugin starts.
		tweener.clear();
		touchController.clear();

		Log.d("PanoPlayer", "current paly " + currentEntry.image.type);

		String type = currentEntry.image.type;

		if (currentPlugin != null) {
			currentPlugin.stop();
		}

		if (overlay != null) {
			overlay.release();
			overlay = null;
		}

		// An unknown type leaves no current plugin and nothing new starts.
		if (type.equals("cube")) {
			currentPlugin = plugins.get("cube");
		} else if (type.equals("sphere")) {
			currentPlugin = plugins.get("sphere");
		} else if (type.equals("sphere4")) {
			currentPlugin = plugins.get("sphere4");
		} else if (type.equals("video")) {
			currentPlugin = plugins.get("video");
		} else if (type.equals("wangle")) {
			currentPlugin = plugins.get("wangle");
		} else if (type.equals("wvideo")) {
			currentPlugin = plugins.get("wvideo");
		} else {
			currentPlugin = null;
			return;
		}

		currentPlugin.start();
		currentPlugin.setActive(autoplay);
		currentPlugin.setEntry(currentEntry);

		// The background music is built only when the scene gives a music url.
		if (currentEntry.backgroundMusic != null && currentEntry.backgroundMusic.url != null) {
			overlay = new VideoPlayer2(context4, currentEntry);
			overlay.prepare(true);
			overlay.setVolume(currentEntry.backgroundMusic.volume);
		}

		// View settings and hotspots are applied only when the type matched a plugin, because
		// unknown types return earlier.
		setConfig(currentEntry.view);
		touchController.loadScene(currentEntry);
	}

}
