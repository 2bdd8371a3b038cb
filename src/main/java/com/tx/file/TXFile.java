/*
 * Lets script open the system document picker and get back the picked file's location and size.
 * select stores the callback and then builds and launches the picker intent. onActivityResult
 * accepts only a successful result carrying request code 12. It then either resolves the returned
 * URI to an existing local file or reports the content URI itself. mCallback links the two phases,
 * so select must run before a result can be reported.
 */
package com.tx.file;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TXFile extends WXSDKEngine.DestroyableModule {
    /**
     * Passed to startActivityForResult and matched in onActivityResult; results carrying any other
     * request code are ignored here.
     */
    protected  static final int REQUEST_CODE_SELECT_FILE = 12;
    /**
     * Overwritten on every select call, so a newer selection replaces the callback of an earlier
     * one.
     */
    private JSCallback mCallback;

    @JSMethod(uiThread = true)
    public void select(JSONObject options, JSCallback callback) {
        // Stored before launching because the pick result arrives asynchronously through
        // onActivityResult.
        mCallback = callback;
        selectFileFromLocal(options);
    }

    protected void selectFileFromLocal(JSONObject options) {

        // Starts empty so that options without "type" fall through to the unfiltered picker
        // branch.
        JSONArray types = new JSONArray();
        if (options.containsKey("type")) {
            types = options.getJSONArray("type");

        }
        List<String> mimeTypes = new ArrayList<>();
        // Only string entries count; for example ["image/png", 5] yields the single MIME type
        // image/png.
        for (Object type : types) {
            if (type instanceof String) {
                mimeTypes.add((String) type);
            }
        }
        String[] typesArray = mimeTypes.toArray(new String[mimeTypes.size()]);
        if (typesArray.length > 0) {
            Intent intent = new Intent();
            if (VersionUtils.isTargetQ(mWXSDKInstance.getContext())) {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                } else {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                }
            }
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/*"); 
            intent.putExtra(Intent.EXTRA_MIME_TYPES, typesArray);
            // Nothing is launched, and the callback is never called, unless the host context is an
            // Activity.
            if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
                ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
            }
        } else {
            Intent intent = new Intent();
            // ACTION_GET_CONTENT is chosen only below Android N when isTargetQ is false; every
            // other case uses ACTION_OPEN_DOCUMENT.
            if (VersionUtils.isTargetQ(mWXSDKInstance.getContext())) {

                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                }
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
                ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another module's request code produces no callback call.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SELECT_FILE) {
            onActivityResultForLocalFiles(data);
        }
    }

    protected void onActivityResultForLocalFiles(Intent data) {

        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                // An empty or null path sends the flow to the content URI branch below.
                String filePath = UriUtils.getFilePath(mWXSDKInstance.getContext(), uri);
                File file = TextUtils.isEmpty(filePath) ? null : new File(filePath);
                if (
                    file != null &&
                    file.exists()
                ) {
                    JSONObject result = new JSONObject();

                    result.put("fileSize", file.length());
                    // Reported as a file scheme URI string rather than a bare path.
                    result.put("filePath", Uri.fromFile(file).toString());

                    // invokeAndKeepAlive leaves the script callback registered instead of
                    // releasing it after this call.
                    mCallback.invokeAndKeepAlive(result);
                } else {
                    // No local file path: keep access to the content URI and report it directly
                    UriUtils.saveUriPermission(mWXSDKInstance.getContext(), uri, data);
                    JSONObject result = new JSONObject();
                    // The full URI string, which the script can open through the provider.
                    result.put("filePath", uri.toString());
                    // The size comes from UriUtils because no File object exists for a content
                    // URI.
                    result.put("fileSize", UriUtils.getFileLength(mWXSDKInstance.getContext(), uri));
                    mCallback.invokeAndKeepAlive(result);
                }
            }
        }
    }

    @Override
    public void destroy() {

    }
}
