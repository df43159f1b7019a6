package cn.soldalix.groups.logic.transport.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads a JSON answer into the given class. {@link #getExecCode()} is 2 when the body was read,
 * -3 for an HTTP error status, -6 for a body that is not the expected JSON, -5 when reading failed.
 */
public class OkHttpJsonCallback implements Callback {

    private static final Gson GSON = new Gson();

    private final Class<?> dataClass;

    private Object data;

    private int execCode;

    public OkHttpJsonCallback(Class<?> dataClass) {
        this.dataClass = dataClass;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        execCode = -5;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful() || body == null) {
                execCode = -3;
                return;
            }
            String text = body.string();
            try {
                data = GSON.fromJson(text, dataClass);
                execCode = data != null ? 2 : -6;
            } catch (JsonParseException e) {
                execCode = -6;
            }
        } catch (IOException e) {
            execCode = -5;
            throw e;
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    public Object getData() {
        return data;
    }

    public int getExecCode() {
        return execCode;
    }
}
