// Stand-in for simple-crop-image's CropImage screen: no crop frame to drag here; it takes the
// picture at "image-path", cuts the largest centred part with the aspectX:aspectY shape, scales it
// to outputX x outputY when given, writes it to the "output" uri in "outputFormat" and returns
// RESULT_OK (RESULT_CANCELED when the picture can't be read or written).
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.OutputStream;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String path = extras == null ? null : extras.getString("image-path");
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        Uri output = extras == null ? null : (Uri) extras.getParcelable("output");
        if (source == null || output == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The return-data extra is not read, so no bitmap comes back in the result, unlike the
        // library's screen, which can return one.
        Bitmap cropped = crop(source, extras.getInt("aspectX"), extras.getInt("aspectY"),
                extras.getInt("outputX"), extras.getInt("outputY"));
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        String formatName = extras.getString("outputFormat");
        if (formatName != null) {
            try {
                format = Bitmap.CompressFormat.valueOf(formatName);
            } catch (IllegalArgumentException ignored) {
                // an unknown name keeps JPEG
            }
        }
        OutputStream out = null;
        try {
            out = getContentResolver().openOutputStream(output);
            cropped.compress(format, 90, out);
            setResult(RESULT_OK, new Intent().setData(output).putExtra("image-path", output.getPath()));
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // the picture is written already
                }
            }
        }
        finish();
    }

    static Bitmap crop(Bitmap source, int aspectX, int aspectY, int outputX, int outputY) {
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) {
                cropWidth = height * aspectX / aspectY;
            } else {
                cropHeight = width * aspectY / aspectX;
            }
        }
        Bitmap result = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        if (outputX > 0 && outputY > 0) {
            result = Bitmap.createScaledBitmap(result, outputX, outputY, true);
        }
        return result;
    }
}
