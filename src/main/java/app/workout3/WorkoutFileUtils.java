/*
 * Lays out downloaded workout data under the app's files directory and checks whether an unpacked
 * item has the folders it needs. The base folder name and the media subfolders depend on the
 * FeatureFlags mode, so paths built in one mode do not reach data stored under another. Each item
 * lives in base/workoutId/itemOrder/, which holds the downloaded pet.zip and the unpacked folders;
 * getPublicZipPath gives the matching remote object path. The deletion helpers remove single files
 * or whole trees and report success as a boolean.
 */
package app.workout3;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import config.FeatureFlags;
import settings.UrlConfig;

public class WorkoutFileUtils {
    /**
     * Returns false for a path that does not exist; otherwise it deletes the file or the whole
     * directory tree.
     */
    public static boolean deletePath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        } else {
            return file.isFile() ? deleteFile(path) : deleteDirectory(path);
        }
    }

    public static boolean deleteDirectory(String filePath) {
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (dirFile.exists() && dirFile.isDirectory()) {
            boolean flag = true;
            File[] files = dirFile.listFiles();
            // Deletes depth-first. The first failed child stops the walk and returns false,
            // leaving the remaining entries and the directory in place.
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
            } else {
                // The directory is removed only after its children, because File.delete fails on a
                // non-empty directory.
                return dirFile.delete();
            }
        } else {
            return false;
        }
    }

    public static boolean deleteFile(String filePath) {
        File deleteFile = new File(filePath);
        // Returns false for a missing path or for a directory, so it never removes a folder.
        return deleteFile.exists() && deleteFile.isFile() && deleteFile.delete();
    }

    public static String getBaseDir(Context mContext) {
        // In the default mode this gives filesDir/workouts_data; the other modes use their
        // suffixed folder names.
        return mContext.getFilesDir() + File.separator + getWorkoutFolderName();

    }

    public static File ensureBaseDir(Context mContext) {
        File file = new File(getBaseDir(mContext));
        if (!file.exists()) {
            // mkdirs is tried a second time if the first attempt left no directory; the File is
            // returned whether or not creation worked.
            file.mkdirs();
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        }
        return file;
    }

    /**
     * Creates base/workoutId/itemOrder/ as needed and returns pet.zip there, creating it empty if
     * it is missing, so a download can write to it directly. A failure to create the file surfaces
     * as an IOException.
     */
    public static File getZipFile(Context mContext, long workoutId, int itemOrder) throws IOException {
        File baseDir = ensureBaseDir(mContext);
        File workoutDirFile = new File(baseDir + File.separator + workoutId);
        if (!workoutDirFile.exists()) {
            workoutDirFile.mkdirs();
            if (!workoutDirFile.isDirectory()) {
                workoutDirFile.mkdirs();
            }
        }
        File itemDirFile = new File(workoutDirFile + File.separator + itemOrder);
        if (!itemDirFile.exists()) {
            itemDirFile.mkdirs();
            if (!itemDirFile.isDirectory()) {
                itemDirFile.mkdirs();
            }
        }
        File file = new File(itemDirFile + File.separator + "pet.zip");
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * The four folder names that getWorkoutFolderName can return, one per mode.
     */
    public static String[] workoutFolders = new String[]{
            "workouts_data",
            "workouts_data_liveaction",
            "workouts_data_3d",
            "workouts_data_lottie"
    };

    /**
     * Live action and 3d both use man/mp4, lottie uses man/lottie, and the default image mode uses
     * the flat mimages folder. In the default mode, workout 42 item 3 gives
     * filesDir/workouts_data/42/3/mimages/, always ending with a separator.
     */
    public static String getManDir(Context mContext, long workoutId, int itemOrder) {
        String subPath;

        if (FeatureFlags.isLiveActionMode()) {
            subPath = "man" + File.separator + "mp4";
        } else if (FeatureFlags.is3dMode()) {
            subPath = "man" + File.separator + "mp4";
        } else if (FeatureFlags.isLottieMode()) {
            subPath = "man" + File.separator + "lottie";
        } else {
            subPath = "mimages";
        }

        return getWorkoutSubDir(mContext, workoutId, itemOrder) + subPath + File.separator;
    }

    /**
     * Mirrors getManDir, using the woman folders and wimages.
     */
    public static String getWomanDir(Context mContext, long workoutId, int itemOrder) {
        String subPath;

        if (FeatureFlags.isLiveActionMode()) {
            subPath = "woman" + File.separator + "mp4";
        } else if (FeatureFlags.is3dMode()) {
            subPath = "woman" + File.separator + "mp4";
        } else if (FeatureFlags.isLottieMode()) {
            subPath = "woman" + File.separator + "lottie";
        } else {
            subPath = "wimages";
        }

        return getWorkoutSubDir(mContext, workoutId, itemOrder) + subPath + File.separator;
    }

    public static String getPublicZipPath(long workoutId, int itemOrder) {
        // Always uses forward slashes because it names a remote storage object. Workout 42 item 3
        // becomes public_data/F/42_3.zip, where F is UrlConfig's storage folder.
        return "public_data" + "/" + UrlConfig.getStorageFolder() + "/" + workoutId + "_" + itemOrder + ".zip";
    }

    public static String getWorkoutDir(Context mContext, long workoutId) {
        return getBaseDir(mContext) + File.separator + workoutId + File.separator;
    }

    public static String getWorkoutSubDir(Context mContext, long workoutId, int itemOrder) {
        return getWorkoutDir(mContext, workoutId) + itemOrder + File.separator;
    }

    public static String getWorkoutFolderName() {
        // Flags are checked in order, so if several modes are on, live action beats 3d and 3d
        // beats lottie.
        String workoutFolder = "workouts_data";
        if (FeatureFlags.isLiveActionMode()) {
            workoutFolder = "workouts_data" + "_liveaction";
        } else if (FeatureFlags.is3dMode()) {
            workoutFolder = "workouts_data" + "_3d";
        } else if (FeatureFlags.isLottieMode()) {
            workoutFolder = "workouts_data" + "_lottie";
        }

        return workoutFolder;
    }

    public static boolean isDataComplete(Context mContext, long workoutId, int itemOrder) {
        // Image mode checks the image-folder layout; every other mode checks the man and woman
        // layout.
        if (FeatureFlags.isImageMode()) {
            return isWomanDataComplete(mContext, workoutId, itemOrder);
        } else {
            return isManDataComplete(mContext, workoutId, itemOrder);
        }
    }

    /**
     * Each name listed in the item folder is removed from the map, so whatever is left is missing.
     * Data counts as usable when nothing is missing, or when only one of the two image folders is
     * missing; workout and language are always required. If the folder is absent, list returns
     * null, the loop throws, and the catch turns that into false.
     */
    public static boolean isWomanDataComplete(Context mContext, long workoutId, int itemOrder) {
        String dirPath = WorkoutFileUtils.getWorkoutSubDir(mContext, workoutId, itemOrder);
        File dirFile = new File(dirPath);
        Map<String, String> workoutsMap = new HashMap<>();
        workoutsMap.put("workout", "");
        workoutsMap.put("language", "");
        workoutsMap.put("wimages", "");
        workoutsMap.put("mimages", "");

        boolean canLoadFlag = false;
        try {
            String[] containFiles = dirFile.list();
            for (String file : containFiles) {
                workoutsMap.remove(file);
            }

            if (workoutsMap.size() == 0) {
                // 0个缺失，数据完整
                canLoadFlag = true;
            } else if (workoutsMap.size() == 1) {
                // 只缺一种性别的图片目录时，数据仍可用
                if (workoutsMap.containsKey("wimages")
                        || workoutsMap.containsKey("mimages")) {
                    canLoadFlag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return canLoadFlag;
    }

    /**
     * Same check as isWomanDataComplete, but the optional pair is the man and woman folders.
     */
    public static boolean isManDataComplete(Context mContext, long workoutId, int itemOrder) {
        String dirPath = WorkoutFileUtils.getWorkoutSubDir(mContext, workoutId, itemOrder);
        File dirFile = new File(dirPath);
        Map<String, String> workoutsMap = new HashMap<>();
        workoutsMap.put("workout", "");
        workoutsMap.put("language", "");
        workoutsMap.put("man", "");
        workoutsMap.put("woman", "");

        boolean canLoadFlag = false;
        try {
            String[] containFiles = dirFile.list();
            for (String file : containFiles) {
                workoutsMap.remove(file);
            }

            if (workoutsMap.size() == 0) {
                // 0个缺失，数据完整
                canLoadFlag = true;
            } else if (workoutsMap.size() == 1) {
                // 只缺一种性别的目录时，数据仍可用
                if (workoutsMap.containsKey("man")
                        || workoutsMap.containsKey("woman")) {
                    canLoadFlag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return canLoadFlag;
    }
}
