package com.player.config.scene;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * 背景音乐配置，映射 <backgroundmusic> XML 标签。
 */
@Root(name = "backgroundmusic", strict = false)
public class BackgroundMusic {

    /** <backgroundmusic url="..."> 属性，音频文件路径。 */
    @Attribute(name = "url")
    public String url;

    /** <backgroundmusic volume="..."> 属性，音量，默认 20。 */
    @Attribute(name = "volume")
    public float volume = 20.0f;

    /** <backgroundmusic isautoplay="true/false"> 属性，是否自动播放。 */
    @Attribute(name = "isautoplay")
    public boolean autoPlay = false;
}
