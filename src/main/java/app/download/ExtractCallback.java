/*
 * Listener hooks for a task's start, percent progress, failure and completion.
 */
package app.download;

public interface ExtractCallback {
  void onStart();
  void onProgress(int percent);
  void onError(Exception exception);
  void onFinish();
}
