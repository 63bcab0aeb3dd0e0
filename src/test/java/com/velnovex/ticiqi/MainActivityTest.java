/*
 * Drives MainActivity as the Dart side would, by invoking named methods on its engine's base
 * channel and checking the replies and the intents it starts. Each test gets a fresh activity from
 * setUp. Files and folders that makeWechatFile creates are recorded in made and deleted after each
 * test. Word fixtures come from a classpath .doc and a .docx built with Apache POI. Text fixtures
 * are written as GBK bytes.
 */
package com.velnovex.ticiqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;

import com.velnovex.ticiqi.application.BubbleActivity;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is the absolute folder that Get_Files_In_Wechat is expected to scan. Any missing part
     * of it is created by the test and removed afterwards.
     */
    private static final File WECHAT_FOLDER = new File("/storage/emulated/0/tencent/micromsg/Download");

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    private MainActivity activity;
    /**
     * Holds everything makeWechatFile creates, in creation order: outer folders first, then inner
     * folders, then files.
     */
    private final List<File> made = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void removeWhatWasMade() {
        // Reversing the list deletes files before their folders and inner folders before outer
        // ones, because File.delete removes a folder only when it is empty.
        Collections.reverse(made);
        made.forEach(File::delete);
    }

    /**
     * Returns the reply that the activity's handler gives for the call on the base channel, so
     * tests can assert on it directly.
     */
    private Object call(String method, Object arguments) {
        return activity.getFlutterEngine().getDartExecutor()
                .invokeMethod("com.velnovex.ticiqi/base_channel", new MethodCall(method, arguments));
    }

    /** Makes a file of the given size in the WeChat folder, creating the folder where missing. */
    private String makeWechatFile(String name, long size) throws Exception {
        List<File> missing = new ArrayList<>();
        // Climbs from WECHAT_FOLDER to its first existing ancestor and inserts each missing level
        // at index 0, so the list ends up outermost first. For example, if only /storage exists,
        // the list runs from emulated down to Download.
        for (File folder = WECHAT_FOLDER; !folder.exists(); folder = folder.getParentFile()) {
            missing.add(0, folder);
        }
        for (File folder : missing) {
            // mkdir makes one level at a time, so each level can be recorded in made. The
            // assertion stops the test at once if a level cannot be made.
            assertTrue(folder.mkdir());
            made.add(folder);
        }
        File file = new File(WECHAT_FOLDER, name);
        // setLength gives the file exactly size bytes without writing any content, which is enough
        // for the size limits under test.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        made.add(file);
        return file.getAbsolutePath();
    }

    @Test
    public void getFilesInWechatListsWordAndTextFilesUnderTheirSizeLimits() throws Exception {
        // The sizes bracket the limits. For Word files, 9,999,999 bytes is listed and 10,000,000
        // is not. For text files, 999,999 is listed and 1,000,000 is not.
        String doc = makeWechatFile("ticiqi-test.doc", 9_999_999);
        String docx = makeWechatFile("ticiqi-test.docx", 100);
        String bigDoc = makeWechatFile("ticiqi-test-big.doc", 10_000_000);
        String txt = makeWechatFile("ticiqi-test.txt", 999_999);
        String bigTxt = makeWechatFile("ticiqi-test-big.txt", 1_000_000);
        String pdf = makeWechatFile("ticiqi-test.pdf", 100);

        List<?> words = (List<?>) call("Get_Files_In_Wechat", Map.of("fileType", "doc"));
        // containsAll rather than equality, since the folder may already hold other files.
        assertTrue(words.containsAll(Arrays.asList(doc, docx)));
        assertFalse(words.contains(bigDoc) || words.contains(txt) || words.contains(pdf));

        List<?> texts = (List<?>) call("Get_Files_In_Wechat", Map.of("fileType", "txt"));
        assertTrue(texts.contains(txt));
        assertFalse(texts.contains(bigTxt) || texts.contains(doc) || texts.contains(pdf));

        // A pdf type gives an empty list even though a .pdf file exists in the folder.
        assertEquals(Collections.emptyList(), call("Get_Files_In_Wechat", Map.of("fileType", "pdf")));
        // Without fileType the reply is the Long 0, not a list.
        assertEquals(0L, call("Get_Files_In_Wechat", Map.of()));
    }

    @Test
    public void getDocFileInfoReadsDocDocxAndGbkText() throws Exception {
        File doc = temporaryFolder.newFile("script.doc");
        // REPLACE_EXISTING is needed because newFile has already created the target, and
        // Files.copy would otherwise refuse to overwrite it.
        Files.copy(Paths.get(getClass().getResource("/script.doc").toURI()), doc.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // This only checks that the text appears, since the .doc extraction may add text around
        // it.
        assertTrue(((String) call("Get_Doc_File_Info", Map.of("file_path", doc.getPath())))
                .contains("Word 97 script line"));

        File docx = temporaryFolder.newFile("script.docx");
        try (XWPFDocument document = new XWPFDocument(); FileOutputStream out = new FileOutputStream(docx)) {
            document.createParagraph().createRun().setText("Docx script line");
            document.write(out);
        }
        // Each paragraph comes back ending in a newline, so one paragraph gives exactly one
        // trailing newline.
        assertEquals("Docx script line\n", call("Get_Doc_File_Info", Map.of("file_path", docx.getPath())));

        File txt = temporaryFolder.newFile("script.txt");
        // The bytes are GBK-encoded. The reply must decode them and end every line, the last one
        // included, with a newline.
        Files.write(txt.toPath(), "第一行\n第二行".getBytes(Charset.forName("GBK")));
        assertEquals("第一行\n第二行\n", call("Get_Doc_File_Info", Map.of("file_path", txt.getPath())));
    }

    @Test
    public void getDocFileInfoAnswersNullForUnreadableFilesAndZeroWithoutAPath() throws Exception {
        File broken = temporaryFolder.newFile("broken.doc");
        Files.write(broken.toPath(), "not a Word file".getBytes());
        // Unparsable .doc and .docx files, a missing file and an empty text file all reply null.
        // Only a call with no file_path replies 0.
        assertNull(call("Get_Doc_File_Info", Map.of("file_path", broken.getPath())));
        File brokenDocx = temporaryFolder.newFile("broken.docx");
        Files.write(brokenDocx.toPath(), "not a Word file".getBytes());
        assertNull(call("Get_Doc_File_Info", Map.of("file_path", brokenDocx.getPath())));
        assertNull(call("Get_Doc_File_Info", Map.of("file_path", temporaryFolder.getRoot() + "/missing.txt")));
        assertNull(call("Get_Doc_File_Info", Map.of("file_path", temporaryFolder.newFile("empty.txt").getPath())));
        assertEquals(0L, call("Get_Doc_File_Info", Map.of()));
    }

    @Test
    public void checkPermissionsOpensTheOverlaySettingsUntilGranted() {
        // Without the overlay permission the reply is false, and the activity opens the overlay
        // settings screen for this package.
        assertEquals(false, call("checkPermissions", null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:com.velnovex.ticiqi", intent.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, call("checkPermissions", null));
        // Once the permission is granted, the reply is true and nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bubbleActivityShowsItsLayout() {
        BubbleActivity bubble = Robolectric.setupActivity(BubbleActivity.class);
        // A first child under the content root shows that a layout was set.
        assertNotNull(((ViewGroup) bubble.findViewById(android.R.id.content)).getChildAt(0));
    }
}
