/*
 * Fills an Image2 from a Real3D info string whose text begins with "2" and splits on underscores
 * into at least 19 fields. Fields 1 to 14 give source size, radius and each lens's center and
 * orientation, and 15 to 18 give face count, face size and the fields of view. The distortion
 * values are fixed constants. A string that fails the prefix or length check leaves the image
 * untouched.
 */
package com.player.infoparse;

import android.util.Log;

import com.player.config.scene.Image2;

public class Real3DInfoParser implements InfoParser{
	@Override
	public void parse(Image2 image, String info_data) {
		if( info_data == null || false == info_data.startsWith("2") ){
			return;
		}
		String[] data = null;
		// With no underscore, data stays null and the string is rejected as too short.
		if(info_data.contains("_"))
			data = info_data.split("_");
		if(data == null || data.length < 19){
			Log.i("Real3DParse", "Real3D infodata length smaller than 19");
			return;
		}
		// Whole-number fields are parsed as float and then cast, which truncates toward zero, so
		// "1920.9" gives 1920 and "-3.9" gives -3.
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
		image.faceCount = (int) Float.parseFloat(data[15]);
		image.faceSize = (int) Float.parseFloat(data[16]);
		image.hFov = Float.parseFloat(data[17]);
		image.vFov = Float.parseFloat(data[18]);
		
		image.valueA = 1.014f;
		image.valueB = -7.455f;
		image.valueC = 8.474f;
		image.valueD = 0.0183f;
		Log.i("Real3DParse", "Real3DParse info_data parse success");
	}
}
