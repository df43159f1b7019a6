package cn.soldalix.architecture.comm;

import cn.soldalix.groups.utils.FragmentName;

/**
 * The template editor that SelectOrModifyTemplate opens for message type 1011; it edits the
 * template's title and message text as EditTemplateFragment does.
 */
@FragmentName("EditTemplateFragment3")
public class EditTemplateFragment3 extends EditTemplateFragment {
}
