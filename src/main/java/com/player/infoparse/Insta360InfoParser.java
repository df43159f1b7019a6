package com.player.infoparse;

import android.util.Log;

import com.player.config.scene.Image2;

public class Insta360InfoParser implements InfoParser{

	@Override
	public void parse(Image2 image, String info_data) {
		// Only the prefix "2" is checked, so strings like "20_" also pass.
		if( info_data == null || false == info_data.startsWith("2") ){
			return;
		}
		String[] data = null;
		// A string with no underscore leaves data null, and the length check then throws
		// NullPointerException.
		if(info_data.contains("_"))
			data = info_data.split("_");
		// Index 14 is read, which needs 15 fields, so exactly 14 fields throws.
		if(data.length < 14){
			Log.i("Insta360Parse", "Insta360 infodata length smaller than 14");
			return;
		}
		image.sourceWidth = (int) Float.parseFloat(data[1]);
		image.sourceHeight = (int) Float.parseFloat(data[2]);
		image.sourceMode = (int) Float.parseFloat(data[3]);
		image.yawOffset = Float.parseFloat(data[4]);
		image.pitchOffset = Float.parseFloat(data[5]);
		image.rollOffset = Float.parseFloat(data[6]);
		image.cropLeft = (int)Float.parseFloat(data[7]);
		image.cropTop = (int)Float.parseFloat(data[8]);
		image.cropRight = (int) Float.parseFloat(data[9]);
		image.fovX = Float.parseFloat(data[10]);
		image.fovY = Float.parseFloat(data[11]);
		image.fovZ = Float.parseFloat(data[12]);
		image.tileCols = (int) Float.parseFloat(data[13]);
		image.tileRows = (int) Float.parseFloat(data[14]);
		// The lens centre and distortion values are fixed and are not taken from the string.
		image.lensCenterX = 236.0f;
		image.lensCenterY = 192.0f;
		image.distortionK1 = 1.014f;
		image.distortionK2 = -5.955f;
		image.distortionK3 = 8.474f;
		image.distortionK4 = 0.0183f;
		image.startAngle = -90.0f;
	}
}
