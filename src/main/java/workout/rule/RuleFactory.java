/*
 * Chooses a rule from a JSON config. {"rule":{"type":1,"value":n}} yields a random subset rule of
 * n, while a null config, a missing rule, any other type or a JSON error yields pass-through.
 */
package workout.rule;

import org.json.JSONObject;

public class RuleFactory {


    public static ActionRule create(JSONObject traceConfig) {

        if (traceConfig == null) {
            return new PassThroughRule();
        }

        if (!traceConfig.has("rule")) {
            return new PassThroughRule();
        }

        try {
            JSONObject ruleObject = traceConfig.getJSONObject("rule");

            int type = ruleObject.getInt("type");
            if (type == 1) {
                int value = ruleObject.getInt("value");
                return new RandomSubsetRule(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new PassThroughRule();
    }
}
