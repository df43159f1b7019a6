/*
 * Resolves a media id to a File inside the app's audio directory or its welcome-cover directory.
 */
package cn.soldalix.groups.logic;

import cn.soldalix.groups.MGApp;

import java.io.File;

public class AppFileLocator {
	
	public static File getAppFile(String mediaID) {
		return new File(MGApp.getAudioDir(), mediaID);
	}
	public static File getSharedFile(String mediaID) {
		return new File(MGApp.getWelcomeCoverDir(), mediaID);
	}

}
