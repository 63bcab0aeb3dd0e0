/*
 * Bridges a Flutter UI to native Android features over one method channel named by CHANNEL.
 * configureFlutterEngine registers MyPlugin and installs a handler that stores each call's reply
 * object in the result field, then dispatches on the method name. The helpers it calls read text
 * from doc, docx or txt files, list candidate files in fixed download folders, launch
 * LedDisplayActivity, start WindowServiceNew and check the overlay permission, and they answer
 * through that field. Because the helpers run synchronously inside the handler, the stored result
 * belongs to the call being handled.
 */
package com.velnovex.ticiqi;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.velnovex.ticiqi.application.page.LedDisplayActivity;
import com.velnovex.ticiqi.application.page.MyPlugin;
import com.velnovex.ticiqi.application.services.WindowServiceNew;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class MainActivity extends FlutterActivity {

    public static final String TAG = "MAIN_ACTIVITY";
    private static final String CHANNEL = "com.velnovex.ticiqi/base_channel"; //数据传递通道的名称

    private static final String Method_Show_LED_Activity = "Show_LED_Activity";
    private static final String Method_Get_Doc_File_Info = "Get_Doc_File_Info";
    private static final String Method_Get_Files_In_Wechat = "Get_Files_In_Wechat";

    /**
     * Reply handle of the call currently being dispatched. It is set at the top of the channel
     * handler and read by showSystemWindow, readFile and getFilesInWechat, so those methods are
     * only meaningful when called from inside the handler.
     */
    MethodChannel.Result result;
    private MethodChannel methodChannel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        //注册插件
        flutterEngine
                .getPlugins()
                .add(new MyPlugin());
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);
        methodChannel.setMethodCallHandler((call, result) -> {
            // Saved before the switch because the helper methods reply through this field, not
            // through the lambda parameter.
            this.result = result;
            switch (call.method) {
                case Method_Get_Files_In_Wechat: {
                    String fileType = call.argument("fileType");
                    // A missing fileType gets 0L back instead of a list, so the Dart side receives
                    // a number rather than a list in that case.
                    if (fileType != null) {
                        this.getFilesInWechat(fileType);
                    } else {
                        result.success(0L);
                    }
                    break;
                }
                case Method_Get_Doc_File_Info: {
                    String filePath = call.argument("file_path");
                    if (filePath != null) {
                        this.readFile(filePath);
                    } else {
                        result.success(0L);
                    }
                    break;
                }
                case Method_Show_LED_Activity: {
                    String textInfo = call.argument("textInfo");
                    // textSize, isLANDSCAPE and speed are unboxed directly, so a call without one
                    // of them throws a NullPointerException inside the handler.
                    int textSize = call.argument("textSize");
                    long textColor;
                    // The Flutter standard codec delivers integers that fit in 32 bits as Integer
                    // and larger ones as Long. A color such as 0xFFFF0000 therefore arrives as a
                    // Long, while a small value arrives as Integer, fails the unboxing to long and
                    // falls back to -1, which LedDisplayActivity's int cast turns into 0xFFFFFFFF
                    // (opaque white).
                    try {
                        textColor = call.argument("textColor");
                    } catch (Exception exception) {
                        textColor = -1;
                    }
                    boolean isLANDSCAPE = call.argument("isLANDSCAPE");
                    int speed = call.argument("speed");
                    // 显示LED字幕
                    Intent intent = new Intent(this, LedDisplayActivity.class);
                    // The text is padded with eight spaces on each side before it is handed to the
                    // LED screen.
                    intent.putExtra("textInfo", "        " + textInfo + "        ");
                    intent.putExtra("textSize", textSize);
                    intent.putExtra("textColor", textColor);
                    intent.putExtra("isLANDSCAPE", isLANDSCAPE);
                    intent.putExtra("speed", speed);
                    startActivity(intent);
                    result.success(0);
                    break;
                }
                case "showSystemWindow": {
                    String textInfo = call.argument("info");
                    showSystemWindow(textInfo);
                    break;
                }
                case "checkPermissions": {
                    result.success(checkPermission());
                    break;
                }
            }
        });
    }


    // 显示系统级弹窗
    private void showSystemWindow(String textInfo) {
        // Starts WindowServiceNew with the text and a create-window flag, then replies true right
        // away, without waiting for the service to show anything.
        Log.d(TAG, "Going to show System Alert Window");
        Intent intent = new Intent(this, WindowServiceNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(WindowServiceNew.INTENT_EXTRA_TEXT_INFO, textInfo);
        intent.putExtra(WindowServiceNew.INTENT_EXTRA_IS_CREATE_WINDOW, true);
        startService(intent);
        result.success(true);
    }

    /**
     * 解析doc/docx/txt文件
     */
    private void readFile(String filePath) {
        // The parser is chosen by file suffix alone. data stays null, and null is sent back, when
        // the suffix is none of doc, docx or txt, when parsing throws, or when a txt file has no
        // lines.
        String data = null;
        if (filePath.endsWith("doc")) {
            try {
                FileInputStream stream = new FileInputStream(filePath);
                POIFSFileSystem fs = new POIFSFileSystem(stream);

                data = new HWPFDocument(fs).getText().toString();
            } catch (Exception e) {
            }

        } else if (filePath.endsWith("docx")) {
            try {

                FileInputStream inputStream = new FileInputStream(filePath);
                XWPFDocument doc = new XWPFDocument(inputStream);
                XWPFWordExtractor extractor = new XWPFWordExtractor(doc);

                data = extractor.getText();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (filePath.endsWith("txt")) {
            try {
                File file = new File(filePath);
                InputStream inputStream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(inputStream, "GBK");
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;
                while ((line = buffreader.readLine()) != null) {
                    // Each GBK-decoded line is re-joined with a trailing newline, so a file with
                    // lines "a" and "b" returns "a\nb\n".
                    data = (data == null ? "" : data) + line + "\n";
                }

                inputStream.close();
            } catch (FileNotFoundException e) {
                Log.d("TestFile", "The File doesn't not exist.");
            } catch (IOException e) {
                Log.d("TestFile", e.getMessage());
            }

        }
        result.success(data);
    }

    /**
     * 返回微信下载目录下的Word文档或txt文件
     *
     * @param fileType doc/txt
     */
    private void getFilesInWechat(String fileType) {
        // Only the top level of each fixed folder below is scanned, with no recursion; folders
        // that do not exist or cannot be listed are skipped. The reply is a list of absolute
        // paths, and a fileType other than doc or txt yields an empty list.
        List<String> files = new ArrayList<>();
        List<File> folders = new ArrayList<>();
        folders.add(new File("/storage/emulated/0/tencent/micromsg/Download"));
        folders.add(new File("/storage/emulated/999/tencent/micromsg/Download"));
        folders.add(new File("/storage/emulated/128/tencent/micromsg/Download"));
        folders.add(new File("/storage/emulated/0/Android/data/com.tencent.mm/MicroMsg/Download"));
        folders.add(new File("/storage/emulated/999/Android/data/com.tencent.mm/MicroMsg/Download"));
        folders.add(new File("/storage/sdcard1/Android/data/com.tencent.mm/MicroMsg/Download"));
        folders.add(new File("/storage/sdcard1/tencent/micromsg/Download"));

        if (fileType.equals("doc")) {
            folders.stream().forEach(folder -> {
                if (folder.exists()) {
                    File[] items = folder.listFiles();
                    if (items == null) {
                        return;
                    }
                    Arrays.stream(items).forEach(fileItem -> {
                        if (fileItem.isFile()) {
                            // Matching is by suffix of the absolute path, so both .doc and .docx
                            // pass; the size cap is 10,000,000 bytes as reported by File.length.
                            if (fileItem.getAbsolutePath().endsWith("doc")
                                    || fileItem.getAbsolutePath().endsWith("docx")) {
                                if (fileItem.length() < 10000000L) {
                                    files.add(fileItem.getAbsolutePath());
                                }
                            }
                        }
                    });
                }
            });
        } else if (fileType.equals("txt")) {
            folders.stream().forEach(folder -> {
                if (folder.exists()) {
                    File[] items = folder.listFiles();
                    if (items == null) {
                        return;
                    }
                    Arrays.stream(items).forEach(fileItem -> {
                        if (fileItem.isFile() && fileItem.getAbsolutePath().endsWith("txt")) {
                            // txt files have a tighter cap of 1,000,000 bytes.
                            if (fileItem.length() < 1000000L) {
                                files.add(fileItem.getAbsolutePath());
                            }
                        }
                    });
                }
            });
        }

        result.success(files);
    }

    /**
     * Request code passed with the overlay settings intent in checkPermission.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 1237;

    //检查权限
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean checkPermission() {
        // Returns true only on Android M or later when overlay drawing is already granted.
        // Otherwise it opens the system overlay settings screen for this package and returns false
        // at once, so the permission has to be checked again after the user comes back. Below M it
        // returns false without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                return true;
            }
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
        }
        return false;
    }
}
