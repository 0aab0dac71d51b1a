/*
 * Returns the given list itself, unchanged and uncopied, including when it is null.
 */
package workout.rule;

import com.cylalor.workouthelper.vo.ActionListVo;

import java.util.ArrayList;

public class PassThroughRule extends ActionRule {


    @Override
    public ArrayList<ActionListVo> filter(ArrayList<ActionListVo> actionList) {
        return actionList;
    }
}
