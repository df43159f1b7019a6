/*
 * Holds the XML for a panorama configuration, either set directly or built from a built-in
 * template, and delivers it parsed as a DetuVrConfig. With an empty remote URL, load parses the
 * XML at once and calls back on the caller's thread. Otherwise it fetches the text through
 * TextLoader, and ConfigLoadCallback parses it. baseUrl is given to the parser on both paths.
 */
package com.player.panoplayer;

import com.player.config2.DetuVrConfig;
import com.player.config.scene.Image2;
import com.player.config.scene.Preview;
import com.player.control.TextLoader;
import com.player.config.ConfigParser;

public class PanoXmlConfig {
	
	/**
	 * The default onLoaded does nothing; subclasses override it to receive the parsed
	 * configuration.
	 */
	public static class LoadCallback {
		public void onLoaded( DetuVrConfig config ){
			
		}
	}

	private String xml; 
	private String remoteUrl = "";
	public String baseUrl;
	
	/**
	 * Format string with three %s slots, filled in order by the preview URL, the image type and
	 * the image URL.
	 */
	private String template = "";

    /**
     * Takes the same three slots as template and adds a fixed image orientation and view limits.
     */
    private String sphereTemplate = "";
    private String flatTemplate = "";
	
	public PanoXmlConfig(){
		
		template += "<DetuVr>";
		template += "   <settings init=\"pano1\" initmode=\"default\"  enablevr=\"false\"  title=\"\"/>";
		template += "   <scenes>";
		template += "   \t<scene name=\"pano1\"  title=\"\""; 
	    template += "   thumburl=\"\"   >";
	    template += "        <preview url=\"%s\" type=\"CUBESTRIP\" />";
		template += "        <image type=\"%s\" url=\"%s\" >";
		template += "        </image> ";
	    template += "   \t</scene>";
		template += "   </scenes>";
		template += "</DetuVr>";


        sphereTemplate =   "<DetuVr> " +
                            "<settings init=\"pano1\" initmode=\"default\"" +
                                "enablevr=\"false\"  title=\"\" />" +
                            "<scenes>" +
                                "\t<scene name=\"pano1\"  title=\"\"" +
                                    "thumburl=\"\"   >" +
                                    "<preview url=\"%s\" type=\"CUBESTRIP\" />" +
                                    "<image type=\"%s\" url=\"%s\" rz=\"-90\" ry=\"-90\" device=\"360\" />" +
                                    "<view hlookat=\"-90\" hlookatmin=\"-170\" hlookatmax=\"-10\" vlookat=\"0\" vlookatmin=\"-50\" vlookatmax=\"50\" fov=\"65\" fovmin=\"20\" defovmax=\"95\" gyroEnable=\"false\" viewmode=\"fisheye\" />" +
                            " </scene>" +
                            "</scenes>" +
                            "</DetuVr>";
        flatTemplate = "<DetuVr> " +
                "<settings init=\"pano1\" initmode=\"default\"" +
                " enablevr=\"false\"  title=\"\"/>" +
                "<scenes>" +
                "<scene name=\"pano1\"  title=\"\"" +
                "    thumburl=\"\"   >" +
                "<preview url=\"%s\" type=\"\" />" +
                "<image type=\"%s\" url=\"%s\" a=\"0.0250\" b = \"0.0\" c = \"-0.195\" d = \"1.1\" >" +
                "</image> " +
                "</scene>" +
                "</scenes>" +
                "</DetuVr>";
    }
	
	/**
	 * Overwrites any XML given by setXml; a null url is formatted as the text "null".
	 */
	private void fillTemplate(Image2 image, Preview preview){
		xml = String.format(template, preview.url, image.type, image.url);
	}

	/**
	 * With remoteUrl empty, xml must already have been set by setXml or setVideoSource.
	 */
	public void load(LoadCallback callback) {
		if( remoteUrl.equals("") ){
			ConfigParser cp = new ConfigParser();
			cp.setBasePath(baseUrl);
			DetuVrConfig config = cp.parseConfig(xml);
			callback.onLoaded(config);
		}else {
			TextLoader.loadText(remoteUrl, new ConfigLoadCallback(this, callback));
		}
	}

	public void setXml(String b) {
		this.xml = b;
	}

	/**
	 * a becomes the image URL and b the preview URL; the type is fixed to "video", which
	 * PanoPlayer maps to its video texture plugin.
	 */
	public void setVideoSource(String a, String b) {
		Image2 image = new Image2();
		image.url = a;
		image.type = "video";
		Preview preview = new Preview();
		preview.url = b;
		fillTemplate(image, preview);
	}
}
