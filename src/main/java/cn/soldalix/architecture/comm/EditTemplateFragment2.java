package cn.soldalix.architecture.comm;

import cn.soldalix.groups.utils.FragmentName;

/**
 * The template editor that SelectOrModifyTemplate opens for message types 1006 and 1016; it edits
 * the template's title and message text as EditTemplateFragment does.
 */
@FragmentName("EditTemplateFragment2")
public class EditTemplateFragment2 extends EditTemplateFragment {
}
