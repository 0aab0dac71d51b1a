/*
 * Base for rules that turn a list of actions into another list.
 */
package workout.rule;

import com.cylalor.workouthelper.vo.ActionListVo;

import java.util.ArrayList;

public abstract class ActionRule {

    public abstract ArrayList<ActionListVo> filter(ArrayList<ActionListVo> actionList);

}
