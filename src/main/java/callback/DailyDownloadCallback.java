package callback;

/**
 * Hears how a download of the daily data ended.
 */
public interface DailyDownloadCallback {
    /**
     * @param isDeCryptSuccess whether the downloaded data was decrypted
     */
    void onSuccess(boolean isDeCryptSuccess);

    void onError(String msg);
}
