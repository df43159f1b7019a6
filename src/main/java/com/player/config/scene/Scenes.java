package com.player.config.scene;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 场景集合，映射 <scenes> XML 标签。
 */
@Root(name = "scenes", strict = false)
public class Scenes {

    /** 全部 <scene> 子元素，内联展开为此列表。 */
    @ElementList(inline = true, name = "scene")
    public List<Scene> scenes = new ArrayList<Scene>();
}
