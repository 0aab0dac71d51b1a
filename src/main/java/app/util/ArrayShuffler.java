/*
 * Shuffles an object array in place: walking down from the end, each slot is swapped with a random
 * index at or below it.
 */
package app.util;

import java.util.Random;

public class ArrayShuffler {
  private static Random random = new Random();

  /** Shuffles the array in place. */
  public static <T> void shuffle(T[] arr) {
    for(int i = arr.length; i > 0; i--)
    {
      ArrayShuffler.swap(arr, random.nextInt(i), i - 1);
    }
  }

  public static <T> void swap(T[] arr, int i, int j) {
    T tmp = arr[i];
    arr[i] = arr[j];
    arr[j] = tmp;
  }
}
