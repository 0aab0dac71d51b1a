/*
 * Binder callback interface that receives a single integer code.
 */
package maps;

import android.os.IInterface;

public interface OnIntEventListener extends IInterface {
    void onIntEvent(int pCode);
}
