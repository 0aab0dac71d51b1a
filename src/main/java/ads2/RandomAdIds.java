/*
 * Hands out ID strings, some fixed and some drawn at random from one of three hard-coded lists.
 * Each random getter rebuilds its list and creates a fresh Random on every call, so no state is
 * kept between calls.
 */
package ads2;

import java.util.ArrayList;
import java.util.Random;

public class RandomAdIds {

    public static String getRandomPrimaryId() {
        ArrayList<String> primaryList = primaryIds();
        // nextInt(size) yields an index from 0 to size minus 1, and with this two-entry list that
        // is 0 or 1.
        int randomIndex = new Random().nextInt(primaryList.size());
        return primaryList.get(randomIndex);
    }

    public static String getRandomSecondaryId() {
        ArrayList<String> secondaryList = secondaryIds();
        // The secondary list holds eight entries, so each one is returned with one-in-eight odds.
        int randomIndex = new Random().nextInt(secondaryList.size());
        return secondaryList.get(randomIndex);
    }

    public static String getFixedIdOne() {
        return "708247";
    }

    public static String getRandomTertiaryId() {
        ArrayList<String> tertiaryList = tertiaryIds();
        // Picks one of the three tertiary entries with equal odds.
        int randomIndex = new Random().nextInt(tertiaryList.size());
        return tertiaryList.get(randomIndex);
    }

    public static String getFixedIdTwo() {
        return "45101";
    }

    private static ArrayList<String> primaryIds() {
        ArrayList<String> list = new ArrayList<>();
        list.add("7250");
        list.add("799927");
        return list;
    }

    private static ArrayList<String> secondaryIds() {
        ArrayList<String> idList = new ArrayList<>();
        idList.add("6896");
        idList.add("10138");
        idList.add("38837");
        idList.add("6481");
        idList.add("93233");
        idList.add("102652");
        idList.add("101600");
        idList.add("577498");
        return idList;
    }

    private static ArrayList<String> tertiaryIds() {
        ArrayList<String> idList = new ArrayList<>();
        idList.add("6590");
        idList.add("30150");
        idList.add("54923");
        return idList;
    }
}
