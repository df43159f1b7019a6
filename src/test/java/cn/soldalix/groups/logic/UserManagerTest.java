/*
 * Checks that the login saved in the content provider is what UserManager restores at start, and
 * that clearing it stops restoration. saveLogin() writes an account row to the Label URI and a
 * user row to the User2 URI, both through ContentQueries and linked by user id 7. One test
 * restores from those rows; the other clears them first.
 */
package cn.soldalix.groups.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.content.ProviderUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login state saved in the provider is restored at start and cleared at logout. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** Saves the account row as login does: the auto-login account and the user's row. */
    private void saveLogin() {
        ContentQueries.LoginAccount account = new ContentQueries.LoginAccount();
        account.setAccountName("teacher01");
        account.setPassword("");
        // The token is stored as the key getAccountStorageKey derives from it, not as the raw
        // string.
        account.setToken(UserManager.getAccountStorageKey(context, "token-1"));
        account.setAutoLogin(2);
        account.setLastLoginTime(System.currentTimeMillis());
        // This user id links the account row to the user row inserted below.
        account.setUserId("7");
        ContentValues values = new ContentValues();
        account.fillValues(values);
        ContentQueries.insertRow(context, ProviderUris.Label.uri, values);

        ContentValues user = new ContentValues();
        user.put("userId", "7");
        user.put("name", "Teacher One");
        ContentQueries.insertRow(context, ProviderUris.User2.uri, user);
    }

    @Test
    public void savedLoginIsRestored() {
        saveLogin();

        assertTrue(UserManager.restoreLoginInfo(context));
        assertEquals("7", UserInfo.getInstance().getUserId());
        // The restored name is the account name, not the name from the user row.
        assertEquals("teacher01", UserInfo.getInstance().getName());
    }

    @Test
    public void clearedLoginIsNotRestored() {
        saveLogin();

        // Clearing for user 7 must report success, after which nothing is left to restore.
        assertTrue(UserManager.clearLoginInfo(context, "7"));
        assertFalse(UserManager.restoreLoginInfo(context));
    }
}
