package com.player.config2;

import com.player.config.scene.Scenes;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * DetuVR XML 配置根节点，映射 <DetuVr> 标签。
 *
 * strict = false：容忍 XML 中存在本映射类未声明的元素。
 */
@Root(name = "DetuVr", strict = false)
public class DetuVrConfig {

    /** 名称，未映射到 XML。 */
    public String name;

    /** <settings> 标签。 */
    @Element(name = "settings")
    public Settings2 settings;

    /** <scenes> 标签，内含多个 <scene> 子元素。 */
    @Element(name = "scenes")
    public Scenes scenes;
}
