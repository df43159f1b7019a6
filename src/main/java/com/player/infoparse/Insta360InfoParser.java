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
		// A string with no underscore leaves data null and is rejected as too short.
		if(info_data.contains("_"))
			data = info_data.split("_");
		// Index 14 is read, which needs 15 fields.
		if(data == null || data.length < 15){
			Log.i("Insta360Parse", "Insta360 infodata length smaller than 15");
			return;
		}
		image.sourceWidth = (int) Float.parseFloat(data[1]);
		image.sourceHeight = (int) Float.parseFloat(data[2]);
		image.radius = (int) Float.parseFloat(data[3]);
		image.centerX = (int) Float.parseFloat(data[4]);
		image.centerY = (int) Float.parseFloat(data[5]);
		image.yaw = Float.parseFloat(data[6]);
		image.pitch = Float.parseFloat(data[7]);
		image.roll = Float.parseFloat(data[8]);
		image.dr2 = (int) Float.parseFloat(data[9]);
		image.centerX2 = (int) Float.parseFloat(data[10]);
		image.centerY2 = (int) Float.parseFloat(data[11]);
		image.yaw2 = Float.parseFloat(data[12]);
		image.pitch2 = Float.parseFloat(data[13]);
		image.roll2 = Float.parseFloat(data[14]);
		// The fields of view and distortion values are fixed and are not taken from the string.
		image.hFov = 236.0f;
		image.vFov = 192.0f;
		image.valueA = 1.014f;
		image.valueB = -5.955f;
		image.valueC = 8.474f;
		image.valueD = 0.0183f;
		image.startAngle = -90.0f;
	}
}
