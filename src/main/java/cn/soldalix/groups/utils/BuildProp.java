/*
 * Loads the system partition's build.prop into a Properties table and answers key lookups from it,
 * falling back to a caller-supplied default.
 */
package cn.soldalix.groups.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProp {
    private final Properties props;

    private BuildProp() throws IOException {
        props = new Properties();

        final File file = new File(Environment.getRootDirectory(), "build.prop");

        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            props.load(input);

        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Builds a new instance on every call, so each call rereads and reparses the file; a missing
     * or unreadable file surfaces as IOException.
     */
    public static BuildProp getInstance() throws IOException {
        return new BuildProp();
    }

    public String getProperty(String key, String defValue) {
        return props.getProperty(key, defValue);
    }
}
