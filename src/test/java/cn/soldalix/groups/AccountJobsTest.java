/*
 * Robolectric tests of the account screens, driven through the AppRun rule. Its answer, logIn,
 * open, next, nextIntent and awaitPost calls set replies for request paths, start screens and read
 * back what the app sent. Tests start from the launcher intent or from a screen's own intent
 * builder. They type into form rows by row id and field id, and tap views by their shown text.
 * Where a screen was started for a result, the helpers hand the result back with receiveResult.
 * Album pictures for the scanner are real QR-code PNGs drawn with ZXing, and a Gallery content
 * provider registered under MediaStore's authority serves the device's pictures.
 */
package cn.soldalix.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import cn.soldalix.architecture.scancode.ScanLoginFragment;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.content.ProviderUris;
import cn.soldalix.groups.logic.transport.ServerUrls;
import cn.soldalix.groups.ui.BaseLocation;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.LoginQRCode;
import cn.soldalix.groups.ui.Register;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.VersionUpdate;
import cn.soldalix.groups.ui.ViewFile;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.fragment.EditUserNameFragment;
import cn.soldalix.groups.ui.view.CountEditTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * The jobs of the start's account screens, run from the launcher against the back-end stand-in:
 * register, update check, QR code, settings rows, the me tab, pictures, files and location.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Rule
    public AppRun run = new AppRun();

    /**
     * The Robolectric application, used as the context for intents, the package manager,
     * permissions and storage paths.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The package's launch intent, so a test starts at the launcher activity as a user would.
     */
    private static Intent launch() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /**
     * Form rows keep their input under different ids (value on some forms, text on others), so the
     * caller names the field id inside the row.
     */
    private static void type(View row, int field, String text) {
        ((EditText) row.findViewById(field)).setText(text);
    }

    @Test
    public void registerFromTheLoginScreenPostsTheNewAccountAndLogsIn() throws Exception {
        // Code 1 on the account check tells the register form that the mobile is free; the next
        // test answers 21 to take the path for a taken mobile.
        run.answer("base/aas/check/account/13800000001.json", "{\"code\":1}");
        // With no one logged in yet, the launcher's next screen is the login screen.
        Activity login = run.next(run.open(launch()));
        AppRun.tap(login, login.getString(R.string.login_act_register));
        Activity register = run.next(login);
        assertEquals(Register.class, register.getClass());

        fillRegisterForm(register);
        type(register.findViewById(R.id.verify_code), R.id.text, "4321");
        // The verify step is the same Register activity; its code row exists only after
        // fillRegisterForm has passed the first step.
        AppRun.tap(register, register.getString(R.string.register_verify_mobile_act_done));

        String posts = run.awaitPost("/base/user/add.json");
        // The mobile is matched in escaped form because the user goes out as JSON inside the post;
        // the name, the code and the password must all come from this form.
        assertTrue(posts, posts.contains("\\\"mobile\\\":\\\"13800000001\\\"") && posts.contains("Parent Li")
                && posts.contains("4321") && posts.contains("abc12345"));
        // After registering, the app starts the login screen, not the main one.
        assertEquals(Login.class.getName(), run.nextIntent(register).getComponent().getClassName());
    }

    @Test
    public void registeringAMobileThatHasAnAccountSaysSoAndStaysOnTheForm() throws Exception {
        run.answer("base/aas/check/account/13800000001.json", "{\"code\":21}");
        Activity register = run.open(Register.buildIntent(app()));

        fillRegisterForm(register);

        assertEquals(register.getString(R.string.register_input_info_err_registered, "13800000001"),
                ShadowToast.getTextOfLatestToast());
        // The verify-code row never appears, so the form stayed on its first step.
        assertEquals(null, register.findViewById(R.id.verify_code));
    }

    @Test
    public void forgetPasswordFromTheLoginScreenPostsTheNewPassword() throws Exception {
        // The three replies follow the forget-password steps in order: account check, picture
        // code, then SMS code. Each path embeds the values typed below, so typing different values
        // would get no reply.
        run.answer("base/aas/checkAccount/13800000001.json", "{\"code\":1,\"msg\":\"13800000001\"}");
        run.answer("base/aas/verifycode/13800000001/7K3P.json", "{\"code\":1}");
        run.answer("base/aas/vcode/check/13800000001/5555.json", "{\"code\":1}");
        Activity login = run.next(run.open(launch()));
        AppRun.tap(login, login.getString(R.string.login_act_forget_pwd));
        Activity forget = run.next(login);

        type(forget.findViewById(R.id.mobile_num), R.id.text, "13800000001");
        type(forget.findViewById(R.id.pic_verify_code), R.id.text, "7K3P");
        // Each step is a fragment of the same activity; title_right_btn moves on, and the pause
        // lets the check's reply swap the next step in.
        forget.findViewById(R.id.title_right_btn).performClick();
        AppRun.idle(1500);
        // The shown step is looked up again after each move, because the next step's fields live
        // in its own view.
        View step = shownStep(forget);
        type(step.findViewById(R.id.verify_code), R.id.text, "5555");
        step.findViewById(R.id.title_right_btn).performClick();
        AppRun.idle(1500);
        step = shownStep(forget);
        type(step.findViewById(R.id.pwd), R.id.text, "Fresh789");
        type(step.findViewById(R.id.confirm_pwd), R.id.text, "Fresh789");
        // The last step submits with the image button rather than the text button used by the
        // earlier steps.
        step.findViewById(R.id.title_right_img_btn).performClick();

        String posts = run.awaitPost("/base/aas/forgetPwd");
        assertTrue(posts, posts.contains("\\\"newPwd\\\":\\\"Fresh789\\\"") && posts.contains("\\\"vcode\\\":\\\"5555\\\""));
    }

    /** The view of the step a multi-step screen shows on top (its last fragment with a view). */
    private static View shownStep(Activity activity) {
        // Walks from the newest fragment back to the oldest and returns the first one that has a
        // view; it returns null when none has.
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).getView() != null) {
                return fragments.get(i).getView();
            }
        }
        return null;
    }

    /** Types a name, mobile and password into the register form and presses "next". */
    private static void fillRegisterForm(Activity register) throws Exception {
        type(register.findViewById(R.id.name), R.id.value, "Parent Li");
        type(register.findViewById(R.id.mobile), R.id.value, "13800000001");
        type(register.findViewById(R.id.pwd), R.id.value, "abc12345");
        // Pressing next on the first step starts the account check; the pause lets its reply
        // decide what the form shows.
        AppRun.tap(register, register.getString(R.string.register_input_mobile_act_next));
        AppRun.idle(1500);
    }

    @Test
    public void updateCheckReplyPromptsAtLaunchAndInSettings() throws Exception {
        // A reply with status 1 and version 9.9.9, which the app must offer as an update both
        // right after login and from the settings.
        run.answer("base/version/check.json", "{\"code\":1,\"version\":{\"status\":1,\"buildCount\":999,\"currentVersion\":\"9.9.9\","
                + "\"downLoadUrl\":\"http://127.0.0.1:1/app.apk\",\"versionDesc\":\"Faster start\"}}");
        Activity main = run.logIn();
        // The update prompt is the screen the main screen starts right after login.
        Activity update = run.next(main);
        assertEquals(VersionUpdate.class, update.getClass());
        assertTrue(AppRun.texts(update).contains(update.getString(R.string.version_update_title_fmt, "9.9.9")));

        Activity settings = settingsFromTheMeTab(main);
        AppRun.tap(settings, settings.getString(R.string.settings_act_check_update));
        // From the settings only the started intent is checked; the screen is not opened a second
        // time.
        assertEquals(VersionUpdate.class.getName(), run.nextIntent(settings).getComponent().getClassName());
    }

    @Test
    public void meTabSettingRowOpensTheSettingsWhichLogOut() throws Exception {
        Activity settings = settingsFromTheMeTab(run.logIn());
        assertTrue(AppRun.texts(settings).containsAll(Arrays.asList(settings.getString(R.string.change_pwd_title),
                settings.getString(R.string.settings_clear_data), settings.getString(R.string.settings_logout))));

        // Logging out first asks for confirmation in a dialog; the ok tap there is what starts the
        // login screen.
        AppRun.tap(settings, settings.getString(R.string.settings_logout));
        tapInDialog(settings.getString(R.string.ok));

        assertEquals(Login.class.getName(), run.nextIntent(settings).getComponent().getClassName());
    }

    @Test
    public void settingsChangeTheMobileAndTheName() throws Exception {
        Activity settings = settingsFromTheMeTab(run.logIn());
        AppRun.tap(settings, settings.getString(R.string.settings_name));
        Intent name = run.nextIntent(settings);
        // The name editor is a fragment screen named under na_zz, and it gets the user id 1001 in
        // its group_id extra.
        assertEquals(EditUserNameFragment.class.getName(), name.getStringExtra("na_zz"));
        assertEquals("1001", name.getStringExtra("group_id"));
        Activity editor = run.open(name);
        ((CountEditTextView) editor.findViewById(R.id.edit)).getEditText().setText("Teacher Wang");
        editor.findViewById(R.id.title_right_img_btn).performClick();
        // the changed user goes under "user", as the register sends it
        String named = run.awaitPost("Teacher Wang");
        // The regex requires the name inside an object that follows the word user on the same
        // line: \W+ skips the quotes and the colon, and [^\n]* keeps the match on one line.
        assertTrue(named, named.matches("(?s).*user\\W+\\{[^\\n]*Teacher Wang.*"));

        AppRun.tap(settings, settings.getString(R.string.settings_mobile));
        Activity modify = run.next(settings);
        type(modify.findViewById(R.id.mobile_num), R.id.text, "13900000002");
        type(modify.findViewById(R.id.verify_code), R.id.text, "2468");
        modify.findViewById(R.id.title_right_img_btn).performClick();
        String posts = run.awaitPost("13900000002");
        assertTrue(posts, posts.contains("2468") && posts.matches("(?s).*user\\W+\\{[^\\n]*13900000002.*"));

        // The mobile screen was started for a result, and the settings row shows the new number
        // only once that result comes back.
        returnResult(modify, settings);
        assertTrue(AppRun.texts(settings).contains("13900000002"));
        // Changing the mobile also leads on to the login screen.
        assertEquals(Login.class.getName(), run.nextIntent(settings).getComponent().getClassName());
    }

    @Test
    public void aTeachersFirstPoliticalStatusIsSentAsANewEntry() throws Exception {
        run.answer("base/category/query.json", "{\"code\":1,\"ts\":1,\"categorys\":[{\"id\":41,\"name\":\"Party member\",\"type\":\"135\"}]}");
        Activity main = run.logIn();
        // the base info screen opens the picker with no id while nothing is stored yet
        Activity picker = run.open(NormalActivity.openCategoryType(main, "135", R.string.teacher_development_archive_politics, null));
        // Tapping the only served category is enough to send it; no ok button is pressed.
        AppRun.tap(picker, "Party member");
        String posts = run.awaitPost("Party member");
        // The negative regex rejects id followed by a bare 0, so the first entry must go out
        // without a zero id.
        assertTrue(posts, posts.contains("Party member") && !posts.matches("(?s).*\\bid\\W+0\\b.*"));
    }

    @Test
    public void settingsLanguageListShowsEachLanguageAndSavesThePickedOne() throws Exception {
        Activity settings = settingsFromTheMeTab(run.logIn());
        AppRun.tap(settings, settings.getString(R.string.settings_language));
        Activity language = run.next(settings);

        AppRun.tap(language, language.getString(R.string.language_en));
        language.findViewById(R.id.title_right_img_btn).performClick();

        // The pick is stored in the preferences as the code en.
        assertEquals("en", AppPreferences.getLanguage(app()));
    }

    @Test
    public void aWebPageFillsTheRoomUnderItsTitleBar() throws Exception {
        run.answer("files/notes.txt", "Class notes: bring a ruler.");
        run.logIn();
        // The page is served by the local server, so the WebView has a real address to load.
        Activity web = run.open(ViewWebPage.createIntent(app(), "Reading Corner", ServerUrls.getBaseUrl() + "/files/notes.txt"));

        View titleBar = web.findViewById(R.id.title_bar);
        WebView page = (WebView) web.findViewById(R.id.webview);
        assertEquals(0, titleBar.getTop());
        assertTrue(AppRun.texts(titleBar).contains("Reading Corner"));
        // The WebView must fill whatever room the bar leaves: with an 800 px parent and a 56 px
        // bar, for example, it measures 744.
        assertEquals(((View) titleBar.getParent()).getHeight() - titleBar.getHeight(), page.getMeasuredHeight());
        // startsWith still passes if the app appends a query to the URL.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(ServerUrls.getBaseUrl() + "/files/notes.txt"));
    }

    @Test
    public void settingsAvatarPickedFromTheGalleryIsUploadedAndSaved() throws Exception {
        // The upload's file id avatar-55 is what the later user save must carry.
        run.answer("commons/file/upload.json", "{\"code\":1,\"file\":{\"id\":\"avatar-55\"}}");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity settings = settingsFromTheMeTab(run.logIn());
        AppRun.tap(settings, settings.getString(R.string.settings_avatar));

        // The avatar row starts a pick for a result; its intent is taken back so it can be
        // answered with a picture file.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Any picture file will do, so a QR image from codePicture is reused here.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(codePicture("me"))));

        String posts = run.awaitPost("avatar-55");
        // The uploaded id must reach the user save, which goes to the same add path that the
        // register form uses.
        assertTrue(posts, posts.contains("\"path\":\"/base/user/add.json\"") && posts.contains("avatar-55"));
    }

    @Test
    public void scannerAlbumPicksFromTheGalleryPreviewsAndReturnsThePicture() throws Exception {
        // The path must be set before the provider is set up, because query reads this static
        // field on every call.
        Gallery.picture = codePicture("gallery").getPath();
        // Registers Gallery under MediaStore's authority, so the picker's media queries reach it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        run.logIn();
        scannerAllowed();
        Activity scanner = run.open(LoginQRCode.createIntent(app()));
        AppRun.tap(scanner, scanner.getString(R.string.main_right_menu_filter_image));
        Activity picker = run.next(scanner);

        AppRun.tap(picker, picker.getString(R.string.select_images_all_images));
        AppRun.idle(500);
        // Tapping the all-images label must open the album list.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.category_list).getVisibility());
        GridView grid = (GridView) picker.findViewById(R.id.grid);
        // The test takes the gallery's picture to be at position 1 of the grid.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        AppRun.tap(picker, picker.getString(R.string.select_images_previews));
        Activity preview = run.next(picker);
        // The preview counter 1/1 shows the first of one selected picture.
        assertTrue(AppRun.texts(preview).contains("1/1"));

        // The ok label is formatted with the picked count and the limit, here 1 and 1, so the tap
        // finds the button by that text.
        AppRun.tap(picker, picker.getString(R.string.ok_with_limited_count, 1, 1));
        assertTrue(picker.isFinishing());
        // The picker returns the picked paths in the selected_paths extra, which must hold exactly
        // the one path served.
        assertEquals(Arrays.asList(Gallery.picture),
                Arrays.asList(shadowOf(picker).getResultIntent().getStringArrayExtra("selected_paths")));
    }

    @Test
    public void attachmentIsDownloadedToStorageAndOpened() throws Exception {
        run.answer("files/notes.txt", "Class notes: bring a ruler.");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A viewer activity with a text/plain filter is registered so that the ACTION_VIEW intent
        // for the downloaded file resolves to it.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Viewer");
        IntentFilter plainText = new IntentFilter(Intent.ACTION_VIEW);
        plainText.addCategory(Intent.CATEGORY_DEFAULT);
        plainText.addDataType("text/plain");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, plainText);
        run.logIn();

        // The last argument, 27, equals the byte length of the served text.
        Activity file = run.open(ViewFile.createIntentWithDownload(app(), ProviderUris.Attachment.uri, null,
                ServerUrls.getBaseUrl() + "/files/notes.txt", null, "notes.txt", 27));

        Intent opened = run.nextIntent(file);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("text/plain", opened.getType());
        // The opened URI's path carries an /external_files/ segment; removing it gives the file's
        // place under the app's external files folder.
        File got = new File(app().getExternalFilesDir(null), opened.getData().getPath().replace("/external_files/", ""));
        assertEquals("Class notes: bring a ruler.", new String(Files.readAllBytes(got.toPath()), "UTF-8"));
    }

    @Test
    public void sharedLocationShowsOnTheMapOnceLocationIsAllowed() throws Exception {
        run.logIn();
        // Location permissions are granted after login and before the map screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        Activity location = run.open(BaseLocation.newIntent(app(), 116.40, 39.90, "Maple Hill"));

        assertFalse(location.isFinishing());
        // The screen must neither close itself nor keep its loading overlay once location is
        // allowed.
        assertEquals(View.GONE, location.findViewById(R.id.layout_location_loading).getVisibility());
    }

    /** The device's gallery (MediaStore's pictures): one picture in the album "Camera". */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the scanner-album test before the provider is set up; every query returns this
         * path.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The caller's projection becomes the column names, and the row fills them with the
            // path, 7 and Camera in that order. A projection of any other length makes addRow
            // throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{picture, 7L, "Camera"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider only serves reads: inserts return null, and deletes and updates report
            // zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Logged in, the me tab's "Setting" row opens the settings. */
    private Activity settingsFromTheMeTab(Activity main) throws Exception {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        // The me tab is taken to be the last tab; the pause lets its page settle before the
        // Setting row is tapped.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        AppRun.idle(1000);
        AppRun.tap(main, main.getString(R.string.setting));
        return run.next(main);
    }

    /** Hands the result the screen has set back to the screen that opened it for a result. */
    private static void returnResult(Activity from, Activity to) throws Exception {
        // Takes the intent the opener started for a result and feeds it the result code and intent
        // that the other screen set, so the reply pairs with its request.
        ShadowActivity.IntentForResult request = shadowOf(to).getNextStartedActivityForResult();
        shadowOf(to).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppRun.idle(1000);
    }

    /**
     * Fails with a message naming the text when the latest dialog shows no such view; otherwise
     * clicks it and lets the screen react.
     */
    private static void tapInDialog(String text) throws Exception {
        View button = AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue("the dialog shows no " + text, button != null);
        button.performClick();
        AppRun.idle(1000);
    }

    @Test
    public void loginQrCodeReadFromAnAlbumPictureOpensTheScanLogin() throws Exception {
        // The key in the bind reply is what the scan-login screen must receive as its text extra.
        run.answer("business/vscreen/validate/bind/authority.json", "{\"code\":1,\"bindRequest\":{\"key\":\"key-77\"}}");
        scannerAllowed();
        Activity scanner = run.open(LoginQRCode.createIntent(app()));

        // A code with type 7 and a client id, which the scanner must turn into the scan-login
        // screen.
        Intent next = scanAlbumPicture(scanner, "{\"type\":\"7\",\"clientId\":\"PC-01\"}");

        assertEquals(ScanLoginFragment.class.getName(), next.getStringExtra("na_zz"));
        assertEquals("key-77", next.getStringExtra("text"));
    }

    @Test
    public void signCodeReadFromAnAlbumPicturePostsTheSign() throws Exception {
        run.logIn();
        scannerAllowed();
        Activity scanner = run.open(LoginQRCode.createIntent(app()));

        scanAlbumPicture(scanner, "{\"type\":\"5\",\"url\":\"/base/sign/confirm.json?id=77\"}");

        // The sign code's url must reach the recorded post split into its path and its query.
        assertTrue(run.posts().contains("\"path\":\"/base/sign/confirm.json\",\"query\":\"id=77\""));
    }

    /** A picture of a QR code holding the text. */
    private static File codePicture(String text) throws Exception {
        // Encodes the text as a 300 by 300 QR matrix and draws it one pixel at a time: set cells
        // black (0), the others white (0xffffff).
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        // Always the same cache file, so each call overwrites the previous picture.
        File picture = new File(app().getCacheDir(), "code.png");
        ImageIO.write(image, "png", picture);
        return picture;
    }

    @Test
    public void albumPictureWithoutACodeIsRefusedAndTheScannerStays() throws Exception {
        scannerAllowed();
        Activity scanner = run.open(LoginQRCode.createIntent(app()));
        File blank = new File(app().getCacheDir(), "blank.png");
        // A new TYPE_INT_RGB image starts all black, so this picture holds no code to decode.
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", blank);

        pickAlbumPicture(scanner, blank);
        AppRun.idle(2500);

        assertEquals(scanner.getString(R.string.scan_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        // Besides the toast, the scanner started no further screen.
        assertEquals(null, shadowOf(scanner).getNextStartedActivity());
    }

    /**
     * The user has let the scanner use the camera and location; the ringer is silent (the scanner
     * beeps only in the normal mode, and the host plays no sound).
     */
    private static void scannerAllowed() {
        // Permissions are granted on the application, so the scanner finds them already allowed
        // when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    /**
     * Picks a picture of a QR code holding the text from the scanner's album button, as the picker
     * answers, and returns the screen that the scanner opens from what it decodes.
     */
    private Intent scanAlbumPicture(Activity scanner, String text) throws Exception {
        pickAlbumPicture(scanner, codePicture(text));
        return run.nextIntent(scanner);
    }

    /** The scanner's album button, answered with the picture as the picker answers. */
    private void pickAlbumPicture(Activity scanner, File picture) throws Exception {
        AppRun.tap(scanner, scanner.getString(R.string.main_right_menu_filter_image));
        // Checks that the album button opens SelectImages before the request is answered.
        assertEquals(SelectImages.class.getName(), run.nextIntent(scanner).getComponent().getClassName());
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        // Answers with RESULT_OK and the picture path in selected_paths, the extra the picker
        // itself returns.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_paths", new String[]{picture.getPath()}));
    }
}
