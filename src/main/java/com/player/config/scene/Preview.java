package com.player.config.scene;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * 预览图配置，映射 <preview> XML 标签。
 */
@Root(name = "preview", strict = false)
public class Preview {

    @Attribute(name = "url")
    public String url;

    /** The preview's type attribute, set by ConfigParser. */
    public String type;

    /**
     * No annotation, so parsing never sets this field.
     */
    public String caption;
}
