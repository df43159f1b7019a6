/*
 * An abstract fragment-activity base whose onCreate runs the parent setup, then a group-page init
 * step that is currently empty.
 */
package cn.soldalix.oem.base;

import android.os.Bundle;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

abstract public class BaseGroupActivity extends MGBaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initGroupPage();
    }

    private void initGroupPage() {
    }
}
