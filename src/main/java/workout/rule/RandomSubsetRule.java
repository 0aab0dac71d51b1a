package workout.rule;

import com.cylalor.workouthelper.vo.ActionListVo;

import java.util.ArrayList;
import java.util.Random;

/**
 * Picks a fixed number of distinct entries in random order from the given list.
 */
public class RandomSubsetRule extends ActionRule {

    private int count;


    public RandomSubsetRule(int count) {
        this.count = count;
    }

    @Override
    public ArrayList<ActionListVo> filter(ArrayList<ActionListVo> voList) {
        if (voList == null) {
            return voList;
        }

        // With fewer entries than requested, the whole list is returned unchanged, so the result
        // may be shorter than count.
        if (voList.size() < count) {
            return voList;
        }

        try {
            ArrayList<ActionListVo> result = new ArrayList<>();
            ArrayList<ActionListVo> tempList = new ArrayList<>();

            // Draws come from a copy so the caller's list is never shrunk.
            tempList.addAll(voList);

            // Create a Random object
            Random rand = new Random();

            // Each pass removes the picked element, so no entry is chosen twice; for example 5
            // entries and count 3 give 3 distinct entries.
            for (int i = 0; i < count; i++) {
                // Get a random index from the tempList
                int randomIndex = rand.nextInt(tempList.size());

                // Get the element at the random index
                ActionListVo randomElement = tempList.get(randomIndex);

                // Add the random element to the result list
                result.add(randomElement);

                // Remove the random element from the tempList
                tempList.remove(randomElement);
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only reached after an exception, in which case the input list is returned unchanged.
        return voList;

    }
}
