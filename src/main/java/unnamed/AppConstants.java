/*
 * Holds string keys, file names and storage directories shared by the app. AppController passes
 * the local-method tags to SystemTask to get answers from local data instead of the server. The
 * directories are built once from the external storage root.
 */
package unnamed;

import com.valvalio.data.ProductPackage2;
import android.os.Environment;

import java.io.File;

public class AppConstants {
    public static final String MESSAGE_DETAIL_ACTIVITY = "Message_Detail_Activity";
    public static final String APP_DETAIL_ACTIVITY = "App_Detail_Activity";
    public static final String MAIN_TAB_ACTIVITY = "Main_Tab_Activity";
    public static final String DOWNLOAD_PROGRESS_ACTION = "com.valvalio.App_Download_Progress_Broadcast";

    // Google谷歌语音安装包相关信息
    public static final String GOOGLE_VOICE_INSTALL_TAG = "InstallGoogleVoicePackage";
    public static final String GOOGLE_VOICE_PACKAGE_NAME = "com.google.android.voicesearch.apk";
    public static final int REQUEST_CODE = 1234;

    /**
 * ------------------------------------- 流量专享相关变量 ----------------------------
 * -------------------------------
 */
    public static final String PRODUCT_PACKAGE_LOCAL_METHOD = "ProductPackage_Local_Method";

    public static final String PRODUCT_PACKAGE_JSON_FILE = "ProductPackage.json";

    /**
     * AppController.requestGetProductPackage2MessageByLocal passes this tag to SystemTask with no
     * further argument.
     */
    public static final String PRODUCT_PACKAGE2_LOCAL_METHOD = "ProductPackage2_Local_Method";

    public static final String PRODUCT_PACKAGE2_JSON_FILE = "ProductPackage2.json";

    public static final String CARRIER_CORRECT_LOCAL_METHOD = "CarrierCorrectDataLocal_Method";

    public static final String CORRECT_DATA_JSON_FILE = "correctDataLocal.json";

    /**
     * Read once when the class loads, so all three directories below share the external storage
     * path as it was at that moment.
     */
    private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().toString();
    public static final String TEMP_DIR = SDCARD_ROOT
            + File.separator + "SJB"
            + File.separator + "Temp";
    public static final String IMAGE_CACHE_DIR = SDCARD_ROOT
            + File.separator + "SJB"
            + File.separator + "ImageCache";
    public static final String DOWNLOAD_DIR = SDCARD_ROOT
            + File.separator + "SJB"
            + File.separator + "Download";
}
