package app.download;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import assets.AssetReader;
import endpoints.AppEndpoints;
import state.AppState;

/**
 * The ResourceFiles class contains a package of tools to help quickly and easily obtain:
 * 1、config content
 * 2、local asset or download pet file's dir or abs path
 * 3、read any string from input stream
 * ...etc
 */
public class ResourceFiles {

    /**
     * With encryption on and a config file requested, AssetReader.readFile handles the path;
     * otherwise the file is read as plain text, and any read failure gives "".
     */
    public static String readFileConfig(Context context, String filePath, boolean isConfigFile){

        if(AppState.isEncryptionEnabled() && isConfigFile){
            return AssetReader.readFile(filePath);
        }

        FileInputStream fis = null;
        String configStr = "";
        try {
            fis = new FileInputStream(filePath);
            configStr = readStream(fis);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return configStr;
    }

    /**
     * Returns false when nothing exists at the path; otherwise it returns the result of deleting
     * the file or the directory tree.
     */
    public static boolean deletePath(String path) {

        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            return deleteFile(path);
        } else {
            return deleteDirectory(path);
        }
    }

    /**
     * Depth-first: children are deleted before the directory itself. The first child that fails to
     * delete stops the walk and makes the method return false, leaving the remaining entries in
     * place.
     */
    public static boolean deleteDirectory(String dir) {

        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {

            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        return dirFile.delete();
    }

    public static boolean deleteFile(String filePath) {

        File file = new File(filePath);
        // Returns false for directories and missing paths, as well as for failed deletes.
        return file.exists() && file.isFile() && file.delete();
    }

    /**
     * file:///android_assets/xxxx/xxx
     */
    public static String stripFileScheme(String assetsPath) {
        return assetsPath.substring(assetsPath.indexOf("file:///") + 8);
    }

    //explore data's folder
    public static String getExploreDataDir(Context context) {

        // Base folder for downloaded packages; each version is a subfolder named by its number.
        return context.getFilesDir() + File.separator + "explore_data" + File.separator + "ver";
    }

    //explore data's version folder
    public static File getOrCreateVerDir(Context context) {

        // The result of mkdirs is not checked; the File is returned whether or not the directory
        // now exists.
        File verDir = new File(getExploreDataDir(context));
        if (!verDir.exists()) {
            verDir.mkdirs();
            if (!verDir.isDirectory()) {
                verDir.mkdirs();
            }
        }
        return verDir;
    }

    /**
     * Ensures that <ver dir>/<version>/pet.zip exists, creating the folder and an empty file as
     * needed; an IOException from createNewFile propagates to the caller.
     */
    public static File getPetZipFile(Context context, int version) throws IOException {

        File verDir = getOrCreateVerDir(context);
        File verFile = new File(verDir + File.separator + version);
        if (!verFile.exists()) {
            verFile.mkdirs();
            if (!verFile.isDirectory()) {
                verFile.mkdirs();
            }
        }
        File petZipFile = new File(verFile + File.separator + "pet.zip");
        if (!petZipFile.exists()) {
            petZipFile.createNewFile();
        }
        return petZipFile;
    }

    public static String getConfigPath(Context context, int version) {

        // An empty packName selects the downloaded folder of this version.
        return resolveConfigPath(context, "", version);
    }

    public static String getAssetConfigPath(Context context, String packName) {

        // A non-empty packName reads from assets, and the version is ignored.
        return resolveConfigPath(context, packName, 0);
    }

    /**
     * download pet files' config path
     *
     * @param packName null for downloaded file, has value for asset pack
     */
    private static String resolveConfigPath(Context context, String packName, int version) {
        // Downloaded configs give null when the file is missing; unencrypted asset configs give ""
        // when they cannot be read.
        String assetFilePath = File.separator + (AppState.isEncryptionEnabled() ? "config" : "config.json");

        if (TextUtils.isEmpty(packName)) {

            String versionFilePath = getVersionRoot(context, version) + assetFilePath;
            return readFileText(context, versionFilePath);
        } else {

            return readAssetText(context, packName + assetFilePath);
        }
    }

    public static int getDensityBucket(Context context) {
        float density = context.getResources().getDisplayMetrics().density;

        // Maps density up to 1.5 to 1, up to 2.0 to 2, and above that to 3; for example, 3.0 gives
        // 3. The same thresholds choose the zip prefix in getPackageZipPath.
        return density <= 1.5 ? 1 : (density <= 2 ? 2 : 3);
    }

    /**
     * get image dir for downloaded file
     *
     * @param version current version
     */
    public static String getImagesUrl(Context context, int version) {

        return (AppState.isEncryptionEnabled() ? "encryption_" : "") + "file:///" + getVersionRoot(context, version) + File.separator + "images";
    }

    /**
     * get image dir for asset pack
     */
    public static String getAssetImagesUrl(Context context, String packName) {

        // isAssetPath still matches these prefixed URLs, because it searches anywhere in the
        // string.
        return (AppState.isEncryptionEnabled() ? "encryption_" : "") + "file:///android_asset/" + packName + File.separator + "images";
    }

    /**
     * Builds public_data/<storage folder>/<version>/<prefix><version>.zip; for example, density
     * 2.0 and version 7 end in 7/xhdpi_7.zip. "/" is used instead of File.separator because this
     * is a storage object path, not a local one.
     */
    public static String getPackageZipPath(Context context, int version) {
        String densityStr;
        float density = context.getResources().getDisplayMetrics().density;

        if (density <= 1.5) {
            densityStr = "hdpi_";
        } else if (density <= 2) {
            densityStr = "xhdpi_";
        } else {
            densityStr = "xxhdpi_";
        }

        return ("public_data") + "/" + AppEndpoints.getStorageFolder() + "/" + version + "/" + densityStr + version + ".zip";
    }

    /**
     * get font dir for downloaded file
     *
     * @param version current version
     */
    public static String getFontUrl(Context context, int version) {

        return "file:///" + getVersionRoot(context, version) + File.separator + "font";
    }

    /**
     * get font dir for asset pack
     */
    public static String getAssetFontUrl(String packName) {

        return "file:///android_asset/" + packName + File.separator + "font";
    }

    /**
     * Both branches read from assets, not from downloaded files, and give null when the text
     * cannot be opened or parsed.
     */
    public static JSONObject readJsonConfig(Context context, String filePath, boolean isConfigFile) {

        if (AppState.isEncryptionEnabled() && isConfigFile) {
            try {
                String data = AssetReader.readAsset(context.getAssets(), filePath);
                return new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        } else {
            InputStream is = null;
            JSONObject jsonObject = null;
            try {
                is = context.getAssets().open(filePath);
                String data = readStream(is);
                jsonObject = new JSONObject(data);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return jsonObject;
        }
    }

    public static String getStringsPath(Context context, int version, String language) {

        return resolveStringsPath(context, "", version, language);
    }

    public static String getAssetStringsPath(Context context, String packName, String language) {

        return resolveStringsPath(context, packName, 0, language);
    }

    public static String resolveStringsPath(Context context, String packName, int version, String language) {
        // The language file is strings/<language>, with .json added only when encryption is off;
        // for example, strings/en.json.
        String stringsPath = File.separator + "strings" + File.separator + language + (AppState.isEncryptionEnabled() ? "" : ".json");
        String stringFilePath;
        if (TextUtils.isEmpty(packName)) {
            stringFilePath = getVersionRoot(context, version) + stringsPath;
            return readFileText(context, stringFilePath);
        } else {
            return readAssetText(context, packName + stringsPath);
        }
    }

    /**
     * An unencrypted read gives "" when the asset cannot be opened.
     */
    public static String readAssetText(Context context, String assetsPath) {

        if (AppState.isEncryptionEnabled()) {
            return AssetReader.readAsset(context.getAssets(), assetsPath);
        } else {
            InputStream is = null;
            String text = "";
            try {
                is = context.getAssets().open(assetsPath);
                text = readStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return text;
        }
    }

    public static String readFileText(Context context, String filePath) {

        // Always passes true, so an existing file takes readFileConfig's config path, which uses
        // AssetReader when encryption is on.
        return readFileTextDecrypted(context, filePath, true);
    }

    public static String readFileTextDecrypted(Context context, String filePath, boolean encryptionEnable) {

        File file = new File(filePath);
        // A missing file gives null, unlike the "" that readFileConfig returns on read errors.
        if (!file.exists()) {
            return null;
        }
        return readFileConfig(context, file.getAbsolutePath(), encryptionEnable);
    }

    //version file's root
    public static String getVersionRoot(Context context, int version) {

        return getExploreDataDir(context) + File.separator + version;
    }

    /**
     * Reads to the end in 4 KB chunks and decodes the bytes with the platform default charset,
     * which is UTF-8 on Android; the stream is not closed here.
     */
    public static String readStream(InputStream input) throws IOException {

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        while (true) {
            int readBytes = input.read(bytes);
            if (readBytes == -1) {
                break;
            }
            buffer.write(bytes, 0, readBytes);
        }
        return buffer.toString();
    }

    /**
     * True when the asset URL prefix appears anywhere in the path, so encryption_-prefixed asset
     * URLs also count.
     */
    public static boolean isAssetPath(String path) {

        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.indexOf("file:///android_asset/") >= 0;
    }
}
