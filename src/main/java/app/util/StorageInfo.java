/*
 * Reports free space on the data partition in megabytes, from StatFs block counts before API 18
 * and free bytes after, and returns 100 when the result is zero or less or when StatFs throws.
 */
package app.util;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageInfo {


    public float getFreeStorageMb()
    {
        try
        {
            File freestroage = Environment.getDataDirectory();
            android.util.Log.e("free_storage","start get stat fs "+ freestroage);
            StatFs stat = new StatFs(freestroage.getPath());
            float fAvailableMb = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                // Block size times free blocks is done in long arithmetic so it does not wrap
                // past 2 GiB.
                int blocks  = stat.getBlockSize();
                int freeBlocks = stat.getFreeBlocks();
                // Integer division by 1024 truncates to whole kilobytes before the float step:
                // 4096-byte blocks times 262144 free blocks give 1,048,576 KB, then 1024.0 MB.
                fAvailableMb = ((long) blocks * freeBlocks) / (1024);
            }
            else
            {
                // The long byte count is divided in integer arithmetic, so it is also truncated to
                // whole kilobytes.
                fAvailableMb = (stat.getFreeBytes()) / (1024);
            }
            fAvailableMb = fAvailableMb/(1024);
            android.util.Log.e("free_storage",fAvailableMb+"M");
            // A zero or negative figure also yields 100, the same as the failure paths below.
            if(fAvailableMb>0)
            {
                return fAvailableMb;
            }
            else
                return 100;
        } catch (Exception ex)
        {
            android.util.Log.e("free_storage","exception "+ ex );
            ex.printStackTrace();
            return 100;
        }
        catch (Error ex)
        {
            android.util.Log.e("free_storage","Error "+ ex );
            ex.printStackTrace();
            return 100;
        }
    }
  
}
