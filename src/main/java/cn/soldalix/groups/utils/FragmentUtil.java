/*
 * Adds a fragment into container id on top of what is there and records the change on the back
 * stack, so Back removes it.
 */
package cn.soldalix.groups.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Fragment 切换工具
 */
public class FragmentUtil {

    /**
     * 添加Fragment并加入回退栈
     */
    public static int addFragment(FragmentManager fm, int id, Fragment newF) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(id, newF);
        transaction.addToBackStack(null);
        // Returns the back-stack entry id.
        return transaction.commit();
    }

}
