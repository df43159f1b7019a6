/*
 * Fills an Image2 for a two-lens image from an info string that starts with "2_", "3_" or "4_",
 * and that prefix is the format version. Fields 1 to 14 always give source size and each lens's
 * radius, center and orientation. The meaning of field 15 onward and of the distortion values
 * depends on the version: version 4 takes valueC from field 17, and version 2 uses fixed
 * constants. A rejected string is logged and leaves the image unchanged.
 */
package com.player.infoparse;

import android.util.Log;

import com.player.config.scene.Image2;

public class TwinsInfoParser implements InfoParser{

	@Override
	public void parse(Image2 image, String info_data) {
		if( info_data == null ){
			Log.e("DetuTwinsParse", "detutwins infodata is null");
			return;
		}
		if( false == info_data.startsWith("2_") &&
				false == info_data.startsWith("3_") &&
				false == info_data.startsWith("4_")){
			Log.e("DetuTwinsParse", "detutwins infodata is error");
			return;
		}
		String[] data = info_data.split("_");
		// Version 4 reads up to index 17, but versions 2 and 3 read index 18, so they need 19 fields.
		if(data.length < 18){
			Log.i("DetuTwinsParse", "detutwins infodata length smaller than 18");
			return;
		}
		// After the prefix check data[0] is exactly "2", "3" or "4", so version is one of those
		// and the switch below always hits a case.
		int version = (int) Float.parseFloat(data[0]);
		if(version < 2) return;
		// For example, a version 3 string with exactly 18 fields passes the first length check but
		// stops here, because index 18 is read below.
		if(version != 4 && data.length < 19){
			Log.i("DetuTwinsParse", "detutwins infodata length smaller than 19");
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
		// Fields 15 and 16 are the two lenses' fields of view only in version 4; otherwise they are face count
		// and face size, and the fields of view move to 17 and 18.
		if(version == 4){
			image.hFov = Float.parseFloat(data[15]);
			image.vFov = Float.parseFloat(data[16]);
		}
		else {
			image.faceCount = (int) Float.parseFloat(data[15]);
			image.faceSize = (int) Float.parseFloat(data[16]);
			image.hFov = Float.parseFloat(data[17]);
			image.vFov = Float.parseFloat(data[18]);
		}

		// distortion coefficients depend on the format version
		switch(version){
			case 2:
				image.valueA = 1.014f;
				image.valueB = -7.455f;
				image.valueC = 8.474f;
				image.valueD = 0.0183f;
				image.valueE = 0.0007f;
				break;
			case 3:
				// Version 3 sets all five distortion values to zero, overwriting whatever an
				// earlier parse left in the image.
				image.valueA = 0;
				image.valueB = 0;
				image.valueC = 0;
				image.valueD = 0;
				image.valueE = 0;
				break;
			case 4:
				image.valueA = 0;
				image.valueB = 0;
				image.valueC = Float.parseFloat(data[17]);
				image.valueD = 0;
				image.valueE = 0;
				break;
		}
		Log.i("DetuTwinsParse", "detutwins info_data parse success");
	}
}
